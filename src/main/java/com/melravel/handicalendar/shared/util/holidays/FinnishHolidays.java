/*
 * Builds Finland's calendar entries for one year. createHolidays fills the inherited holiday table
 * with public holidays, and createFeastDays fills the feast-day table with other observances.
 * Fixed dates use the year, a zero-based Calendar month and a day. Movable dates come from
 * inherited helpers for Easter, Ascension, Whit Sunday, All Saints' Day, Midsummer and the parent
 * days. Each method returns the inherited table only after all its additions.
 */
package com.melravel.handicalendar.shared.util.holidays;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.common.helpers.HandiDate;

import java.util.Calendar;
import java.util.Hashtable;

public class FinnishHolidays extends CountrySpecificHolidays {
	
	public FinnishHolidays(int year) {
		super(year);
	}
	
	public Hashtable<HandiDate, HolidayResourceItem> createHolidays() {
		addToHolidays(new HandiDate(getYear(), Calendar.JANUARY, 1), 
				new HolidayResourceItem(R.string.new_years_day, R.drawable.holiday_new_years_day_b_fi));
		addToHolidays(new HandiDate(getYear(), Calendar.JANUARY, 6), 
				new HolidayResourceItem(R.string.twelfth_day, R.drawable.holiday_twelfth_day_b));
		addToHolidays(new HandiDate(getYear(), Calendar.DECEMBER, 6), 
				new HolidayResourceItem(R.string.national_day, R.drawable.holiday_national_day_b_fi));
		addToHolidays(new HandiDate(getYear(), Calendar.DECEMBER, 25), 
				new HolidayResourceItem(R.string.christmas_day, R.drawable.holiday_christmas_b));
		addToHolidays(new HandiDate(getYear(), Calendar.DECEMBER, 26), 
				new HolidayResourceItem(R.string.boxing_day, R.drawable.holiday_christmas_b));
		// The Easter-based entries come after the fixed ones. A Hashtable keeps no insertion
		// order, so the order of these calls does not affect lookups by date.
		addToHolidays(getGoodFriday(getYear()), 
				new HolidayResourceItem(R.string.good_friday, R.drawable.holiday_easter_b));
		addToHolidays(getEasterMonday(getYear()), 
				new HolidayResourceItem(R.string.easter_monday, R.drawable.holiday_easter_b));
		addToHolidays(getAscensionDay(getYear()),
				new HolidayResourceItem(R.string.ascension_day,R.drawable.holiday_ascension_day_b));
		// Whit Sunday is added, but no Whit Monday, unlike the Dutch and Norwegian lists.
		addToHolidays(getWhitSunday(getYear()), 
				new HolidayResourceItem(R.string.whit_sunday, R.drawable.holiday_whit_b));
		// All Saints' Day comes from the inherited getAllSaintsDay helper, whereas the English and
		// German lists fix it at November 1.
		addToHolidays(getAllSaintsDay(getYear()), 
				new HolidayResourceItem(R.string.all_saints_day, R.drawable.holiday_all_saints_day_b));
		return getHolidayDates();
	}
	
	public Hashtable<HandiDate, HolidayResourceItem> createFeastDays() {
		// The December 12 feast day reuses the Finnish image that the December 6 national holiday
		// uses.
		addToFeastdays(new HandiDate(getYear(), Calendar.DECEMBER, 12), new HolidayResourceItem(R.string.independence_day,R.drawable.holiday_national_day_b_fi));
		addToFeastdays(new HandiDate(getYear(), Calendar.DECEMBER, 31), new HolidayResourceItem(R.string.newyears_eve,R.drawable.holiday_new_years_eve_b));
		addToFeastdays(new HandiDate(getYear(), Calendar.APRIL, 30), new HolidayResourceItem(R.string.walpurgis_night,R.drawable.holiday_fire_b));
		addToFeastdays(new HandiDate(getYear(), Calendar.MAY, 1), new HolidayResourceItem(R.string.labour_day,R.drawable.holiday_labour_day_b));
		addToFeastdays(new HandiDate(getYear(), Calendar.DECEMBER, 24), new HolidayResourceItem(R.string.christmas_eve,R.drawable.holiday_christmas_b));
		addToFeastdays(getEasterSunday(getYear()), new HolidayResourceItem(R.string.easter_sunday,R.drawable.holiday_easter_b));
		addToFeastdays(new HandiDate(getYear(), Calendar.FEBRUARY, 14), new HolidayResourceItem(R.string.valentines_day,R.drawable.holiday_valentines_day_b));
		// Both parent days pass false to the inherited helpers, unlike the English and German
		// lists, which pass true.
		addToFeastdays(getMothersDay(getYear(), false), new HolidayResourceItem(R.string.mothers_day,R.drawable.holiday_mothers_day_b));
		// Midsummer Eve and Midsummer Day both come from inherited helpers rather than fixed
		// dates.
		addToFeastdays(getMidsummerEve(getYear()), new HolidayResourceItem(R.string.midsummer_eve,R.drawable.holiday_midsummer_b));
		addToFeastdays(getMidsummerDay(getYear()), new HolidayResourceItem(R.string.midsummer_day,R.drawable.holiday_midsummer_b));
		addToFeastdays(getFathersDay(getYear(), false), new HolidayResourceItem(R.string.fathers_day,R.drawable.holiday_fathers_day_b));
		return getFeastDays();
	}
}
