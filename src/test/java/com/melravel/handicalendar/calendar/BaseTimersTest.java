/*
 * Builds a base timer through the base-timer settings screens, then starts it from the add-timer
 * wizard and checks the timer that gets stored. The test first goes from the base timers screen
 * into the settings screen and its creation wizard. Each screen's result is handed back to the
 * screen that started it, in the order the screens were started. It then turns on the pick-timer
 * preference, picks "Tea" in a fresh wizard and reads the stored timers through ActivityDao around
 * the moment of the pick.
 */
package com.melravel.handicalendar.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.Screens;
import com.melravel.handicalendar.TestState;
import com.melravel.handicalendar.calendarbase.dao.ActivityDao;
import com.melravel.handicalendar.calendarbase.model.WhaleActivity;
import com.melravel.handicalendar.shared.util.HandiPreferences;
import com.melravel.handicalendar.shared.views.SelectView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** C10: a base timer created in the settings list, then picked and started from "add timer". */
@RunWith(RobolectricTestRunner.class)
public class BaseTimersTest {

    /**
     * Twenty minutes in milliseconds: 20 × 60000 = 1,200,000. It is given as the time input's
     * result, and the stored timer's end minus start must equal it.
     */
    private static final long TWENTY_MINUTES = 20 * 60000L;

    @Before
    public void setUp() {
        // Runs before each test method, so every run starts from the state these three calls set
        // up rather than from whatever an earlier test left.
        TestState.forgetEarlierTests();
        TestState.seedLoggedIn(null);
        Screens.grantPermissions();
    }

    @Test
    public void aBaseTimerIsCreatedThenPickedAndStarted() {
        // The base timers screen is the root of the chain: settings is opened from it, and at the
        // end settings' result is answered back to it.
        ActivityController<BaseTimersView> start = Robolectric.buildActivity(BaseTimersView.class).setup();
        ActivityController<BaseTimerSettingsView> settings = Screens.open(start.get(), BaseTimerSettingsView.class);
        Screens.clickToolbar(settings.get(), R.id.toolbar_up, 0);
        // The toolbar click starts a selection screen, read with getNextStartedActivity. Its OK
        // answer carries 4444 under SelectView's result key.
        Screens.answer(settings, shadowOf(settings.get()).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra(SelectView.SELECTVIEW_RESULT, 4444));
        // Each answer below reads the wizard's next started activity. They must come in the order
        // the wizard starts them: the time first, then the name, then a final screen answered with
        // an empty intent.
        ActivityController<AddTimerWizard> create = Screens.open(settings.get(), AddTimerWizard.class);
        Screens.answer(create, shadowOf(create.get()).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("se.melravel.shared.timeinputview.InputResult", TWENTY_MINUTES));
        Screens.answer(create, shadowOf(create.get()).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("handiTextInputResult", "Tea"));
        Screens.answer(create, shadowOf(create.get()).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        // Closing the wizard back into settings is what makes the new "Tea" row appear, which the
        // next assertion checks.
        Screens.answer(settings, create);
        assertTrue(Screens.texts(settings.get().getWindow().getDecorView()).contains("Tea"));
        Screens.clickToolbar(settings.get(), R.id.toolbar, 0);
        Screens.answer(start, settings);

        // the calendar menu's "add timer", with base timers offered
        Context app = RuntimeEnvironment.getApplication();
        // commit() writes the preference synchronously, so the wizard built on the next line
        // already sees pick-timer turned on and can offer the base-timer list.
        new HandiPreferences(app).getEditor().putBoolean(app.getString(R.string.setting_picktimer), true).commit();
        ActivityController<AddTimerWizard> wizard = Robolectric.buildActivity(AddTimerWizard.class,
                new Intent().putExtra("se.melravel.shared.views.RootView.SETTINGS_MODE", 1000)).setup();
        ActivityController<BaseTimerListView> pick = Screens.open(wizard.get(), BaseTimerListView.class);
        // The list is polled until "Tea" shows up rather than checked once, because its rows may
        // be filled after the screen is created.
        Screens.await(() -> Screens.texts(pick.get().getWindow().getDecorView()).contains("Tea"));
        // Taken just before the click that creates the timer, so a window of one minute either
        // side of it covers the new timer's start time.
        long before = System.currentTimeMillis();
        Screens.clickRow(pick.get(), "Tea");
        Screens.answer(wizard, pick);
        assertTrue(wizard.get().isFinishing());

        // With the click at time T, the query spans T − 60000 to T + 60000. Exactly one timer must
        // fall in it, which shows that picking the base timer stored a single instance.
        List<WhaleActivity> timers = ActivityDao.getWhaleActivitiesBetweenDates(before - 60000L, before + 60000L, false);
        assertEquals(1, timers.size());
        WhaleActivity timer = timers.get(0);
        assertTrue(timer.isTimer());
        assertEquals("Tea", timer.getTitle());
        // The base timer's 20 minutes must carry over as the stored timer's length: end − start =
        // 1,200,000.
        assertEquals(TWENTY_MINUTES, timer.getEndTime() - timer.getStartTime());
    }
}
