/*
 * Builds Germany's calendar entries for one year. createHolidays fills the inherited holiday table
 * with public holidays, and createFeastDays fills the feast-day table with other observances.
 * Fixed dates are built either from HandiDate's year, month and day constructor or from
 * GregorianCalendar milliseconds. Easter-based dates and parent days come from inherited helpers.
 * Each method adds its entries and then returns the matching inherited table.
 */
package com.melravel.handicalendar.shared.util.holidays;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.common.helpers.HandiDate;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;

public class GermanHolidays extends CountrySpecificHolidays {

	public GermanHolidays(int year) {
		super(year);
	}

	public Hashtable<HandiDate, HolidayResourceItem> createHolidays() {
		addToHolidays(new HandiDate(getYear(), Calendar.JANUARY, 1), new HolidayResourceItem(
				R.string.new_years_day, R.drawable.holiday_icon_new_years_day_de));
		addToHolidays(getGoodFriday(getYear()), new HolidayResourceItem(
				R.string.good_friday, R.drawable.holiday_easter_b));
		addToHolidays(getEasterMonday(getYear()), new HolidayResourceItem(
				R.string.easter_monday, R.drawable.holiday_easter_b));
		// Ascension Day and Whit Sunday are public holidays here, while Whit Monday goes into the
		// feast-day table further down.
		addToHolidays(getAscensionDay(getYear()), new HolidayResourceItem(
				R.string.ascension_day, R.drawable.holiday_ascension_day_b));
		addToHolidays(getWhitSunday(getYear()), new HolidayResourceItem(
				R.string.whit_sunday, R.drawable.holiday_whit_b));
		// Christmas and Boxing Day are built from GregorianCalendar milliseconds, whereas New
		// Year's Day uses the year, month and day constructor. Both forms produce HandiDate keys
		// for the same table.
		addToHolidays(new HandiDate(new GregorianCalendar(getYear(), Calendar.DECEMBER, 25)
				.getTimeInMillis()), new HolidayResourceItem(
				R.string.christmas_day, R.drawable.holiday_christmas_b));
		addToHolidays(new HandiDate(new GregorianCalendar(getYear(), Calendar.DECEMBER, 26)
				.getTimeInMillis()), new HolidayResourceItem(
				R.string.boxing_day, R.drawable.holiday_christmas_b));
		return getHolidayDates();
	}

	public Hashtable<HandiDate, HolidayResourceItem> createFeastDays() {
		// January 5. The Dutch list puts twelfth day on January 6.
		addToFeastdays(new HandiDate(getYear(), Calendar.JANUARY, 5), new HolidayResourceItem(
				R.string.holy_three_kings,
				R.drawable.holiday_icon_holy_three_kings));
		addToFeastdays(new HandiDate(getYear(), Calendar.FEBRUARY, 14), new HolidayResourceItem(
				R.string.valentines_day, R.drawable.holiday_valentines_day_b));
		addToFeastdays(new HandiDate(getYear(), Calendar.MARCH, 1), new HolidayResourceItem(
				R.string.st_davids_day, R.drawable.holiday_icon_st_davids_day));
		addToFeastdays(new HandiDate(getYear(), Calendar.MARCH, 17), new HolidayResourceItem(
				R.string.st_patricks_day, R.drawable.holiday_icon_st_patricks_day));
		// Both parent days pass true to the inherited helpers, matching the English list rather
		// than the Dutch or Finnish ones.
		addToFeastdays(getMothersDay(getYear(), true), new HolidayResourceItem(
				R.string.mothers_day, R.drawable.holiday_mothers_day_b));
		addToFeastdays(getMaundyThursday(getYear()), new HolidayResourceItem(
				R.string.maundy_thursday, R.drawable.holiday_maundy_thursday_b));
		addToFeastdays(getEasterSunday(getYear()), new HolidayResourceItem(
				R.string.easter_sunday, R.drawable.holiday_easter_b));
		addToFeastdays(new HandiDate(getYear(), Calendar.APRIL, 23), new HolidayResourceItem(
				R.string.st_georges_day, R.drawable.holiday_icon_st_george_day));
		addToFeastdays(new HandiDate(getYear(), Calendar.MAY, 1), new HolidayResourceItem(
				R.string.labour_day, R.drawable.holiday_labour_day_b));
		// Whit Monday is listed as a feast day here, though the Dutch and Norwegian lists treat it
		// as a public holiday.
		addToFeastdays(getWhitMonday(getYear()), new HolidayResourceItem(
				R.string.whit_monday, R.drawable.holiday_whit_b));
		addToFeastdays(getFathersDay(getYear(), true),
				new HolidayResourceItem(R.string.fathers_day,
						R.drawable.holiday_fathers_day_b));
		// All Saints' Day is fixed at November 1 through GregorianCalendar here, instead of the
		// inherited getAllSaintsDay helper that the Dutch, Finnish and Norwegian lists call.
		addToFeastdays(new HandiDate(new GregorianCalendar(getYear(), Calendar.NOVEMBER, 1)
				.getTimeInMillis()), new HolidayResourceItem(
				R.string.all_saints_day, R.drawable.holiday_all_saints_day_b));
		addToFeastdays(new HandiDate(getYear(), Calendar.NOVEMBER, 5),
				new HolidayResourceItem(R.string.bonfire_night,
						R.drawable.holiday_fire_b));
		addToFeastdays(new HandiDate(getYear(), Calendar.NOVEMBER, 11),
				new HolidayResourceItem(R.string.remembrance_day,
						R.drawable.holiday_icon_remembrance_day));
		addToFeastdays(new HandiDate(getYear(), Calendar.NOVEMBER, 30),
				new HolidayResourceItem(R.string.st_andrews_day,
						R.drawable.holiday_icon_st_davids_day));
		addToFeastdays(new HandiDate(getYear(), Calendar.DECEMBER, 31),
				new HolidayResourceItem(R.string.newyears_eve,
						R.drawable.holiday_new_years_eve_b));
		return getFeastDays();
	}
}
