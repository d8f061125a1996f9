/*
 * Builds Norway's calendar entries for one year. createHolidays fills the inherited holiday table
 * with public holidays, including several Easter- and Whitsun-based days, and createFeastDays
 * fills the feast-day table with other observances. Fixed dates use the year, a zero-based
 * Calendar month and a day. Movable dates come from inherited helpers. Each method adds all its
 * entries before returning the inherited table, so the caller gets it filled.
 */
package com.melravel.handicalendar.shared.util.holidays;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.common.helpers.HandiDate;

import java.util.Calendar;
import java.util.Hashtable;

public class NorwegianHolidays extends CountrySpecificHolidays {

	public NorwegianHolidays(int year) {
		super(year);
	}

	public Hashtable<HandiDate, HolidayResourceItem> createHolidays() {
		addToHolidays(new HandiDate(getYear(), Calendar.JANUARY, 1), new HolidayResourceItem(
				R.string.new_years_day, R.drawable.holiday_new_years_day_b_nb));
		// Maundy Thursday goes into the holiday table here, whereas the Dutch, English and German
		// lists put it among feast days. It reuses the Easter image.
		addToHolidays(getMaundyThursday(getYear()), new HolidayResourceItem(
				R.string.maundy_thursday, R.drawable.holiday_easter_b));
		addToHolidays(getGoodFriday(getYear()), new HolidayResourceItem(
				R.string.good_friday, R.drawable.holiday_easter_b));
		addToHolidays(getEasterMonday(getYear()), new HolidayResourceItem(
				R.string.easter_monday, R.drawable.holiday_easter_b));
		addToHolidays(new HandiDate(getYear(), Calendar.MAY, 1), new HolidayResourceItem(
				R.string.labour_day, R.drawable.holiday_labour_day_b));
		// May 17. It can coincide with Ascension Day or Whit Monday, so two
		// entries may share a date key.
		addToHolidays(new HandiDate(getYear(), Calendar.MAY, 17), new HolidayResourceItem(
				R.string.national_day, R.drawable.holiday_national_day_b_nb));
		addToHolidays(getAscensionDay(getYear()), new HolidayResourceItem(
				R.string.ascension_day, R.drawable.holiday_ascension_day_b));
		addToHolidays(getWhitSunday(getYear()), new HolidayResourceItem(
				R.string.whit_sunday, R.drawable.holiday_whit_b));
		addToHolidays(getWhitMonday(getYear()), new HolidayResourceItem(
				R.string.whit_monday, R.drawable.holiday_whit_b));
		// All Saints' Day comes from the inherited helper, as in the Dutch and Finnish lists,
		// rather than from a fixed November 1.
		addToHolidays(getAllSaintsDay(getYear()), new HolidayResourceItem(
				R.string.all_saints_day, R.drawable.holiday_all_saints_day_b));
		addToHolidays(new HandiDate(getYear(), Calendar.DECEMBER, 25), new HolidayResourceItem(
				R.string.christmas_day, R.drawable.holiday_christmas_b));
		addToHolidays(new HandiDate(getYear(), Calendar.DECEMBER, 26), new HolidayResourceItem(
				R.string.boxing_day, R.drawable.holiday_christmas_b));
		return getHolidayDates();
	}

	public Hashtable<HandiDate, HolidayResourceItem> createFeastDays() {
		// Midsummer Eve is fixed at June 23 here, whereas the Finnish list derives it
		// with getMidsummerEve.
		addToFeastdays(new HandiDate(getYear(), Calendar.JUNE, 23), new HolidayResourceItem(R.string.midsummer_eve,R.drawable.holiday_fire_b));
		// December 13 is the only entry here with its own Lucia label and image.
		addToFeastdays(new HandiDate(getYear(), Calendar.DECEMBER, 13), new HolidayResourceItem(R.string.lucia,R.drawable.holiday_lucia_b));
		addToFeastdays(new HandiDate(getYear(), Calendar.DECEMBER, 24), new HolidayResourceItem(R.string.christmas_eve,R.drawable.holiday_christmas_b));
		addToFeastdays(new HandiDate(getYear(), Calendar.DECEMBER, 31), new HolidayResourceItem(R.string.newyears_eve,R.drawable.holiday_new_years_eve_b));
		addToFeastdays(new HandiDate(getYear(), Calendar.FEBRUARY, 14), new HolidayResourceItem(R.string.valentines_day,R.drawable.holiday_valentines_day_b));
		// Calls the one-argument overload, as the Swedish list does; the other countries pass a flag.
		addToFeastdays(getMothersDay(getYear()), new HolidayResourceItem(R.string.mothers_day,R.drawable.holiday_mothers_day_b));
		// Father's Day passes false to the inherited helper, while Mother's Day above uses the
		// one-argument form.
		addToFeastdays(getFathersDay(getYear(), false), new HolidayResourceItem(R.string.fathers_day,R.drawable.holiday_fathers_day_b));
		// Palm Sunday and Easter Sunday are feast days only, while the Easter-based days off are
		// in the holiday table built by createHolidays.
		addToFeastdays(getPalmSunday(getYear()), new HolidayResourceItem(R.string.palm_sunday,R.drawable.holiday_easter_b));
		addToFeastdays(getEasterSunday(getYear()), new HolidayResourceItem(R.string.easter_sunday,R.drawable.holiday_easter_b));
		return getFeastDays();
	}
}
