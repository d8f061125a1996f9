/*
 * Fills the Danish public-holiday and feast-day tables for the year given to the constructor.
 * Fixed dates are built directly from year, month and day. Moveable dates come from the
 * Easter-based helpers of the base class plus getStoreBededag. Each create method adds its entries
 * and returns the base-class table, so calling it again puts the same keys once more.
 */
package com.melravel.handicalendar.shared.util.holidays;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.common.helpers.HandiDate;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;

public class DanishHolidays extends CountrySpecificHolidays {
    public DanishHolidays(int pYear) {
        super(pYear);
    }

    @Override
    public Hashtable<HandiDate, HolidayResourceItem> createHolidays() {
        addToHolidays(new HandiDate(getYear(), Calendar.JANUARY, 1), new HolidayResourceItem(R.string.new_years_day,
                R.drawable.holiday_new_years_day_b_da));
        addToHolidays(getGoodFriday(getYear()), new HolidayResourceItem(R.string.good_friday,
                R.drawable.holiday_easter_b));
        addToHolidays(getEasterMonday(getYear()), new HolidayResourceItem(R.string.easter_monday,
                R.drawable.holiday_easter_b));
        addToHolidays(getStoreBededag(getYear()), new HolidayResourceItem(R.string.store_bededag,
                R.drawable.holiday_store_bededag_b));
        addToHolidays(getAscensionDay(getYear()), new HolidayResourceItem(R.string.ascension_day,
                R.drawable.holiday_ascension_day_b));
        addToHolidays(getWhitSunday(getYear()), new HolidayResourceItem(R.string.whit_sunday,
                R.drawable.holiday_whit_b));
        addToHolidays(getWhitMonday(getYear()), new HolidayResourceItem(R.string.whit_monday,
                R.drawable.holiday_whit_b));
        addToHolidays(new HandiDate(getYear(), Calendar.JUNE, 5), new HolidayResourceItem(
                R.string.denmark_constitution_day, R.drawable.holiday_national_day_b_da));
        // This entry goes into the feast-day table, so feast days include All Saints' Day only
        // after createHolidays has run. It uses 1 November, not the Saturday rule of
        // getAllSaintsDay.
        addToFeastdays(new HandiDate(new GregorianCalendar(getYear(), Calendar.NOVEMBER, 1).getTimeInMillis()),
                new HolidayResourceItem(R.string.all_saints_day, R.drawable.holiday_all_saints_day_b));
        addToHolidays(new HandiDate(getYear(), Calendar.DECEMBER, 25), new HolidayResourceItem(
                R.string.christmas_day, R.drawable.holiday_christmas_b));
        addToHolidays(new HandiDate(getYear(), Calendar.DECEMBER, 26), new HolidayResourceItem(R.string.boxing_day,
                R.drawable.holiday_christmas_b));
        addToHolidays(getAscensionDay(getYear()), new HolidayResourceItem(R.string.ascension_day,
                R.drawable.holiday_ascension_day_b));

        return getHolidayDates();
    }

    @Override
    public Hashtable<HandiDate, HolidayResourceItem> createFeastDays() {
        addToFeastdays(new HandiDate(getYear(), Calendar.FEBRUARY, 14),
                new HolidayResourceItem(R.string.valentines_day, R.drawable.holiday_valentines_day_b));

        // Auto add Thursday before Easter Sunday
        addToFeastdays(getMaundyThursday(getYear()), new HolidayResourceItem(R.string.maundy_thursday,
                R.drawable.holiday_easter_b));

        // Easter Sunday is a feast day here, while Good Friday and Easter Monday sit in the
        // holiday table.
        addToFeastdays(getEasterSunday(getYear()),
                new HolidayResourceItem(R.string.easter_sunday, R.drawable.holiday_easter_b));

        addToFeastdays(new HandiDate(getYear(), Calendar.MAY, 1),
                new HolidayResourceItem(R.string.labour_day, R.drawable.holiday_labour_day_b));

        // false selects the second Sunday of May.
        addToFeastdays(getMothersDay(getYear(), false), new HolidayResourceItem(R.string.mothers_day,
                R.drawable.holiday_mothers_day_b));

        // A fixed 23 June, not the Saturday-based midsummer helpers of the base class.
        addToFeastdays(new HandiDate(getYear(), Calendar.JUNE, 23),
                new HolidayResourceItem(R.string.midsummer_eve, R.drawable.holiday_fire_b));

        addToFeastdays(new HandiDate(getYear(), Calendar.DECEMBER, 13),
                new HolidayResourceItem(R.string.lucia, R.drawable.holiday_lucia_b));
        addToFeastdays(new HandiDate(getYear(), Calendar.NOVEMBER, 10), new HolidayResourceItem(R.string.mortensaften,
                R.drawable.holiday_mortensaften_b));
        addToFeastdays(new HandiDate(getYear(), Calendar.DECEMBER, 24), new HolidayResourceItem(
                R.string.christmas_eve, R.drawable.holiday_christmas_b));
        addToFeastdays(new HandiDate(getYear(), Calendar.DECEMBER, 31), new HolidayResourceItem(
                R.string.newyears_eve, R.drawable.holiday_new_years_eve_b));

        return getFeastDays();
    }

    /**
     * Easter Sunday plus 26 days, which is the fourth Friday after Easter. Example 2024: 31 March
     * plus 26 days gives 26 April.
     */
    private HandiDate getStoreBededag(int pYear) {
        return new HandiDate(getEasterSunday(pYear).getDateTimeInMs() + (3 * 7 + 5) * HandiDate.DAY_IN_MS);

    }

}
