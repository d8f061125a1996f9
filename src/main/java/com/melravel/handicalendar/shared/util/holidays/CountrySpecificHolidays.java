/*
 * Base for per-country calendars that compute one year's public holidays and feast days.
 * Subclasses implement createHolidays and createFeastDays by computing dates with the shared
 * helpers and passing them to addToHolidays or addToFeastdays. Most of those helpers derive from
 * Easter Sunday or from a weekday rule within a month. Keys are dates with the time cleared, and a
 * second entry for the same date replaces the first. The two tables live as long as the object, so
 * repeated create calls write into the same maps.
 */
package com.melravel.handicalendar.shared.util.holidays;

import com.melravel.handicalendar.common.helpers.HandiDate;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.TimeZone;

public abstract class CountrySpecificHolidays {
    /**
     * Public holidays keyed by date with the time cleared; filled only through addToHolidays.
     */
    private Hashtable<HandiDate, HolidayResourceItem> mHolidayDates = new Hashtable<HandiDate, HolidayResourceItem>();
    private Hashtable<HandiDate, HolidayResourceItem> mFeastDays = new Hashtable<HandiDate, HolidayResourceItem>();
    private int mYear;

    public CountrySpecificHolidays(int pYear) {
        mYear = pYear;
    }

    /**
     * Stores a copy with the time cleared, so the caller's date keeps its time and the key matches
     * other midnight dates.
     */
    void addToHolidays(HandiDate handiDate, HolidayResourceItem holidayItem) {
        HandiDate date = handiDate.getCopy();
        date.clearTime();
        mHolidayDates.put(date, holidayItem);
    }

    void addToFeastdays(HandiDate handiDate, HolidayResourceItem holidayItem) {
        HandiDate date = handiDate.getCopy();
        date.clearTime();
        mFeastDays.put(date, holidayItem);
    }

    protected Hashtable<HandiDate, HolidayResourceItem> getHolidayDates() {
        return mHolidayDates;
    }

    protected Hashtable<HandiDate, HolidayResourceItem> getFeastDays() {
        return mFeastDays;
    }

    protected int getYear() {
        return mYear;
    }

    /**
     * Computes Gregorian Easter with integer arithmetic only, ending with m as the month (3 or 4)
     * and d as the day of that month. Example 2024: k is 10, i is 20, l is 4, n is 3, m is 3 and d
     * is 31, giving 31 March.
     */
    protected HandiDate getEasterSunday(final int pYear) {
        int k;
        int i;
        int l;
        int n;
        int m;
        int d;
        int year = pYear;
        // The calendar starts at the current time and only year, month and day are set below, so
        // clearTime removes the leftover time of day.
        Calendar c1 = new GregorianCalendar(TimeZone.getDefault());
        k = year % 19;
        i = year / 100;
        l = (i - (i / 4) - ((8 * i + 13) / 25) + 19 * k + 15) % 30;
        n = (l - (l / 28) * (1 - (l / 28) * (29 / (l + 1)) * ((21 - k) / 11)) - ((year + (year / 4) + (l - (l / 28) * (1 - (l / 28) * (29 / (l + 1)) * ((21 - k) / 11)) + 2 - i + (i / 4))) % 7));
        m = 3 + ((n + 40) / 44);
        d = n + 28 - (31 * (m / 4));
        c1.set(Calendar.YEAR, year);
        c1.set(Calendar.MONTH, m - 1);
        c1.set(Calendar.DAY_OF_MONTH, d);
        HandiDate date = new HandiDate(c1.getTimeInMillis());
        date.clearTime();
        return date;
    }

    /**
     * Offsets from Easter Sunday are whole days of milliseconds: +1 here, −2 for Good Friday and
     * −3 for Maundy Thursday.
     */
    HandiDate getEasterMonday(int pYear) {
        return new HandiDate(getEasterSunday(pYear).getDateTimeInMs() + HandiDate.DAY_IN_MS);
    }

    HandiDate getGoodFriday(int pYear) {
        return new HandiDate(getEasterSunday(pYear).getDateTimeInMs() - 2 * HandiDate.DAY_IN_MS);
    }

    HandiDate getMaundyThursday(int pYear) {
        return new HandiDate(getEasterSunday(pYear).getDateTimeInMs() - 3 * HandiDate.DAY_IN_MS);
    }

    /**
     * Palm Sunday and Ash Wednesday step back by calendar days with Calendar.add instead of adding
     * milliseconds: −7 days here and −46 days for Ash Wednesday.
     */
    HandiDate getPalmSunday(int pYear) {
        Calendar cal = new GregorianCalendar(TimeZone.getDefault());
        cal.setTimeInMillis(getEasterSunday(pYear).getDateTimeInMs());
        cal.add(Calendar.DAY_OF_MONTH, -7);
        return new HandiDate(cal.getTimeInMillis());
    }

    HandiDate getAscensionDay(int pYear) {
        // DAY_IN_MS keeps this in long; 39 days in ms is 3,369,600,000, which would overflow int.
        return new HandiDate(getEasterSunday(pYear).getDateTimeInMs() + 39 * HandiDate.DAY_IN_MS);
    }

    HandiDate getWhitSunday(int pYear) {

        // Easter plus 49 days is Whit Sunday, and plus 50 days is Whit Monday.
        return new HandiDate(getEasterSunday(pYear).getDateTimeInMs() + 49 * HandiDate.DAY_IN_MS);
    }

    HandiDate getWhitMonday(int pYear) {

        return new HandiDate(getEasterSunday(pYear).getDateTimeInMs() + 50 * HandiDate.DAY_IN_MS);

    }

    protected HandiDate getAshWednesday(int pYear) {
        Calendar cal = new GregorianCalendar(TimeZone.getDefault());
        cal.setTimeInMillis(getEasterSunday(pYear).getDateTimeInMs());
        cal.add(Calendar.DAY_OF_MONTH, -46);
        return new HandiDate(cal.getTimeInMillis());
    }

    /**
     * Works back from Christmas. If Christmas is not a Sunday, it steps back DAY_OF_WEEK − 1 days
     * to the Sunday before and then three weeks; if it is a Sunday, it goes back four weeks.
     * Example 2024: Christmas is a Wednesday (4), so 3 days back gives 22 December, then 21 more
     * days give 1 December.
     */
    protected HandiDate getFirstSundayOfAdvent(int pYear) {

        HandiDate christmasDay = getChristmasDay(pYear);
        int christmasDayWeekDay = new GregorianCalendar(pYear, Calendar.DECEMBER, 25).get(GregorianCalendar.DAY_OF_WEEK);
        int diffToAdvent = 0;
        int weeksToAdvent = 0;
        if (christmasDayWeekDay != GregorianCalendar.SUNDAY) {
            diffToAdvent = christmasDayWeekDay - 1;
            weeksToAdvent = 3;
        } else {
            weeksToAdvent = 4;
        }
        HandiDate date = new HandiDate(christmasDay.getDateTimeInMs()
                - (weeksToAdvent * (HandiDate.DAY_IN_MS * 7) + (diffToAdvent * HandiDate.DAY_IN_MS)));
        date.clearTime();
        return date;
    }

    HandiDate getChristmasDay(int pYear) {
        Calendar cal = new GregorianCalendar(pYear, Calendar.DECEMBER, 25);
        return new HandiDate(cal.getTimeInMillis());

    }

    HandiDate getLastDayOfWeekInMonth(int pYear, int pMonth, int pDayOfWeek) {
        return getXDayOfWeekInMonth(pYear, pMonth, pDayOfWeek, -1);
    }

    HandiDate getSecondDayOfWeekInMonth(int pYear, int pMoth, int pDayOfWeek) {
        return getXDayOfWeekInMonth(pYear, pMoth, pDayOfWeek, 2);
    }

    HandiDate getThirdDayOfWeekInMonth(int pYear, int pMoth, int pDayOfWeek) {
        return getXDayOfWeekInMonth(pYear, pMoth, pDayOfWeek, 3);
    }

    /**
     * pMonth is a zero-based Calendar month and pX is the occurrence of the weekday within it,
     * where −1 means the last one. Calendar.getInstance carries the current time of day, which
     * clearTime removes.
     */
    HandiDate getXDayOfWeekInMonth(int pYear, int pMonth, int pDayOfWeek, int pX) {
        Calendar cal = Calendar.getInstance();
        cal.set(pYear, pMonth, 1);
        cal.set(Calendar.DAY_OF_WEEK, pDayOfWeek);
        cal.set(Calendar.DAY_OF_WEEK_IN_MONTH, pX);
        HandiDate date = new HandiDate(cal.getTimeInMillis());
        date.clearTime();
        return date;
    }

    /**
     * Last Sunday of May; the two-argument overload uses different rules.
     */
    protected HandiDate getMothersDay(int pYear) {
        return getLastDayOfWeekInMonth(pYear, Calendar.MAY, Calendar.SUNDAY);
    }

    /**
     * With the flag set, the result is three weeks before Easter Sunday; otherwise it is the
     * second Sunday of May. addWeeks changes only the fresh date that getEasterSunday returned.
     */
    HandiDate getMothersDay(int pYear, boolean pUseEasterSystem) {
        if (pUseEasterSystem) {
            HandiDate easterSunday = getEasterSunday(pYear);
            easterSunday.addWeeks(-3);
            return easterSunday;
        } else {
            return getSecondDayOfWeekInMonth(pYear, Calendar.MAY, Calendar.SUNDAY);
        }
    }

    /**
     * Third Sunday of June with the flag set, and second Sunday of November without it.
     */
    HandiDate getFathersDay(int pYear, boolean pUseEasterSystem) {
        if (pUseEasterSystem) {
            return getThirdDayOfWeekInMonth(pYear, Calendar.JUNE, Calendar.SUNDAY);
        } else {
            return getSecondDayOfWeekInMonth(pYear, Calendar.NOVEMBER, Calendar.SUNDAY);
        }
    }

    /**
     * First Saturday on or after 20 June, so it falls between 20 and 26 June; the loop ends within
     * seven steps.
     */
    HandiDate getMidsummerDay(int pYear) {
        Calendar estimatedMidsDay = new GregorianCalendar(pYear, Calendar.JUNE, 20);
        while (true) {
            if (estimatedMidsDay.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
                return new HandiDate(estimatedMidsDay.getTimeInMillis());
            }
            estimatedMidsDay.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    HandiDate getMidsummerEve(int pYear) {
        return new HandiDate(getMidsummerDay(pYear).getDateTimeInMs() - HandiDate.DAY_IN_MS);
    }

    /**
     * First Saturday on or after 31 October, so it falls between 31 October and 6 November.
     */
    HandiDate getAllSaintsDay(int pYear) {
        Calendar allSaintsDay = new GregorianCalendar(pYear, Calendar.OCTOBER, 31);
            while (true) {
                if (allSaintsDay.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
                    break;
                }
                allSaintsDay.add(Calendar.DAY_OF_MONTH, 1);
        }
            return new HandiDate(allSaintsDay.getTimeInMillis());
    }

    /**
     * Walks back from 31 August to the nearest Monday, at most six days.
     */
    HandiDate getLastMondayInAugust(int pYear) {
        Calendar endOfAugust = new GregorianCalendar(pYear, Calendar.AUGUST, 31);
        while (true) {
            if (endOfAugust.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
                break;
            }
            endOfAugust.add(Calendar.DAY_OF_MONTH, -1);
        }
        return new HandiDate(endOfAugust.getTimeInMillis());
    }

    /**
     * Implementations add the year's entries and return the table from getHolidayDates;
     * createFeastDays does the same with getFeastDays.
     */
    public abstract Hashtable<HandiDate, HolidayResourceItem> createHolidays();

    public abstract Hashtable<HandiDate, HolidayResourceItem> createFeastDays();


}
