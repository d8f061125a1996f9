/*
 * Builds the Swedish public holiday and feast-day tables for the year passed to the constructor.
 * Each method registers fixed-date entries by month and day, and movable entries from inherited
 * date helpers that take the year. Each entry pairs a date with a string and a drawable resource.
 * createHolidays fills the table read back by getHolidayDates, and createFeastDays fills the
 * separate one read back by getFeastDays.
 */
package com.melravel.handicalendar.shared.util.holidays;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.common.helpers.HandiDate;

import java.util.Calendar;
import java.util.Hashtable;

public class SwedishHolidays extends CountrySpecificHolidays {

    public SwedishHolidays(int year) {
        super(year);
    }
    
    @Override
    public Hashtable<HandiDate, HolidayResourceItem> createHolidays() {        
        // The month argument is a java.util.Calendar constant, which is zero-based (JANUARY is 0,
        // DECEMBER is 11), not a 1 to 12 month number.
        addToHolidays(new HandiDate(getYear(), Calendar.JANUARY, 1), new HolidayResourceItem(
                R.string.new_years_day, R.drawable.holiday_new_years_day_b_sv));
        addToHolidays(new HandiDate(getYear(), Calendar.JANUARY, 6), new HolidayResourceItem(
                R.string.twelfth_day, R.drawable.holiday_twelfth_day_b));
        addToHolidays(new HandiDate(getYear(), Calendar.MAY, 1), new HolidayResourceItem(
                R.string.labour_day, R.drawable.holiday_labour_day_b));
        addToHolidays(new HandiDate(getYear(), Calendar.JUNE, 6), new HolidayResourceItem(
                R.string.national_day, R.drawable.holiday_national_day_b_sv));
        addToHolidays(new HandiDate(getYear(), Calendar.DECEMBER, 25), new HolidayResourceItem(
                R.string.christmas_day, R.drawable.holiday_christmas_b));
        // The second Christmas holiday reuses the Christmas drawable, so two entries can share one
        // image while keeping different titles.
        addToHolidays(new HandiDate(getYear(), Calendar.DECEMBER, 26), new HolidayResourceItem(
                R.string.boxing_day, R.drawable.holiday_christmas_b));
        // Movable dates come from helpers in the base class rather than fixed day numbers, so they
        // shift with the year that getYear returns.
        addToHolidays(getGoodFriday(getYear()), new HolidayResourceItem(R.string.good_friday,
                R.drawable.holiday_easter_b));
        addToHolidays(getEasterMonday(getYear()), new HolidayResourceItem(R.string.easter_monday,
                R.drawable.holiday_easter_b));
        addToHolidays(getAscensionDay(getYear()), new HolidayResourceItem(R.string.ascension_day,
                R.drawable.holiday_ascension_day_b));
        addToHolidays(getWhitSunday(getYear()), new HolidayResourceItem(R.string.whit_sunday,
                R.drawable.holiday_whit_b));
        addToHolidays(getAllSaintsDay(getYear()), new HolidayResourceItem(R.string.all_saints_day,
                R.drawable.holiday_all_saints_day_b));

        // Returns the base class's table that the addToHolidays calls above have filled; feast
        // days are not in it.
        return getHolidayDates();
    }

    @Override
    public Hashtable<HandiDate, HolidayResourceItem> createFeastDays() {
        // Feast days go into a table of their own through addToFeastdays, so callers can treat
        // them apart from public holidays.
        addToFeastdays(new HandiDate(getYear(), Calendar.DECEMBER, 13), new HolidayResourceItem(
                 R.string.lucia, R.drawable.holiday_lucia_b));
        addToFeastdays(new HandiDate(getYear(), Calendar.DECEMBER, 31), new HolidayResourceItem(
                R.string.newyears_eve, R.drawable.holiday_new_years_eve_b));
        addToFeastdays(new HandiDate(getYear(), Calendar.APRIL, 30), new HolidayResourceItem(
                R.string.walpurgis_night, R.drawable.holiday_fire_b));
        addToFeastdays(new HandiDate(getYear(), Calendar.DECEMBER, 24), new HolidayResourceItem(
                R.string.christmas_eve, R.drawable.holiday_christmas_b));
        addToFeastdays(new HandiDate(getYear(), Calendar.FEBRUARY, 14), new HolidayResourceItem(
                R.string.valentines_day, R.drawable.holiday_valentines_day_b));
        addToFeastdays(getMaundyThursday(getYear()), new HolidayResourceItem(R.string.maundy_thursday,
                R.drawable.holiday_maundy_thursday_b));
        addToFeastdays(getEasterSunday(getYear()), new HolidayResourceItem(R.string.easter_sunday,
                R.drawable.holiday_easter_b));
        addToFeastdays(getMothersDay(getYear()), new HolidayResourceItem(R.string.mothers_day,
                R.drawable.holiday_mothers_day_b));        
        addToFeastdays(getWhitMonday(getYear()), new HolidayResourceItem(R.string.whit_monday,
                R.drawable.holiday_whit_b));
        addToFeastdays(getMidsummerEve(getYear()), new HolidayResourceItem(R.string.midsummer_eve,
                R.drawable.holiday_midsummer_b));
        addToFeastdays(getMidsummerDay(getYear()), new HolidayResourceItem(R.string.midsummer_day,
                R.drawable.holiday_midsummer_b));        
        // The boolean passed to getFathersDay is fixed at false for this country.
        addToFeastdays(getFathersDay(getYear(), false), new HolidayResourceItem(R.string.fathers_day,
                R.drawable.holiday_fathers_day_b));
        
        // Returns the feast-day table filled above through addToFeastdays.
        return getFeastDays();
    }
}
