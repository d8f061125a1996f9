/*
 * Builds the English calendar entries for one year. createHolidays puts public and bank holidays
 * into the inherited holiday table, and createFeastDays puts other observances into the feast-day
 * table. Fixed dates, Easter-based dates and parent days come from the year and from inherited
 * helpers. The three bank-holiday Mondays come from private helpers that step a GregorianCalendar
 * one day at a time until it lands on a Monday. Some keys are built from GregorianCalendar
 * milliseconds and others from HandiDate's year, month and day constructor.
 */
package com.melravel.handicalendar.shared.util.holidays;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.common.helpers.HandiDate;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;

public class EnglishHolidays extends CountrySpecificHolidays {
	
	public EnglishHolidays(int year) {
		super(year);
	}

	public Hashtable<HandiDate, HolidayResourceItem> createHolidays() {
		// Built from GregorianCalendar at local midnight in the default time zone.
		addToHolidays(new HandiDate(new GregorianCalendar(getYear(), Calendar.JANUARY, 1).getTimeInMillis()), 
				new HolidayResourceItem(R.string.new_years_day, R.drawable.holiday_new_years_day_b_en));
		addToHolidays(getGoodFriday(getYear()), 
				new HolidayResourceItem(R.string.good_friday, R.drawable.holiday_easter_b));
		addToHolidays(getEasterMonday(getYear()), 
				new HolidayResourceItem(R.string.easter_monday, R.drawable.holiday_easter_b));
		// The three bank holidays are computed in this class rather than inherited. Each helper
		// turns its calendar into a HandiDate through getTimeInMillis.
		addToHolidays(getEarlyMayBankHoliday(getYear()), 
				new HolidayResourceItem(R.string.early_may_holiday, R.drawable.holiday_holidays_b));
		addToHolidays(getSpringBankHoliday(getYear()), 
				new HolidayResourceItem(R.string.spring_holiday, R.drawable.holiday_holidays_b));
		addToHolidays(getAugustBankHoliday(getYear()), 
				new HolidayResourceItem(R.string.summer_holiday, R.drawable.holiday_holidays_b));
		addToHolidays(new HandiDate(new GregorianCalendar(getYear(), Calendar.DECEMBER, 25).getTimeInMillis()), 
				new HolidayResourceItem(R.string.christmas_day, R.drawable.holiday_christmas_b));
		addToHolidays(new HandiDate(new GregorianCalendar(getYear(), Calendar.DECEMBER, 26).getTimeInMillis()), 
				new HolidayResourceItem(R.string.boxing_day, R.drawable.holiday_christmas_b));
		return getHolidayDates();
	}
	
	public Hashtable<HandiDate, HolidayResourceItem> createFeastDays() {
		// From here on, most fixed feast days use HandiDate's year, month and day constructor, and
		// only All Saints' Day goes through GregorianCalendar.
		addToFeastdays(new HandiDate(getYear(), Calendar.JANUARY, 5), new HolidayResourceItem(R.string.twelf_night,R.drawable.holiday_icon_twelfth_night));
		addToFeastdays(new HandiDate(getYear(), Calendar.FEBRUARY, 14), new HolidayResourceItem(R.string.valentines_day,R.drawable.holiday_valentines_day_b));
		addToFeastdays(new HandiDate(getYear(), Calendar.MARCH, 1), new HolidayResourceItem(R.string.st_davids_day,R.drawable.holiday_icon_st_davids_day));
		addToFeastdays(new HandiDate(getYear(), Calendar.MARCH, 17), new HolidayResourceItem(R.string.st_patricks_day,R.drawable.holiday_icon_st_patricks_day));
		addToFeastdays(new HandiDate(getYear(), Calendar.APRIL, 23), new HolidayResourceItem(R.string.st_georges_day,R.drawable.holiday_icon_st_george_day));
		addToFeastdays(getMaundyThursday(getYear()), new HolidayResourceItem(R.string.maundy_thursday,R.drawable.holiday_maundy_thursday_b));
		addToFeastdays(getEasterSunday(getYear()), new HolidayResourceItem(R.string.easter_sunday,R.drawable.holiday_easter_b));
		// Mother's Day passes true here, whereas the Dutch and Finnish lists pass false, so the
		// flag for the inherited helper is chosen per country.
		addToFeastdays(getMothersDay(getYear(), true), new HolidayResourceItem(R.string.mothers_day,R.drawable.holiday_mothers_day_b));
		addToFeastdays(getFathersDay(getYear(), true), new HolidayResourceItem(R.string.fathers_day,R.drawable.holiday_fathers_day_b));
		addToFeastdays(new HandiDate(new GregorianCalendar(getYear(), Calendar.NOVEMBER, 1).getTimeInMillis()), new HolidayResourceItem(R.string.all_saints_day,R.drawable.holiday_all_saints_day_b));
		addToFeastdays(new HandiDate(getYear(), Calendar.NOVEMBER, 5), new HolidayResourceItem(R.string.bonfire_night,R.drawable.holiday_fire_b));
		addToFeastdays(new HandiDate(getYear(), Calendar.NOVEMBER, 11), new HolidayResourceItem(R.string.remembrance_day,R.drawable.holiday_icon_remembrance_day));
		addToFeastdays(new HandiDate(getYear(), Calendar.NOVEMBER, 30), new HolidayResourceItem(R.string.st_andrews_day,R.drawable.holiday_icon_st_davids_day));
		addToFeastdays(new HandiDate(getYear(), Calendar.DECEMBER, 31), new HolidayResourceItem(R.string.newyears_eve,R.drawable.holiday_new_years_eve_b));
		return getFeastDays();
	}
	
	private HandiDate getEarlyMayBankHoliday(int year) {
		// Walks forward from May 1 to the first Monday in May, so the loop runs at most six times.
		// For 2021, May 1 is a Saturday: one step reaches Sunday May 2, and the next stops on
		// Monday May 3.
		Calendar cal=new GregorianCalendar(year, Calendar.MAY, 1);
		while (cal.get(Calendar.DAY_OF_WEEK)!=Calendar.MONDAY) {
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}
		return new HandiDate(cal.getTimeInMillis());
	}
	
	private HandiDate getSpringBankHoliday(int year) {
		// Walks backward from May 31 to the last Monday in May. For 2022, May 31 is a Tuesday, so
		// one step gives Monday May 30. For 2021, May 31 is already a Monday and the loop does not
		// run.
		Calendar cal=new GregorianCalendar(year, Calendar.MAY, 31);
		while (cal.get(Calendar.DAY_OF_WEEK)!=Calendar.MONDAY) {
			cal.add(Calendar.DAY_OF_MONTH, -1);
		}
		return new HandiDate(cal.getTimeInMillis());
	}
	
	/**
	 * Last Monday of August, using the same backward walk from August 31.
	 */
	private HandiDate getAugustBankHoliday(int year) {
		// For 2021, August 31 is a Tuesday, so one backward step gives Monday August 30. The loop
		// never needs more than six steps.
		Calendar cal=new GregorianCalendar(year, Calendar.AUGUST, 31);
		while (cal.get(Calendar.DAY_OF_WEEK)!=Calendar.MONDAY) {
			cal.add(Calendar.DAY_OF_MONTH, -1);
		}
		return new HandiDate(cal.getTimeInMillis());
	}
}
