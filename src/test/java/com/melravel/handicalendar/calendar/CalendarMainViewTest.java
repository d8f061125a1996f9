/*
 * Drives the main calendar's time pillar, agenda, week and month tabs under a Swedish locale, with
 * two stored activities on consecutive days. The second day is the national day. Before each test,
 * setUp stores the activities and opens CalendarMainView through CalendarView on the first day.
 * The tests then switch tabs, step pages with their toolbars and read the pages' texts, drawables
 * and view tags. Tab state carries over: the day reached in one tab is the one the next tab shows.
 */
package com.melravel.handicalendar.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.melravel.handicalendar.R;
import com.melravel.handicalendar.Screens;
import com.melravel.handicalendar.TestState;
import com.melravel.handicalendar.calendar.switcher.AgendaTabFragment;
import com.melravel.handicalendar.calendar.switcher.MonthTabFragment;
import com.melravel.handicalendar.calendar.switcher.TimePillarTabFragment;
import com.melravel.handicalendar.calendar.switcher.WeekTabFragment;
import com.melravel.handicalendar.calendarbase.dao.ActivityDao;
import com.melravel.handicalendar.calendarbase.model.WhaleActivity;
import com.melravel.handicalendar.common.helpers.HandiDate;
import com.melravel.handicalendar.data.ActivityContainer;
import com.melravel.handicalendar.shared.util.TextSpeaker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** C1 and C3: the main calendar's four tabs, date stepping and the Swedish holidays on them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sv-rSE")
public class CalendarMainViewTest {

    /** The day before Sweden's national day (6 June), next year. */
    private HandiDate mDay;
    /**
     * Opened in setUp, and read by every helper below, so each test starts on mDay's time pillar
     * page.
     */
    private CalendarMainView mMain;

    @Before
    public void setUp() {
        TestState.forgetEarlierTests();
        TestState.seedLoggedIn(null);
        Screens.grantPermissions();
        mDay = new HandiDate(new HandiDate().getYear() + 1, Calendar.JUNE, 5);
        // Swim runs 10:00–11:00 on 5 June and Dance 14:00–15:00 on 6 June, so only the second day
        // has both an activity and the holiday.
        store("Swim", mDay, 0, 10);
        store("Dance", mDay, 1, 14);
        CalendarView launcher = Robolectric.buildActivity(CalendarView.class,
                new Intent().putExtra(CalendarMainView.DAY_TO_VIEW_IN_MS, mDay.getDateTimeInMs())).setup().get();
        mMain = Screens.open(launcher, CalendarMainView.class).get();
        Screens.idle();
    }

    @Test
    public void tabsShowStoredActivitiesStepThroughDaysWeeksMonthsAndShowTheHoliday() {
        List<String> day = Screens.texts(Views.page(mMain, TimePillarTabFragment.class));
        assertTrue(day.contains("Swim"));
        assertFalse(day.contains("Dance"));
        // On 5 June, with no holiday, the caption shows no month symbol and its title colour is
        // fully opaque (alpha 255).
        assertEquals(View.GONE, mMain.findViewById(R.id.calendar_caption_month_symbol).getVisibility());
        assertEquals(255, Color.alpha(captionTitle().getCurrentTextColor()));

        // Button 5 steps the day page forward one day, to 6 June, where Dance replaces Swim.
        step(TimePillarTabFragment.class, 5);
        day = Screens.texts(Views.page(mMain, TimePillarTabFragment.class));
        assertTrue(day.contains("Dance"));
        assertFalse(day.contains("Swim"));
        ImageView symbol = mMain.findViewById(R.id.calendar_caption_month_symbol);
        assertEquals(View.VISIBLE, symbol.getVisibility());
        // The holiday symbol must be built from the national-day drawable, checked through its
        // creation resource id.
        assertEquals(R.drawable.holiday_national_day_b_sv, shadowOf(symbol.getDrawable()).getCreatedFromResId());
        assertEquals(mMain.getColor(R.color.standard_holiday_front), captionTitle().getCurrentTextColor());

        // Tab 1 is the agenda. It shows Dance at once because the day reached on the time pillar
        // carries over, and one step back (button 0) brings Swim.
        select(1);
        assertTrue(Screens.texts(Views.page(mMain, AgendaTabFragment.class)).contains("Dance"));
        step(AgendaTabFragment.class, 0);
        assertTrue(Screens.texts(Views.page(mMain, AgendaTabFragment.class)).contains("Swim"));

        select(2);
        // "14:00" is Dance's start time in the week grid. Stepping forward leaves that week, so
        // the time and the holiday tile both disappear, and stepping back restores them.
        assertTrue(Screens.texts(Views.page(mMain, WeekTabFragment.class)).contains("14:00"));
        assertNotNull(holidayTile());
        step(WeekTabFragment.class, 5);
        assertFalse(Screens.texts(Views.page(mMain, WeekTabFragment.class)).contains("14:00"));
        assertNull(holidayTile());
        step(WeekTabFragment.class, 0);
        assertTrue(Screens.texts(Views.page(mMain, WeekTabFragment.class)).contains("14:00"));

        select(3);
        View june = Views.page(mMain, MonthTabFragment.class);
        // The month page's header is compared with mDay formatted as "MMMM yyyy", ignoring case,
        // so June of next year.
        assertTrue(shows(june, mDay.format("MMMM yyyy")));
        // Day 5 is the day last stepped to and carries the selected overlay. Day 6 has an activity
        // but is not selected, and day 20 has neither, so it has no drawable (0).
        assertEquals(R.drawable.month_view_selected_activity, overlayOn(june, 5));
        assertEquals(R.drawable.month_view_activity, overlayOn(june, 6));
        assertEquals(0, overlayOn(june, 20));
        step(MonthTabFragment.class, 5);
        HandiDate july = mDay.getCopy();
        july.addMonth(1);
        assertTrue(shows(Views.page(mMain, MonthTabFragment.class), july.format("MMMM yyyy")));
        // One step forward shows July, whose 6th holds no stored activity and so has no overlay.
        assertEquals(0, overlayOn(Views.page(mMain, MonthTabFragment.class), 6));
    }

    /**
     * Moves to 6 June and the week tab so that the week grid holds the national-day tile. Clicking
     * the tile must open the holiday's screen with its title and picture.
     */
    @Test
    public void holidayOfTheWeekViewOpensItsScreen() {
        step(TimePillarTabFragment.class, 5);
        select(2);
        holidayTile().performClick();

        HolidayActivityView holiday = Screens.open(mMain, HolidayActivityView.class).get();
        assertEquals(mMain.getString(R.string.national_day),
                ((TextView) holiday.findViewById(R.id.base_caption_title)).getText().toString());
        assertEquals(View.VISIBLE, holiday.findViewById(R.id.activity_picture).getVisibility());
        Screens.clickToolbar(holiday, R.id.toolbar, 4);
        // The toolbar button at index 4 must close the holiday screen.
        assertTrue(holiday.isFinishing());
    }

    /**
     * Speak mode must make a tap read the activity aloud instead of opening it, and must end by
     * itself after a while.
     */
    @Test
    public void speakModeReadsATappedActivityInsteadOfOpeningItUntilItTimesOut() {
        TextSpeaker.getInstance();
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // The page is fetched before the step, because button 1 switches on speaking rather than
        // changing the day, so the same page still holds Swim.
        View day = Views.page(mMain, TimePillarTabFragment.class);
        step(TimePillarTabFragment.class, 1);
        Views.tap(day, "Swim");
        assertTrue(tts.getLastSpokenText().endsWith("Swim"));
        // Nothing was started, so the tap was only spoken.
        assertNull(shadowOf(mMain).getNextStartedActivity());

        // Advances the main looper's clock by five seconds, after which speak mode has run out and
        // a tap opens ActivityView again.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        Views.tap(day, "Swim");
        assertEquals(ActivityView.class.getName(), shadowOf(mMain).getNextStartedActivity().getComponent().getClassName());
    }

    /** A one-hour activity at the given hour, days after the given day. */
    private static void store(String title, HandiDate day, int days, int hour) {
        // The start is built on a copy, so the shared mDay is not moved. For example, day 0 and
        // hour 10 give 10:00 on 5 June.
        HandiDate start = day.getCopy();
        start.addDays(days);
        start.setTime(hour, 0);
        WhaleActivity activity = new WhaleActivity();
        activity.setTitle(title);
        activity.setStartTime(start.getDateTimeInMs());
        // 3600000 ms is one hour, and the end is set to the same hour after the start, so duration
        // and end agree.
        activity.setDuration(3600000);
        activity.setEndTime(start.getDateTimeInMs() + 3600000);
        activity.setAlarmType(WhaleActivity.ALARM_NO_ALARM);
        ActivityDao.addOrUpdateWhaleActivity(activity);
    }

    private TextView captionTitle() {
        return mMain.findViewById(R.id.caption).findViewById(R.id.base_caption_title);
    }

    /**
     * Tabs are indexed 0 time pillar, 1 agenda, 2 week, 3 month. Idling after the selection lets
     * the new page be laid out before it is read.
     */
    private void select(int tab) {
        ((TabLayout) mMain.findViewById(R.id.calendar_tab_layout)).getTabAt(tab).select();
        Screens.idle();
    }

    /** Clicks a toolbar button of the tab's page: 0 back, 1 speak, 5 forward. */
    private void step(Class<? extends Fragment> tab, int button) {
        // The page is looked up fresh each time because each tab's page has its own toolbar.
        View page = Views.page(mMain, tab);
        ((ViewGroup) page.findViewById(R.id.toolbar)).getChildAt(button).performClick();
        Screens.idle();
    }

    private View holidayTile() {
        // Returns null when the week page shown has no holiday tile, which the tests use to tell
        // the weeks apart.
        return findHoliday(Views.page(mMain, WeekTabFragment.class).findViewById(R.id.week_container));
    }

    /**
     * Depth-first search in child order. It returns the first view whose TAG_ACTIVITY_CONTAINER
     * tag is an ActivityContainer marked as a holiday, or null when no view in the subtree has
     * one.
     */
    private static View findHoliday(View view) {
        Object tag = view.getTag(R.id.TAG_ACTIVITY_CONTAINER);
        if (tag instanceof ActivityContainer && ((ActivityContainer) tag).isHolidayActivity()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findHoliday(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean shows(View view, String text) {
        // True only when some text on the page equals the given text as a whole, ignoring case,
        // not merely contains it.
        return Screens.texts(view).stream().anyMatch(text::equalsIgnoreCase);
    }

    /** The resource of the overlay drawn on the month cell of the given day, 0 for none. */
    private static int overlayOn(View month, int dayOfMonth) {
        // Cells without an inner_border view are skipped. A cell matches when its caption text is
        // exactly the day number, so day 6 matches "6" and not "16".
        ViewGroup grid = month.findViewById(R.id.calendar_month_view);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            ImageView overlay = cell.findViewById(R.id.inner_border);
            TextView caption = cell.findViewById(R.id.caption);
            if (overlay != null && String.valueOf(dayOfMonth).contentEquals(caption.getText())) {
                // A cell with an empty overlay counts as 0, otherwise the overlay's creation
                // resource id.
                return overlay.getDrawable() == null ? 0 : shadowOf(overlay.getDrawable()).getCreatedFromResId();
            }
        }
        // No cell for that day fails the test outright instead of returning 0.
        throw new AssertionError("no cell " + dayOfMonth);
    }
}
