package com.melravel.handicalendar.shared.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.common.helpers.HandiDate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.TimeZone;

/** Swedish holidays and feast days, fixed and moving, in Sweden's own time zone (summer time starts on Easter Day 2024). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sv-rSE")
public class HolidaysTest {

    private final TimeZone mZone = TimeZone.getDefault();

    @After
    public void tearDown() {
        TimeZone.setDefault(mZone);
    }

    @Test
    public void swedishHolidaysFallOnTheirDates() {
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Stockholm"));
        Holidays holidays = Holidays.getInstance();
        // The tables are kept per year and language: start from another year so they are built in this zone.
        holidays.isHoliday(at(2000, Calendar.JANUARY, 1, 0));
        // Good Friday, Easter Monday, Ascension Day, Whit Sunday, National Day, All Saints' Day, Christmas Day
        for (int[] day : new int[][] {{2024, Calendar.MARCH, 29}, {2024, Calendar.APRIL, 1}, {2024, Calendar.MAY, 9},
                {2024, Calendar.MAY, 19}, {2024, Calendar.JUNE, 6}, {2024, Calendar.NOVEMBER, 2},
                {2025, Calendar.APRIL, 18}, {2025, Calendar.APRIL, 21}, {2025, Calendar.MAY, 29},
                {2025, Calendar.JUNE, 8}, {2025, Calendar.NOVEMBER, 1}, {2025, Calendar.DECEMBER, 25}}) {
            assertTrue(day[0] + "-" + (day[1] + 1) + "-" + day[2], holidays.isHoliday(at(day[0], day[1], day[2], 15)));
        }
        // Easter Day, Midsummer Eve and Lucia are feast days, not holidays.
        for (int[] day : new int[][] {{2024, Calendar.MARCH, 31}, {2024, Calendar.JUNE, 21}, {2025, Calendar.JUNE, 20},
                {2025, Calendar.DECEMBER, 13}}) {
            assertTrue(holidays.isFeastDay(at(day[0], day[1], day[2], 8)));
            assertFalse(holidays.isHoliday(at(day[0], day[1], day[2], 8)));
        }
        assertFalse(holidays.isHoliday(at(2025, Calendar.APRIL, 22, 0)));
        assertFalse(holidays.isHoliday(at(2024, Calendar.MARCH, 28, 23)));
        assertEquals(R.string.national_day, holidays.getHolidayResource(at(2025, Calendar.JUNE, 6, 12)).stringResourceID);
    }

    private static HandiDate at(int year, int month, int day, int hour) {
        HandiDate date = new HandiDate(year, month, day);
        date.setTime(hour, 0);
        return date;
    }
}
