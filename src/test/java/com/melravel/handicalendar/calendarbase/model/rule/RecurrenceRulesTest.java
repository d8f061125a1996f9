/*
 * Builds one-hour WhaleActivity objects and gives each a weekly, monthly or yearly rule through
 * RecurrentRuleHelper. It then reads back instance start days with getInstancesBetween,
 * getOccurrenceAfter and getOccurceBefore. The query windows are wider than the activities' own
 * start and end, so the expected lists also show that no instance falls outside those bounds. date
 * builds the millisecond times from a year, a Calendar month constant, a day and an hour.
 */
package com.melravel.handicalendar.calendarbase.model.rule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.melravel.handicalendar.calendarbase.model.ActivityInstance;
import com.melravel.handicalendar.calendarbase.model.WhaleActivity;
import com.melravel.handicalendar.calendarbase.model.helpers.RecurrentRuleHelper;
import com.melravel.handicalendar.common.helpers.HandiDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The weekly, monthly and yearly rules as the add and edit screens write them. */
@RunWith(RobolectricTestRunner.class)
public class RecurrenceRulesTest {

    @Test
    public void weeklyRuleEveryWeekAndEveryOtherWeek() {
        // Monday 2 June 2025 (an even week) to Sunday 6 July 2025, Mondays and Wednesdays.
        boolean[] days = {true, false, true, false, false, false, false};
        WhaleActivity every = activity(date(2025, Calendar.JUNE, 2, 9), date(2025, Calendar.JULY, 6, 23));
        RecurrentRuleHelper.setReccurrentTypeDaily(every, false, days);
        // Every week gives ten instances; the last is the Wednesday before the activity ends on a
        // Sunday.
        assertEquals(List.of("06-02", "06-04", "06-09", "06-11", "06-16", "06-18", "06-23", "06-25", "06-30", "07-02"),
                days(every, date(2025, Calendar.JUNE, 1, 0), date(2025, Calendar.JULY, 31, 0)));

        WhaleActivity other = activity(date(2025, Calendar.JUNE, 2, 9), date(2025, Calendar.JULY, 6, 23));
        RecurrentRuleHelper.setReccurrentTypeDaily(other, true, days);
        // With every other week set, the start week counts and the next one is skipped, so only
        // the first, third and fifth weeks remain: six instances.
        assertEquals(List.of("06-02", "06-04", "06-16", "06-18", "06-30", "07-02"),
                days(other, date(2025, Calendar.JUNE, 1, 0), date(2025, Calendar.JULY, 31, 0)));
        // From Wednesday noon the next instance is two weeks later, because the week in between is
        // skipped.
        assertEquals("06-16", day(other.getOccurrenceAfter(date(2025, Calendar.JUNE, 4, 12))));
        // At 08:00 that day's 09:00 instance has not started yet, so the one before it is the
        // Wednesday two weeks back.
        assertEquals("06-04", day(other.getOccurceBefore(date(2025, Calendar.JUNE, 16, 8))));
    }

    @Test
    public void monthlyRuleSkipsMonthsWithoutTheDay() {
        boolean[] monthDays = new boolean[31];
        // Index 0 is day 1 and index 30 is day 31 of the month.
        monthDays[0] = true;
        monthDays[30] = true;
        WhaleActivity monthly = activity(date(2025, Calendar.JANUARY, 1, 9), date(2025, Calendar.MAY, 31, 23));
        RecurrentRuleHelper.setReccurrentTypeMonth(monthly, monthDays);
        // February and April have no day 31, so those months keep only day 1; the window that
        // starts a month early adds nothing before the activity's start.
        assertEquals(List.of("01-01", "01-31", "02-01", "03-01", "03-31", "04-01", "05-01", "05-31"),
                days(monthly, date(2024, Calendar.DECEMBER, 1, 0), date(2025, Calendar.DECEMBER, 31, 0)));
    }

    @Test
    public void yearlyRuleOnLeapDayOnlyInLeapYearsAndOpenEnded() {
        // Long.MAX_VALUE as the end leaves the series open-ended.
        WhaleActivity leapDay = activity(date(2024, Calendar.FEBRUARY, 29, 9), Long.MAX_VALUE);
        RecurrentRuleHelper.setReccurrentTypeYear(leapDay, date(2024, Calendar.FEBRUARY, 29, 9));
        ActivityInstance next = leapDay.getOccurrenceAfter(date(2024, Calendar.MARCH, 1, 0));
        // After the start, the next leap day comes four years on.
        assertEquals("2028-02-29 09:00", new HandiDate(next.getInstanceStartDate()).format("yyyy-MM-dd HH:mm"));
        // Only one leap day falls in this window, so there is a single instance.
        assertEquals(1, leapDay.getInstancesBetween(new HandiDate(date(2025, Calendar.JANUARY, 1, 0)),
                new HandiDate(date(2028, Calendar.DECEMBER, 31, 0))).size());

        WhaleActivity birthday = activity(date(2025, Calendar.MARCH, 14, 9), Long.MAX_VALUE);
        RecurrentRuleHelper.setReccurrentTypeYear(birthday, date(2025, Calendar.MARCH, 14, 9));
        assertEquals("2026-03-14", new HandiDate(birthday.getOccurrenceAfter(date(2025, Calendar.MARCH, 14, 10))
                .getInstanceStartDate()).format("yyyy-MM-dd"));
        // At 08:00 in 2027 that day's 09:00 instance is still ahead, so the last earlier one is in
        // 2026.
        assertEquals("2026-03-14", new HandiDate(birthday.getOccurceBefore(date(2027, Calendar.MARCH, 14, 8))
                .getInstanceStartDate()).format("yyyy-MM-dd"));
        // Asking for an instance before the first one's exact start gives null, so the start
        // itself does not count as before.
        assertNull(birthday.getOccurceBefore(date(2025, Calendar.MARCH, 14, 9)));
    }

    private static WhaleActivity activity(long start, long end) {
        WhaleActivity activity = new WhaleActivity();
        activity.setStartTime(start);
        activity.setDuration(3600000);
        activity.setEndTime(end);
        return activity;
    }

    private static List<String> days(WhaleActivity activity, long from, long to) {
        List<String> days = new ArrayList<>();
        for (ActivityInstance instance : activity.getInstancesBetween(new HandiDate(from), new HandiDate(to))) {
            days.add(day(instance));
        }
        return days;
    }

    private static String day(ActivityInstance instance) {
        return new HandiDate(instance.getInstanceStartDate()).format("MM-dd");
    }

    private static long date(int year, int month, int day, int hour) {
        HandiDate date = new HandiDate(year, month, day);
        date.setTime(hour, 0);
        return date.getDateTimeInMs();
    }
}
