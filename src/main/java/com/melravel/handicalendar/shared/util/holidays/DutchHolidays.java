/*
 * Builds the Netherlands' calendar entries for one year. createHolidays fills the inherited
 * holiday table with public holidays, and createFeastDays fills a separate inherited feast-day
 * table with other observances; each entry pairs a HandiDate key with a label and image resource.
 * Fixed dates come from the year passed to the constructor. Movable dates come from inherited
 * helpers such as getGoodFriday, getWhitMonday and getMothersDay. Each method adds all its entries
 * first and only then returns the inherited table, so the caller receives it already filled.
 */
package com.melravel.handicalendar.shared.util.holidays;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.common.helpers.HandiDate;

import java.util.Calendar;
import java.util.Hashtable;

public class DutchHolidays extends CountrySpecificHolidays {

	/**
	 * The year goes to the base class and is read back through getYear for every date built below.
	 */
	public DutchHolidays(int year) {
		super(year);
	}

	public Hashtable<HandiDate, HolidayResourceItem> createHolidays() {
		// Months are java.util.Calendar constants, which count from zero (Calendar.JANUARY is 0),
		// while the day is the ordinary day of the month.
		addToHolidays(new HandiDate(getYear(), Calendar.JANUARY, 1), new HolidayResourceItem(
				R.string.new_years_day, R.drawable.holiday_icon_new_years_day_nb));
		addToHolidays(new HandiDate(getYear(), Calendar.APRIL, 27), new HolidayResourceItem(
				R.string.dutch_kings_birthday, R.drawable.holiday_icon_dutch_flag));
		addToHolidays(new HandiDate(getYear(), Calendar.MAY, 5), new HolidayResourceItem(
				R.string.dutch_liberation_day, R.drawable.holiday_icon_dutch_flag));
		// Movable dates come from inherited helpers given the same year, so they shift from year
		// to year while the fixed dates above do not.
		addToHolidays(getGoodFriday(getYear()), new HolidayResourceItem(
				R.string.good_friday,
				R.drawable.holiday_good_friday_b));
		addToHolidays(getEasterMonday(getYear()), new HolidayResourceItem(
				R.string.easter_monday,
				R.drawable.holiday_easter_b));
		addToHolidays(getAscensionDay(getYear()), new HolidayResourceItem(
				R.string.ascension_day,
				R.drawable.holiday_ascension_day_b));
		addToHolidays(getWhitSunday(getYear()), new HolidayResourceItem(
				R.string.whit_sunday,
				R.drawable.holiday_whit_b));
		addToHolidays(getWhitMonday(getYear()), new HolidayResourceItem(
				R.string.whit_monday,
				R.drawable.holiday_whit_b));
		addToHolidays(new HandiDate(getYear(), Calendar.DECEMBER, 25), new HolidayResourceItem(
				R.string.christmas_day,
				R.drawable.holiday_christmas_b));
		addToHolidays(new HandiDate(getYear(), Calendar.DECEMBER, 26), new HolidayResourceItem(
				R.string.boxing_day,
				R.drawable.holiday_christmas_b));
		return getHolidayDates();
	}

	/**
	 * Feast days go into their own inherited table, and this method returns that table rather than
	 * the holiday one.
	 */
	public Hashtable<HandiDate, HolidayResourceItem> createFeastDays() {
		addToFeastdays(new HandiDate(getYear(), Calendar.JANUARY, 6), new HolidayResourceItem(
				R.string.twelfth_day,
				R.drawable.holiday_twelfth_day_b));
		addToFeastdays(new HandiDate(getYear(), Calendar.FEBRUARY, 14), new HolidayResourceItem(
				R.string.valentines_day,
				R.drawable.holiday_valentines_day_b));
		addToFeastdays(getPalmSunday(getYear()), new HolidayResourceItem(
				R.string.palm_sunday,
				R.drawable.holiday_easter_b));
		addToFeastdays(getMaundyThursday(getYear()), new HolidayResourceItem(
				R.string.maundy_thursday,
				R.drawable.holiday_maundy_thursday_b));
		addToFeastdays(getEasterSunday(getYear()), new HolidayResourceItem(
				R.string.easter_sunday,
				R.drawable.holiday_easter_b));
		addToFeastdays(new HandiDate(getYear(), Calendar.MAY, 1), new HolidayResourceItem(
				R.string.labour_day,
				R.drawable.holiday_labour_day_b));
		addToFeastdays(new HandiDate(getYear(), Calendar.MAY, 4), new HolidayResourceItem(
				R.string.dutch_rememberance_day,
				R.drawable.holiday_icon_remembrance_day));
		// The inherited parent-day helpers get different boolean arguments here: false for
		// Mother's Day and true for Father's Day. Other country lists pass other combinations, so
		// the flag is chosen per country.
		addToFeastdays(getMothersDay(getYear(), false), new HolidayResourceItem(
				R.string.mothers_day,
				R.drawable.holiday_mothers_day_b));
		addToFeastdays(getFathersDay(getYear(), true), new HolidayResourceItem(
				R.string.fathers_day,
				R.drawable.holiday_fathers_day_b));
		addToFeastdays(new HandiDate(getYear(), Calendar.OCTOBER, 4), new HolidayResourceItem(
				R.string.world_animal_day,
				R.drawable.holiday_animals));
		addToFeastdays(getAllSaintsDay(getYear()), new HolidayResourceItem(
				R.string.all_saints_day,
				R.drawable.holiday_all_saints_day_b));
		addToFeastdays(new HandiDate(getYear(), Calendar.NOVEMBER, 11), new HolidayResourceItem(
				R.string.st_martin_day,
				R.drawable.holiday_mortensaften_b));
		// December 5 uses its own St Nicholas image, unlike the shared Christmas image used for
		// December 24 below.
		addToFeastdays(new HandiDate(getYear(), Calendar.DECEMBER, 5), new HolidayResourceItem(
				R.string.st_nicolas_day,
				R.drawable.holiday_st_nicolas));
		addToFeastdays(new HandiDate(getYear(), Calendar.DECEMBER, 24), new HolidayResourceItem(
				R.string.christmas_eve,
				R.drawable.holiday_christmas_b));
		addToFeastdays(new HandiDate(getYear(), Calendar.DECEMBER, 31), new HolidayResourceItem(
				R.string.newyears_eve,
				R.drawable.holiday_new_years_eve_b));
		return getFeastDays();
	}
}
