/*
 * Robolectric tests of the settings menu, reached from the calendar menu, and of its code
 * protection. One test sets a code through the wizard, which asks for it twice, then checks that
 * the settings ask for it. A wrong code leaves a dialog up, and the right one opens the list.
 * Other tests cover a differing confirmation and a code shorter than four digits that is then
 * cancelled. Screens are opened and answered through SettingsSteps; each test starts logged in,
 * and tearDown clears ConfigSettings afterwards.
 */
package com.melravel.handicalendar.settings;

import static com.melravel.handicalendar.settings.SettingsSteps.answer;
import static com.melravel.handicalendar.settings.SettingsSteps.clickRow;
import static com.melravel.handicalendar.settings.SettingsSteps.clickToolbar;
import static com.melravel.handicalendar.settings.SettingsSteps.open;
import static com.melravel.handicalendar.settings.SettingsSteps.rows;
import static com.melravel.handicalendar.settings.SettingsSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.TestState;
import com.melravel.handicalendar.calendar.CalendarMenuView;
import com.melravel.handicalendar.common.settings.ConfigSettings;
import com.melravel.handicalendar.settings.activities.VoiceNotesSettingView;
import com.melravel.handicalendar.shared.util.HandiPreferences;
import com.melravel.handicalendar.shared.views.BaseListView;
import com.melravel.handicalendar.sortable.checklist.settings.ChecklistSettingsMenu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsMenuTest {

    @Before
    public void setUp() {
        TestState.seedLoggedIn(null);
    }

    /** The stored login state outlives the test in the process; the next test starts logged out. */
    @After
    public void tearDown() {
        ConfigSettings.clear();
    }

    @Test
    public void settingsOpenFromTheCalendarMenuWithTheChecklistAndVoiceNoteScreens() {
        ActivityController<BaseListView> list = openSettingsList();
        List<String> rows = rows(list.get());
        // Only the relative order of the three rows is checked: Speech, then Checklist, then Voice
        // notes.
        assertTrue(rows.indexOf("Speech") < rows.indexOf("Checklist") && rows.indexOf("Checklist") < rows.indexOf("Voice notes"));

        clickRow(list.get(), "Checklist");
        // open() asserts that the row click started exactly this screen.
        open(list.get(), ChecklistSettingsMenu.class);
        clickRow(list.get(), "Voice notes");
        open(list.get(), VoiceNotesSettingView.class);
    }

    @Test
    public void theCodeChosenInCodeProtectionIsAskedForBeforeTheSettingsOpen() {
        ActivityController<BaseListView> list = openSettingsList();
        clickRow(list.get(), "Code protection");
        ActivityController<CodeProtectSettingView> protection = open(list.get(), CodeProtectSettingView.class);
        // Ticking code protection and pressing the code button starts the wizard opened next.
        protection.get().findViewById(R.id.codeProtectCheckbox).performClick();
        protection.get().findViewById(R.id.btnCodeProtectCode).performClick();
        ActivityController<WizardCodeProtectInput> wizard = open(protection.get(), WizardCodeProtectInput.class);
        // The same code is given twice, as entry and as confirmation, so the wizard finishes with
        // it.
        enterCode(wizard, "2468");
        enterCode(wizard, "2468");
        answer(protection, wizard.get());
        // Button 4 saves the protection setting and the code.
        clickToolbar(protection.get(), R.id.toolbar, 4);

        // With a code set, the settings screen first starts the code input instead of its list.
        ActivityController<SettingsMenuView> settings = Robolectric.buildActivity(SettingsMenuView.class).setup();
        ActivityController<CodeProtectCodeInput> code = open(settings.get(), CodeProtectCodeInput.class);
        // A wrong code: OK shows a dialog and the code screen stays open.
        type(code.get(), "0353");
        clickToolbar(code.get(), R.id.toolbar, 4);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(code.get().isFinishing());
        // The right code finishes the code screen; handing its result back lets the settings start
        // their list.
        type(code.get(), "2468");
        clickToolbar(code.get(), R.id.toolbar, 4);
        answer(settings, code.get());
        open(settings.get(), BaseListView.class);
    }

    @Test
    public void theWizardAsksForTheConfirmationAgainWhenTheCodesDiffer() {
        ActivityController<WizardCodeProtectInput> wizard = Robolectric.buildActivity(WizardCodeProtectInput.class,
                new Intent().putExtra(WizardCodeProtectInput.SETTINGS_MODE, true)).setup();
        enterCode(wizard, "1111");
        // A confirmation that differs from the first entry brings up a dialog.
        enterCode(wizard, "2222");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs the work posted by the dialog click before the next code
        // screen is opened.
        ShadowLooper.idleMainLooper();
        // Asking again takes a new confirmation; "1111" matches the first entry, so the wizard
        // returns 1111. The check falls back to -1 if the extra is absent.
        enterCode(wizard, "1111");

        assertTrue(wizard.get().isFinishing());
        assertEquals(1111, shadowOf(wizard.get()).getResultIntent().getIntExtra(CodeProtectCodeInput.CODE_INPUT_RESULT, -1));
    }

    @Test
    public void theCodeNeedsFourDigitsAndCancellingItClosesTheSettings() {
        HandiPreferences prefs = new HandiPreferences(RuntimeEnvironment.getApplication());
        // Only the protection flag is stored, not a code, so the settings still ask for one
        // without going through the wizard.
        prefs.getEditor().putBoolean(RuntimeEnvironment.getApplication().getString(R.string.setting_codeprotect), true).commit();
        ActivityController<SettingsMenuView> settings = Robolectric.buildActivity(SettingsMenuView.class).setup();
        ActivityController<CodeProtectCodeInput> code = open(settings.get(), CodeProtectCodeInput.class);
        // Three digits are too few: OK leaves the code screen open.
        type(code.get(), "353");
        clickToolbar(code.get(), R.id.toolbar, 4);
        assertFalse(code.get().isFinishing());
        // Button 0 cancels; once that result is handed back, the settings screen finishes.
        clickToolbar(code.get(), R.id.toolbar, 0);
        answer(settings, code.get());

        assertTrue(settings.get().isFinishing());
    }

    /** Calendar menu, its "Settings" row, and the settings list that opens without a code. */
    private static ActivityController<BaseListView> openSettingsList() {
        // The calendar menu's row list answers back to the menu, which then starts the settings
        // screen; with no code set, the settings start their list at once.
        ActivityController<CalendarMenuView> menu = Robolectric.buildActivity(CalendarMenuView.class).setup();
        ActivityController<BaseListView> menuList = open(menu.get(), BaseListView.class);
        clickRow(menuList.get(), "Settings");
        answer(menu, menuList.get());
        ActivityController<SettingsMenuView> settings = open(menu.get(), SettingsMenuView.class);
        return open(settings.get(), BaseListView.class);
    }

    /** Types the code in the code screen the wizard opened and hands it back with OK. */
    private static void enterCode(ActivityController<WizardCodeProtectInput> wizard, String code) {
        // Each code entry opens a new code screen started by the wizard, types the digits,
        // confirms with button 4 and returns the result to the wizard.
        ActivityController<CodeProtectCodeInput> input = open(wizard.get(), CodeProtectCodeInput.class);
        type(input.get(), code);
        clickToolbar(input.get(), R.id.toolbar, 4);
        answer(wizard, input.get());
    }
}
