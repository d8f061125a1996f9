/*
 * Answers whether a date is a holiday or feast day, and looks up its resource, using tables built
 * for one year and for the default locale's language. All tables live in static fields behind a
 * lazily created singleton. Each query rebuilds them through init when the date's year or the
 * default locale differs from what they were built for, so only the most recently queried year is
 * held.
 */
package com.melravel.handicalendar.shared.util;

import com.melravel.handicalendar.common.helpers.HandiDate;
import com.melravel.handicalendar.shared.util.holidays.CountrySpecificHolidays;
import com.melravel.handicalendar.shared.util.holidays.DanishHolidays;
import com.melravel.handicalendar.shared.util.holidays.DutchHolidays;
import com.melravel.handicalendar.shared.util.holidays.EnglishHolidays;
import com.melravel.handicalendar.shared.util.holidays.FinnishHolidays;
import com.melravel.handicalendar.shared.util.holidays.GermanHolidays;
import com.melravel.handicalendar.shared.util.holidays.HolidayResourceItem;
import com.melravel.handicalendar.shared.util.holidays.NorwegianHolidays;
import com.melravel.handicalendar.shared.util.holidays.SwedishHolidays;

import java.util.Hashtable;
import java.util.Locale;

public class Holidays {
    private static int mYear;
    // Locale the current holiday tables were created for
    private static Locale mLocale;
    private static Hashtable<HandiDate, HolidayResourceItem> mHolidayDates = new Hashtable<HandiDate, HolidayResourceItem>();
    private static Hashtable<HandiDate, HolidayResourceItem> mFeastDays = new Hashtable<HandiDate, HolidayResourceItem>();
    private static Holidays mInstance = null;

    private Holidays() {
    }

    public synchronized static Holidays getInstance() {
        if (mInstance == null) {
            mInstance = new Holidays();
        }
        return mInstance;
    }

    /**
     * Picks the country tables by language code alone: a locale of sv_FI gets Swedish tables, and
     * any language not listed, English included, falls to EnglishHolidays. The chosen object
     * computes both maps for mYear, and these replace the cleared ones.
     */
    private static void init(int year) {
        mYear = year;
        mHolidayDates.clear();
        mFeastDays.clear();

        Locale defaultlocale = Locale.getDefault();
        mLocale = defaultlocale;
        String language = defaultlocale.getLanguage().toLowerCase(defaultlocale);
        CountrySpecificHolidays holidaysSelection;

        switch (language) {
        case "sv":
            holidaysSelection = new SwedishHolidays(mYear);
            break;
        case "fi":
            holidaysSelection = new FinnishHolidays(mYear);
            break;
        case "nb":
            holidaysSelection = new NorwegianHolidays(mYear);
            break;
        case "da":
            holidaysSelection = new DanishHolidays(mYear);
            break;
        case "de":
            holidaysSelection = new GermanHolidays(mYear);
            break;
        case "nl":
            holidaysSelection = new DutchHolidays(mYear);
            break;
        default:
            holidaysSelection = new EnglishHolidays(mYear);
        }
        // Create holidays
        mHolidayDates = holidaysSelection.createHolidays();
        // Create Feast days days
        mFeastDays = holidaysSelection.createFeastDays();
    }

    public boolean isFeastDay(HandiDate date) {
        HandiDate cal = date.getCopy();
        Locale current = Locale.getDefault();
        cal.clearTime();
        // Rebuild when the year or the default locale has changed: with tables for 2023 loaded, a
        // 2024 date calls init(2024) before the lookup, which then uses the copy whose time was
        // cleared.
        if (date.getYear() != mYear || !current.equals(mLocale)) {
            init(date.getYear());
        }
        return mFeastDays.containsKey(cal);
    }

    public boolean isHoliday(HandiDate date) {
        HandiDate cal = date.getCopy();
        Locale current = Locale.getDefault();
        cal.clearTime();
        if (date.getYear() != mYear || !current.equals(mLocale)) {
            init(date.getYear());
        }
        return mHolidayDates.containsKey(cal);
    }

    public HolidayResourceItem getFeastDayResource(HandiDate aDate) {
        HandiDate date = aDate.getCopy();
        date.clearTime();

        // isFeastDay also rebuilds the tables when needed, so the get below reads tables that
        // match this date's year and locale.
        if (isFeastDay(date)) {
            return mFeastDays.get(date);
        }

        return null;
    }

    public HolidayResourceItem getHolidayResource(HandiDate aDate) {
        HandiDate date = aDate.getCopy();
        date.clearTime();

        // Same pattern as getFeastDayResource: null when the date is not in the holiday table.
        if (isHoliday(date)) {
            return mHolidayDates.get(date);
        }

        return null;
    }
}
