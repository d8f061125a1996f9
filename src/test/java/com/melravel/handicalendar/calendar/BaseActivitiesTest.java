/*
 * Creates base activities through the settings list, renames one, makes a folder and moves one
 * into it, then picks it in the add-activity wizard and checks that the stored activity takes its
 * name, times and alarm value. A second test checks the picker with scrolling off: touching a base
 * activity returns its id, and the no-base-activity row returns OK with no id. create() and
 * answerClick() answer each screen a click starts with the result that screen would give.
 */
package com.melravel.handicalendar.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.Screens;
import com.melravel.handicalendar.TestState;
import com.melravel.handicalendar.calendarbase.dao.ActivityDao;
import com.melravel.handicalendar.calendarbase.model.WhaleActivity;
import com.melravel.handicalendar.shared.util.HandiPreferences;
import com.melravel.handicalendar.shared.views.SelectView;
import com.melravel.handicalendar.sortable.baseactivity.BaseActivitiesDao;
import com.melravel.handicalendar.sortable.baseactivity.BaseActivityLocalSortable;
import com.melravel.handicalendar.sortable.localsortable.gui.LocalSortableItemGroupWizard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

/** C9: base activities created, edited, arranged in a folder and picked when adding an activity. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivitiesTest {

    private static final long HOUR = 3600000L;

    @Before
    public void setUp() {
        TestState.forgetEarlierTests();
        TestState.seedLoggedIn(null);
        Screens.grantPermissions();
    }

    @Test
    public void baseActivitiesArrangedInAFolderFillTheActivityBeingAdded() {
        ActivityController<BaseActivitiesView> start = Robolectric.buildActivity(BaseActivitiesView.class).setup();
        ActivityController<BaseActivitiesSettingsView> settings = Screens.open(start.get(), BaseActivitiesSettingsView.class);
        // Two base activities: one at 9:00 for an hour, and one at 14:00 for half an hour.
        create(settings, "Swim", 9 * HOUR, HOUR);
        create(settings, "Dentist", 14 * HOUR, HOUR / 2);
        // editing one opens the form filled with it
        Screens.clickRow(settings.get(), "Swim");
        Screens.clickToolbar(settings.get(), R.id.toolbar_up, 3);
        ActivityController<CreateBaseActivityView> edit = Screens.open(settings.get(), CreateBaseActivityView.class);
        assertEquals("Swim", ((TextView) edit.get().findViewById(R.id.name_field)).getText().toString());
        answerClick(edit, R.id.name_field, new Intent().putExtra("handiTextInputResult", "Swim club"));
        Screens.clickToolbar(edit.get(), R.id.toolbar, 4);
        Screens.answer(settings, edit);
        // The renamed entry keeps its place ahead of the other.
        assertEquals(Arrays.asList("Swim club", "Dentist"), Screens.texts(settings.get().findViewById(R.id.list_holder)));
        // a folder "Health", then "Dentist" moved down into it
        Screens.clickToolbar(settings.get(), R.id.toolbar_up, 0);
        // The add button's choice is answered with 5555 here, where create() answers with 4444;
        // the screens opened next show that this value leads to the folder wizard.
        Screens.answer(settings, shadowOf(settings.get()).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra(SelectView.SELECTVIEW_RESULT, 5555));
        ActivityController<LocalSortableItemGroupWizard> folder = Screens.open(settings.get(), LocalSortableItemGroupWizard.class);
        // The folder wizard's first step is answered with an empty intent, and its second with the
        // folder's name.
        Screens.answer(folder, shadowOf(folder.get()).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        Screens.answer(folder, shadowOf(folder.get()).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("handiTextInputResult", "Health"));
        Screens.answer(settings, folder);
        // With the row selected, toolbar item 4 asks a question; answering true moves it into the
        // folder, so it is no longer shown at the top level.
        Screens.clickRow(settings.get(), "Dentist");
        Screens.clickToolbar(settings.get(), R.id.toolbar, 4);
        Screens.answer(settings, shadowOf(settings.get()).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("messageViewResult", true));
        assertFalse(Screens.texts(settings.get().getWindow().getDecorView()).contains("Dentist"));
        // Toolbar item 0 closes the settings, and its result reaches the start screen, which then
        // finishes.
        Screens.clickToolbar(settings.get(), R.id.toolbar, 0);
        Screens.answer(start, settings);
        assertTrue(start.get().isFinishing());

        // adding an activity for tomorrow: date, type, then the base activity from the folder
        long tomorrow = System.currentTimeMillis() + 24 * HOUR;
        // The wizard is built without extras; its date step gets tomorrow and its type step gets
        // 10, which leads to the base activity list.
        ActivityController<AddActivityWizard> wizard = Robolectric.buildActivity(AddActivityWizard.class).setup();
        Screens.answer(wizard, shadowOf(wizard.get()).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("handiDatePickerResult", tomorrow));
        Screens.answer(wizard, shadowOf(wizard.get()).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra(SelectView.SELECTVIEW_RESULT, 10));
        ActivityController<BaseActivitiesListView> pick = Screens.open(wizard.get(), BaseActivitiesListView.class);
        // The list fills after setup, so the test waits for the folder's row to appear before
        // clicking.
        Screens.await(() -> Screens.texts(pick.get().getWindow().getDecorView()).contains("Health"));
        // The base activity sits inside the folder, so the folder row is clicked before it can be
        // picked.
        Screens.clickRow(pick.get(), "Health");
        Screens.clickRow(pick.get(), "Health");
        Screens.clickRow(pick.get(), "Dentist");
        Screens.answer(wizard, pick);
        // the time steps offer the base activity's times; the user keeps them
        for (long time : new long[] {14 * HOUR, 14 * HOUR + HOUR / 2}) {
            Intent step = shadowOf(wizard.get()).getNextStartedActivity();
            assertEquals(time, step.getLongExtra("se.melravel.shared.timeinputview.TIME", 0));
            Screens.answer(wizard, step, Activity.RESULT_OK,
                    new Intent().putExtra("se.melravel.shared.timeinputview.InputResult", time));
        }
        assertTrue(wizard.get().isFinishing());

        // From 0 onward, exactly one activity may exist, so nothing else was stored during the
        // settings steps.
        List<WhaleActivity> added = ActivityDao.getWhaleActivitiesBetweenDates(0, tomorrow + 24 * HOUR, false);
        assertEquals(1, added.size());
        assertEquals("Dentist", added.get(0).getTitle());
        assertEquals(HOUR / 2, added.get(0).getDuration());
        // 101 is the value chosen on toolbar item 3 in create(), carried from the base activity
        // into the added activity.
        assertEquals(101, added.get(0).getAlarmType());
    }

    @Test
    public void aPagedPickerReturnsTheTouchedBaseActivityOrNoneForTheNoBaseActivityRow() {
        // Saved straight through the DAO, with no settings screens involved.
        BaseActivityLocalSortable swim = new BaseActivityLocalSortable();
        swim.setName("Swim");
        BaseActivitiesDao.save(swim);
        // lists page instead of scrolling when scrolling is off in the settings
        Context app = RuntimeEnvironment.getApplication();
        new HandiPreferences(app).getEditor().putBoolean(app.getString(R.string.setting_enable_scrolling), false).commit();
        // The same request, with the no-base-activity row shown, serves both pickers.
        Intent request = new Intent().putExtra(BaseActivitiesListView.SHOW_NO_BASEACTIVITY_BUTTON, true);

        ActivityController<BaseActivitiesListView> pick = Robolectric.buildActivity(BaseActivitiesListView.class, request).setup();
        Screens.await(() -> Screens.texts(pick.get().getWindow().getDecorView()).contains("Swim"));
        Screens.clickRow(pick.get(), "Swim");
        assertTrue(pick.get().isFinishing());
        // The result carries the id of the saved base activity that was touched.
        assertEquals(swim.getId(), shadowOf(pick.get()).getResultIntent().getStringExtra("selected_data_item_id"));

        ActivityController<BaseActivitiesListView> none = Robolectric.buildActivity(BaseActivitiesListView.class, request).setup();
        Screens.await(() -> Screens.texts(none.get().getWindow().getDecorView()).contains("Swim"));
        Screens.clickRow(none.get(), none.get().getString(R.string.no_baseactivity));
        // The no-base-activity row still returns OK, but without an item id, which tells it apart
        // from a pick.
        assertEquals(Activity.RESULT_OK, shadowOf(none.get()).getResultCode());
        assertFalse(shadowOf(none.get()).getResultIntent().hasExtra("selected_data_item_id"));
    }

    /** Adds a base activity through the settings list's add button and CreateBaseActivityView. */
    private static void create(ActivityController<BaseActivitiesSettingsView> settings, String name, long start, long duration) {
        // toolbar_up item 0 is the add choice; answering 4444 opens the base activity form.
        Screens.clickToolbar(settings.get(), R.id.toolbar_up, 0);
        Screens.answer(settings, shadowOf(settings.get()).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra(SelectView.SELECTVIEW_RESULT, 4444));
        ActivityController<CreateBaseActivityView> create = Screens.open(settings.get(), CreateBaseActivityView.class);
        answerClick(create, R.id.name_field, new Intent().putExtra("handiTextInputResult", name));
        // Start and duration are given in milliseconds from midnight.
        answerClick(create, R.id.start_time, new Intent().putExtra("se.melravel.shared.timeinputview.InputResult", start));
        answerClick(create, R.id.duration_button, new Intent().putExtra("se.melravel.shared.timeinputview.InputResult", duration));
        // Toolbar item 3 starts a SelectView, answered with 101, the alarm value later found on
        // the added activity.
        Screens.clickToolbar(create.get(), R.id.toolbar, 3);
        Screens.answer(create, shadowOf(create.get()).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra(SelectView.SELECTVIEW_RESULT, 101));
        // Item 4 saves the form, and its result is passed back to the settings list.
        Screens.clickToolbar(create.get(), R.id.toolbar, 4);
        Screens.answer(settings, create);
    }

    /**
     * Each call removes one recorded intent, so it must come right after the click that started
     * the screen being answered.
     */
    private static void answerClick(ActivityController<? extends Activity> screen, int button, Intent result) {
        screen.get().findViewById(button).performClick();
        Screens.answer(screen, shadowOf(screen.get()).getNextStartedActivity(), Activity.RESULT_OK, result);
    }
}
