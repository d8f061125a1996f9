/*
 * Opens add-activity from the calendar menu for June 2 next year and checks which screen the
 * add-activity setting chooses: the edit-form wizard by default, and the step wizard when it is
 * set to 1. In the step wizard, preferences switch optional steps off, and the test answers each
 * screen the wizard starts in its order, then reads the stored activity back from the database.
 * addActivity() follows the menu to the selector and builds the wizard from the intent it starts.
 * reply() checks the started screen's class before answering it.
 */
package com.melravel.handicalendar.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.Screens;
import com.melravel.handicalendar.TestState;
import com.melravel.handicalendar.calendarbase.dao.ActivityDao;
import com.melravel.handicalendar.calendarbase.model.ActivityBase;
import com.melravel.handicalendar.calendarbase.model.WhaleActivity;
import com.melravel.handicalendar.common.helpers.HandiDate;
import com.melravel.handicalendar.shared.util.HandiPreferences;
import com.melravel.handicalendar.shared.views.BaseListView;
import com.melravel.handicalendar.shared.views.CheckListView;
import com.melravel.handicalendar.shared.views.SelectView;
import com.melravel.handicalendar.shared.views.pickers.DateInputView;
import com.melravel.handicalendar.shared.views.pickers.TextInputView;
import com.melravel.handicalendar.shared.views.pickers.TimeInputView;
import com.melravel.handicalendar.util.CategoryUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;
import java.util.List;

/** C6: the menu's add-activity opens the edit form or, by setting, the step wizard, which stores the activity. */
@RunWith(RobolectricTestRunner.class)
public class AddActivityWizardTest {

    private static final long HOUR = 3600000L;
    private HandiDate mDay;

    @Before
    public void setUp() {
        TestState.forgetEarlierTests();
        TestState.seedLoggedIn(null);
        Screens.grantPermissions();
        // A date next year keeps the added activity in the future whatever today is.
        mDay = new HandiDate(new HandiDate().getYear() + 1, Calendar.JUNE, 2);
    }

    @Test
    public void settingChoosesTheEditFormOrTheStepWizardWhichStoresTheActivity() {
        // With no setting stored, the selector starts the edit-form wizard.
        assertEquals(AddActivityViaEditViewWizard.class, addActivity().get().getClass());

        Context context = RuntimeEnvironment.getApplication();
        // Setting 1 picks the step wizard, and switching off these three steps leaves the sequence
        // answered below.
        new HandiPreferences(context).getEditor()
                .putInt(context.getString(R.string.setting_addactivity), 1)
                .putBoolean(context.getString(R.string.setting_wizard_choose_picture), false)
                .putBoolean(context.getString(R.string.setting_wizard_add_infomenu), false)
                .putBoolean(context.getString(R.string.setting_wizard_add_availablefor), false)
                .commit();
        ActivityController<? extends Activity> wizard = addActivity();
        assertEquals(AddActivityWizard.class, wizard.get().getClass());

        // The first step is the date picker, preselected with the day the menu was opened on.
        Intent date = shadowOf(wizard.get()).getNextStartedActivity();
        assertEquals(mDay.getDateTimeInMs(), date.getLongExtra("handiDatePreSelected", 0));
        Screens.answer(wizard, date, Activity.RESULT_OK, new Intent().putExtra("handiDatePickerResult", mDay.getDateTimeInMs()));
        // The type step is a SelectView answered by tapping the single-activity row, not by a
        // made-up result.
        SelectView type = Screens.open(wizard.get(), SelectView.class).get();
        Views.tap(type, type.getString(R.string.addactivity_single));
        Screens.answer(wizard, type);
        reply(wizard, TextInputView.class, new Intent().putExtra("handiTextInputResult", "Swim"));

        // Remove-after starts at no; the one click flips it, which isRemoveAfter checks at the
        // end.
        SelectRemoveAfterView removeAfter = Screens.open(wizard.get(), SelectRemoveAfterView.class).get();
        assertEquals(removeAfter.getString(R.string.no), Views.text(removeAfter, R.id.remove_afterwards));
        removeAfter.findViewById(R.id.remove_afterwards).performClick();
        Screens.clickToolbar(removeAfter, R.id.toolbar, 4);
        Screens.answer(wizard, removeAfter);
        // These two clicks produce the alarm type and the checkable flag asserted at the end.
        SelectAlarmConfirmView alarm = Screens.open(wizard.get(), SelectAlarmConfirmView.class).get();
        alarm.findViewById(R.id.vibration).performClick();
        alarm.findViewById(R.id.confirm).performClick();
        Screens.clickToolbar(alarm, R.id.toolbar, 4);
        Screens.answer(wizard, alarm);
        reply(wizard, CalendarCategoryListView.class, new Intent().putExtra("handiBaseListViewResult", CategoryUtil.CATEGORY_3));
        // The reminder list is accepted without changes.
        CheckListView reminders = Screens.open(wizard.get(), CheckListView.class).get();
        Screens.clickToolbar(reminders, R.id.toolbar, 4);
        Screens.answer(wizard, reminders);
        // Times are milliseconds from midnight: a start of 9:00 and an end of 9:30 give a stored
        // start of the day plus 9 hours and a duration of half an hour, the end minus the start.
        reply(wizard, TimeInputView.class, new Intent().putExtra(TimeInputView.TIME_INPUT_RESULT, 9 * HOUR));
        reply(wizard, TimeInputView.class, new Intent().putExtra(TimeInputView.TIME_INPUT_RESULT, 9 * HOUR + HOUR / 2));
        assertTrue(wizard.get().isFinishing());

        // The query window covers the whole chosen day.
        List<WhaleActivity> added = ActivityDao.getWhaleActivitiesBetweenDates(mDay.getDateTimeInMs(),
                mDay.getDateTimeInMs() + 24 * HOUR, true);
        assertEquals(1, added.size());
        WhaleActivity swim = added.get(0);
        assertEquals("Swim", swim.getTitle());
        assertEquals(mDay.getDateTimeInMs() + 9 * HOUR, swim.getStartTime());
        assertEquals(HOUR / 2, swim.getDuration());
        assertEquals(ActivityBase.SIMPLE, swim.getRecurrentType());
        assertTrue(swim.isRemoveAfter());
        // The preselected sound and vibration, with vibration toggled off; sign-off toggled on.
        assertEquals(ActivityBase.ALARM_ONLY_SOUND, swim.getAlarmType());
        assertTrue(swim.isCheckable());
        assertEquals(CategoryUtil.CATEGORY_3, swim.getCategory());
    }

    @Test
    public void theStepWizardStoresAnActivityThatStartsAtMidnight() {
        Context context = RuntimeEnvironment.getApplication();
        // Every listed optional step is switched off, leaving only the date, title and start-time
        // steps answered below.
        SharedPreferences.Editor settings = new HandiPreferences(context).getEditor().putInt(context.getString(R.string.setting_addactivity), 1);
        for (int step : new int[] { R.string.setting_wizard_add_edittype, R.string.setting_wizard_choose_picture,
                R.string.setting_wizard_add_infomenu, R.string.setting_wizard_savediary, R.string.setting_wizard_add_extra,
                R.string.setting_wizard_reminder_caption, R.string.setting_wizard_endtime, R.string.setting_wizard_add_category,
                R.string.setting_wizard_add_availablefor }) {
            settings.putBoolean(context.getString(step), false);
        }
        settings.commit();
        ActivityController<? extends Activity> wizard = addActivity();
        reply(wizard, DateInputView.class, new Intent().putExtra("handiDatePickerResult", mDay.getDateTimeInMs()));
        reply(wizard, TextInputView.class, new Intent().putExtra("handiTextInputResult", "Night swim"));
        // A start offset of 0 must still be stored as the day's midnight, so the stored start
        // equals the day's own timestamp.
        reply(wizard, TimeInputView.class, new Intent().putExtra(TimeInputView.TIME_INPUT_RESULT, 0L));
        assertTrue(wizard.get().isFinishing());

        List<WhaleActivity> added = ActivityDao.getWhaleActivitiesBetweenDates(mDay.getDateTimeInMs(),
                mDay.getDateTimeInMs() + 24 * HOUR, true);
        assertEquals(1, added.size());
        assertEquals(mDay.getDateTimeInMs(), added.get(0).getStartTime());
    }

    /** Opens add-activity from the calendar menu on the day and returns the wizard the setting chose. */
    private ActivityController<? extends Activity> addActivity() {
        // The menu gets the day as its current date, and that date must carry through to the
        // wizard.
        ActivityController<CalendarMenuView> menu = Robolectric.buildActivity(CalendarMenuView.class,
                new Intent().putExtra(CalendarMenuView.CURRENT_DATE, mDay.getDateTimeInMs())).setup();
        BaseListView list = Screens.open(menu.get(), BaseListView.class).get();
        Screens.clickRow(list, list.getString(R.string.addactivity));
        Screens.answer(menu, list);
        // Robolectric records the intent the selector starts without launching it, so the test
        // reads that intent and builds the wizard itself.
        ActivityController<SelectAddActivityWizard> select = Screens.open(menu.get(), SelectAddActivityWizard.class);
        Intent wizard = shadowOf(select.get()).getNextStartedActivity();
        assertEquals(mDay.getDateTimeInMs(), wizard.getLongExtra(AddActivityWizard.ACTIVITY_START_DATE, 0));
        try {
            // The class is loaded from the intent's component name, so the controller is of
            // whichever wizard the setting chose, built with the selector's intent.
            return Robolectric.buildActivity(Class.forName(wizard.getComponent().getClassName()).asSubclass(Activity.class), wizard).setup();
        } catch (ClassNotFoundException e) {
            // A missing class fails the test as an assertion rather than as a checked exception.
            throw new AssertionError(e);
        }
    }

    /** Answers the step the wizard opened, which must be of the given screen, as that screen would. */
    private static void reply(ActivityController<? extends Activity> wizard, Class<?> screen, Intent data) {
        // Each call removes the next recorded intent, so calls must follow the wizard's step order
        // exactly.
        Intent step = shadowOf(wizard.get()).getNextStartedActivity();
        assertEquals(screen.getName(), step.getComponent().getClassName());
        Screens.answer(wizard, step, Activity.RESULT_OK, data);
    }
}
