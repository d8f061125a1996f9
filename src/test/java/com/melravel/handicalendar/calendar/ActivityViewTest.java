/*
 * Seeds a weekly "Swim" series with four occurrences in June next year and drives the activity
 * screen on its occurrences. One test opens an occurrence from the calendar's agenda, signs it off
 * through the confirmation question, and then opens the edit form for the next occurrence. The
 * other deletes with each of the three scopes in turn, and each deletion works on what the one
 * before left behind. occurrences() reads the instances back sorted by start, and delete() finds
 * one by its week offset from the first.
 */
package com.melravel.handicalendar.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.melravel.handicalendar.R;
import com.melravel.handicalendar.Screens;
import com.melravel.handicalendar.TestState;
import com.melravel.handicalendar.calendar.switcher.AgendaTabFragment;
import com.melravel.handicalendar.calendarbase.dao.ActivityDao;
import com.melravel.handicalendar.calendarbase.model.ActivityBase;
import com.melravel.handicalendar.calendarbase.model.ActivityInstance;
import com.melravel.handicalendar.calendarbase.model.WhaleActivity;
import com.melravel.handicalendar.common.helpers.HandiDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** C4: an activity of a weekly series opened from the calendar: sign off, edit, and the three delete scopes. */
@RunWith(RobolectricTestRunner.class)
public class ActivityViewTest {

    private static final long DAY = 86400000L;
    private static final long WEEK = 7 * DAY;
    /** 10:00 on the first of four weekly occurrences, next year. */
    private long mFirst;

    @Before
    public void setUp() {
        TestState.forgetEarlierTests();
        TestState.seedLoggedIn(null);
        Screens.grantPermissions();
        // A date next year keeps all four occurrences in the future whatever today is.
        HandiDate first = new HandiDate(new HandiDate().getYear() + 1, Calendar.JUNE, 2);
        first.setTime(10, 0);
        mFirst = first.getDateTimeInMs();
        // One bit marks the weekday; OR-ing in the same bit shifted by seven sets it in both
        // seven-bit halves of the mask given to the series.
        int weekday = 1 << first.getNormalizedWeekDay();
        WhaleActivity series = new WhaleActivity(ActivityBase.DAILY_RECURRING, weekday | weekday << 7);
        series.setTitle("Swim");
        series.setStartTime(mFirst);
        series.setDuration(3600000);
        // The end is the start of the fourth occurrence, three weeks on, plus its one-hour
        // duration, so exactly weeks 0 to 3 occur.
        series.setEndTime(mFirst + 3 * WEEK + 3600000);
        series.setCheckable(true);
        series.setAlarmType(ActivityBase.ALARM_SOUND_AND_VIBRATION);
        ActivityDao.addOrUpdateWhaleActivity(series);
    }

    @Test
    public void activityOpenedFromTheCalendarIsSignedOffAndOpensTheEditForm() {
        CalendarView launcher = Robolectric.buildActivity(CalendarView.class,
                new Intent().putExtra(CalendarMainView.DAY_TO_VIEW_IN_MS, mFirst)).setup().get();
        CalendarMainView main = Screens.open(launcher, CalendarMainView.class).get();
        ((TabLayout) main.findViewById(R.id.calendar_tab_layout)).getTabAt(1).select();
        Screens.idle();
        // The agenda's ListView is the first child of the agenda_list view group.
        ListView agenda = (ListView) ((ViewGroup) Views.page(main, AgendaTabFragment.class).findViewById(R.id.agenda_list)).getChildAt(0);
        // The row at position 1 opens the activity view; the checks below show it is the first
        // occurrence that gets signed off.
        agenda.performItemClick(agenda.getChildAt(1), 1, 0);

        ActivityController<ActivityView> view = Screens.open(main, ActivityView.class);
        assertEquals("Swim", ((TextView) view.get().findViewById(R.id.title)).getText().toString());
        // Toolbar item 0 on the activity view asks the sign-off question, and item 4 on the
        // question answers it.
        Screens.clickToolbar(view.get(), R.id.toolbar, 0);
        CalendarMessageView question = Screens.open(view.get(), CalendarMessageView.class).get();
        assertEquals(question.getString(R.string.confirmactivity), Views.text(question, R.id.message));
        Screens.clickToolbar(question, R.id.toolbar, 4);
        Screens.answer(view, question);
        assertTrue(view.get().isFinishing());
        // Only the opened occurrence is signed off; the next one in the same series stays open.
        assertTrue(occurrences().get(0).isSignedOff());
        assertEquals(false, occurrences().get(1).isSignedOff());

        // The second occurrence is opened directly by intent, and toolbar item 4 here starts the
        // edit form filled with the series.
        view = Robolectric.buildActivity(ActivityView.class, show(occurrences().get(1))).setup();
        Screens.clickToolbar(view.get(), R.id.toolbar, 4);
        EditActivityView edit = Screens.open(view.get(), EditActivityView.class).get();
        assertEquals("Swim", ((TextView) edit.findViewById(R.id.name_field)).getText().toString());
    }

    @Test
    public void deletingOneOccurrenceThisAndLaterOnesOrTheWholeSeries() {
        // Deleting week 1 alone leaves weeks 0, 2 and 3.
        delete(1, R.string.change_this_only);
        assertEquals(starts(0, 2, 3), startsOf(occurrences()));
        // The series is split around the deleted occurrence; both parts keep the weekly rule.
        List<WhaleActivity> rows = ActivityDao.getWhaleActivitiesBetweenDates(mFirst, mFirst + 4 * WEEK, true);
        assertEquals(2, rows.size());
        for (WhaleActivity row : rows) {
            assertEquals(ActivityBase.DAILY_RECURRING, row.getRecurrentType());
        }

        // Deleting from week 3 onwards removes only week 3, leaving weeks 0 and 2.
        delete(3, R.string.change_this_onwards);
        assertEquals(starts(0, 2), startsOf(occurrences()));

        // The all scope, started from week 0, removes every occurrence that is left.
        delete(0, R.string.change_all);
        assertEquals(0, occurrences().size());
    }

    /** Deletes the given occurrence (counted in weeks from the first) with the scope that shows the given text. */
    private void delete(int week, int scope) {
        // If no instance starts at the given week, occurrence stays null and the view is built
        // with a null extra.
        ActivityInstance occurrence = null;
        for (ActivityInstance instance : occurrences()) {
            // Matching is by exact start time, so the week must be a whole number of weeks after
            // the first occurrence.
            if (instance.getInstanceStartDate() == mFirst + week * WEEK) {
                occurrence = instance;
            }
        }
        ActivityController<ActivityView> view = Robolectric.buildActivity(ActivityView.class, show(occurrence)).setup();
        Screens.clickToolbar(view.get(), R.id.toolbar, 2);
        CalendarMessageView question = Screens.open(view.get(), CalendarMessageView.class).get();
        assertEquals(question.getString(R.string.deleteperiodactivity), Views.text(question, R.id.message));
        // A tap checks a choice, and a tap on the checked one answers with it.
        Views.tap(question, question.getString(scope));
        Views.tap(question, question.getString(scope));
        Screens.answer(view, question);
        assertTrue(view.get().isFinishing());
    }

    private static Intent show(ActivityInstance instance) {
        return new Intent().putExtra(BaseActivityView.ACTIVITY_TO_DISPLAY, instance);
    }

    private List<ActivityInstance> occurrences() {
        // The window runs from a day before the first occurrence to five weeks after it, so all
        // four fall inside; sorting gives a fixed order to compare by index.
        List<ActivityInstance> instances = ActivityDao.getActivityInstancesBetweenDates(mFirst - DAY, mFirst + 5 * WEEK);
        instances.sort((a, b) -> Long.compare(a.getInstanceStartDate(), b.getInstanceStartDate()));
        return instances;
    }

    /**
     * Maps week offsets to expected start times; for example, starts(0, 2) gives mFirst and mFirst
     * + 2 * WEEK.
     */
    private List<Long> starts(int... weeks) {
        List<Long> starts = new ArrayList<>();
        for (int week : weeks) {
            starts.add(mFirst + week * WEEK);
        }
        return starts;
    }

    private static List<Long> startsOf(List<ActivityInstance> instances) {
        List<Long> starts = new ArrayList<>();
        for (ActivityInstance instance : instances) {
            starts.add(instance.getInstanceStartDate());
        }
        return starts;
    }
}
