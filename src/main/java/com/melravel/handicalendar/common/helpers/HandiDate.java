package com.melravel.handicalendar.common.helpers;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class HandiDate implements Serializable {

	/**
	 * Fixed so that serialized instances stay readable after the class changes.
	 */
	private static final long serialVersionUID = 7941795859901080282L;
	
	public static final int SECOND_IN_MS = 1000;
	public static final int MINUTE_IN_SECONDS = 60;
	public static final int HOUR_IN_MINUTES = 60;
	public static final int HOURS_IN_DAY = 24;
	
	public static final int MINUTE_IN_MS = SECOND_IN_MS * MINUTE_IN_SECONDS;
	public static final int HOUR_IN_MS = MINUTE_IN_MS * HOUR_IN_MINUTES;
	public static final int QUARTER_IN_MS = 15 * MINUTE_IN_MS;
	public static final long DAY_IN_MS = 86400000L;
	
	private static final int MORNING_ENDS_HOUR = 9;
	private static final int MIDDAY_ENDS_HOUR = 17;
	private static final int NIGHT_BEGINS_HOUR = 22;
	private static final int NIGHT_ENDS_HOUR = 6;	

	/** Same values as the Calendar day-of-week constants (Sunday == 1). */
	public static final int MONDAY    = 2;
	public static final int TUESDAY   = 3;
	public static final int WEDNESDAY = 4;
	public static final int THURSDAY  = 5;
	public static final int FRIDAY    = 6;
	public static final int SATURDAY  = 7;
	public static final int SUNDAY    = 1;

	public static final int MORNING = 2001;
	public static final int MIDDAY = 2002;
	public static final int EVENING = 2003;
	public static final int NIGHT = 2004;

	private GregorianCalendar mCalendar;
	private TimeZone mTimeZone;
	
	public HandiDate() {
		mTimeZone = TimeZone.getDefault();
		mCalendar = new GregorianCalendar(mTimeZone);
		mCalendar.setFirstDayOfWeek(HandiDate.MONDAY); // Monday first, not Sunday
	}
	
	/**
	 * Month is zero-based (0 = January). The calendar uses the default zone, and its time starts
	 * at midnight.
	 */
	public HandiDate(int year, int month, int day) {
		mTimeZone = TimeZone.getDefault();
		mCalendar = new GregorianCalendar(year, month, day);
		mCalendar.setFirstDayOfWeek(HandiDate.MONDAY); // Monday first, not Sunday
	}
	
	/**
	 * Creates HandiDate object set in the milliseconds since the epoch
	 *
	 * @param milliseconds milliseconds since the epoch
	 */
	public HandiDate(long milliseconds) {
		mTimeZone = TimeZone.getDefault();
		mCalendar = new GregorianCalendar(mTimeZone);
		mCalendar.setFirstDayOfWeek(HandiDate.MONDAY); // Monday first, not Sunday
		mCalendar.setTimeInMillis(milliseconds);
	}

	public HandiDate(long milliseconds, TimeZone timeZone) {
		mTimeZone = TimeZone.getDefault();
		mTimeZone = timeZone;
		mCalendar = new GregorianCalendar(mTimeZone);
		mCalendar.setFirstDayOfWeek(HandiDate.MONDAY); // Monday first, not Sunday
		mCalendar.setTimeInMillis(milliseconds);
	}
	
	/**
	 * <a> is today </a>
	 * @return true if date is today, otherwise false
	 */
	public boolean isToday() {
		GregorianCalendar now = new GregorianCalendar(mTimeZone);
		return (now.get(Calendar.YEAR) == mCalendar.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) == mCalendar.get(Calendar.DAY_OF_YEAR));
	}

	/**
	 * Check if the HandiDate is yesterday or not.
	 * @return true if yesterday, and false if not.
	 */
	public boolean isYesterday() {
		GregorianCalendar now = new GregorianCalendar(mTimeZone);
		// Rolls across month and year boundaries, so 1 January gives 31 December of the previous
		// year. That is why the year is compared too.
		now.add(Calendar.DAY_OF_MONTH, -1);
		return (now.get(Calendar.YEAR) == mCalendar.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) == mCalendar.get(Calendar.DAY_OF_YEAR));
	}
	/**
	 * @param milliseconds a timestamp
	 * @return true if the timestamp belongs to the current day
	 */
	public boolean isAtSameDayAs(long milliseconds) {
		GregorianCalendar now = new GregorianCalendar(mTimeZone);
		now.setTimeInMillis(milliseconds);
		return (now.get(Calendar.YEAR) == mCalendar.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) == mCalendar.get(Calendar.DAY_OF_YEAR));
	}

	/**
	 * @param handiDate a HandiDate
	 * @return true if the handiDate belongs to the current day
	 */
	public boolean isAtSameDayAs(HandiDate handiDate) {
		return(handiDate.getYear() == getYear() && handiDate.getDayOfYear() == getDayOfYear());
	}

	/**
	 * @param handiDate a HandiDate
	 * @return true if the handiDate belongs to the current month
	 */
	public boolean isAtSameMonthAs(HandiDate handiDate) {
		return(handiDate.getYear() == getYear() && handiDate.getMonth() == getMonth());
	}

	/**
	 * <a> is this week </a>
	 * @return true if the date is this week, otherwise false
	 */
	public boolean isThisWeek() {
		HandiDate startOfWeek = getCopy();
		startOfWeek.setToFirstDayOfWeek();
		HandiDate startOfThisWeek = new HandiDate(System.currentTimeMillis(), mTimeZone);
		startOfThisWeek.setToFirstDayOfWeek();
		return startOfWeek.isAtSameDayAs(startOfThisWeek);
	}
	
	/**
	 * <a> is this year </a>
	 * @return true if the date is this year, otherwise false
	 */
	public boolean isThisYear() {
		GregorianCalendar now = new GregorianCalendar(mTimeZone);
		return (now.get(Calendar.YEAR) == mCalendar.get(Calendar.YEAR));
	}
	
	/**
	 * <a> is in the past day </a>
	 * @return true if the date is before today, otherwise false
	 */
	public boolean isPastDay() {
		GregorianCalendar now = new GregorianCalendar(mTimeZone);
		// Midnight at the start of today. Any instant before it belongs to an earlier day.
		GregorianCalendar startOfNow = new GregorianCalendar(mTimeZone);
		startOfNow.clear();
		startOfNow.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
		return mCalendar.before(startOfNow);
	}
	
	/**
	 * <a> is in the future </a>
	 * @return true if the date is after today, otherwise false
	 */
	public boolean isInTheFuture() {
		// Neither before today's midnight nor today, so it is a later day.
		return !isPastDay() && !isToday();
	}
	
	/**
	 * @return int second
	 */
	public int getSecond() {
		return mCalendar.get(Calendar.SECOND);
	}
	
	/**
	 * @return int minute
	 */
	public int getMinute() {
		return mCalendar.get(Calendar.MINUTE);
	}
	
	/**
	 * @return int hour
	 */
	public int getHour() {
		return mCalendar.get(Calendar.HOUR_OF_DAY);
	}
	
	/**
	 * @return int day of month
	 */
	public int getDayOfMonth() {
		return mCalendar.get(Calendar.DAY_OF_MONTH);
	}
	
	/**
	 * @return int month, 0 for January, 11 for December
	 */
	public int getMonth() {
		return mCalendar.get(Calendar.MONTH);
	}
	
	/**
	 * @return Calendar full year, e.g. 2010
	 */
	public int getYear() {
		return mCalendar.get(Calendar.YEAR);
	}
	
	/**
	 * @return int day of year
	 */
	public int getDayOfYear() {
		return mCalendar.get(Calendar.DAY_OF_YEAR);
	}
	
	/**
	 * @return int day of week (Calendar.SUNDAY - Calendar.SATURDAY)
	 */
	public int getWeekDay() {
		return mCalendar.get(Calendar.DAY_OF_WEEK);
	}
	
	/**
	 * Normalizes the weekday to start from 0 as monday
	 *
	 * @return a value ranging from 0 (monday) to 6 (sunday)
	 */
	public int getNormalizedWeekDay() {
		// Maps Calendar's Sunday = 1 … Saturday = 7 onto Monday = 0 … Sunday = 6. The -1 stays
		// only for a value outside 1..7.
		int weekDay = -1;
		switch (mCalendar.get(Calendar.DAY_OF_WEEK)) {
		case Calendar.SUNDAY: weekDay = 6; break;
		case MONDAY: weekDay = 0; break;
		case TUESDAY: weekDay = 1; break;
		case WEDNESDAY: weekDay = 2; break;
		case THURSDAY: weekDay = 3; break;
		case FRIDAY: weekDay = 4; break;
		case SATURDAY: weekDay = 5; break;
		}
		return weekDay;
	}
	
	
	/**
	 * @return int week of year
	 */
	public int getWeekOfYear() {
		return mCalendar.get(Calendar.WEEK_OF_YEAR);
	}
	
	/**
	 * Get the internal date time object
	 * @return long representation
	 */
	public long getDateTimeInMs() {
		return mCalendar.getTimeInMillis();
	}
	
	public int getYearMonth() {
		// Month is zero-based, so March 2010 gives 201002. Later months always give larger values.
		return mCalendar.get(Calendar.YEAR)*100 + mCalendar.get(Calendar.MONTH);
	}
	
	/**
	 * Clear all values but the date components
	 */
	public void clearTime() {
		// Sets hour, minute, second and millisecond to zero, which leaves midnight of the same
		// date.
		setTime(0, 0, 0, 0);
	}
	
	/**
	 * Add an int in milliseconds
	 * @param value in milliseconds to add
	 */
	public void addMilliseconds(int value) {
		mCalendar.add(Calendar.MILLISECOND, value);		
	}
	
	/**
	 * Add an int in days
	 * @param value in days to add
	 */
	public void addDays(int value) {
		mCalendar.add(Calendar.DAY_OF_MONTH, value);
	}
	
	/**
	 * Add an int in weeks
	 * @param value in weeks to add
	 */
	public void addWeeks(int value) {
		mCalendar.add(Calendar.WEEK_OF_YEAR, value);
	}	
	
	/**
	 * Add an int in months
	 * @param value in months to add
	 */
	public void addMonth(int value) {
		mCalendar.add(Calendar.MONTH, value);
	}
	
	/**
	 * Add an int in years
	 * @param value in years to add
	 */
	public void addYears(int value) {
		mCalendar.add(Calendar.YEAR, value);
	}
	
	/**
	 * Set day of month.
	 * @param value to set
	 */
	public void setDayOfMonth(int value) {
		mCalendar.set(Calendar.DAY_OF_MONTH, value);
	}
	
	/**
	 * Set month.
	 * @param month A constant value defined in Calendar class
	 */
	public void setMonth(int month) {
		mCalendar.set(Calendar.MONTH, month);
	}
	
	public HandiDate getCopy() {
		return new HandiDate(mCalendar.getTimeInMillis(), mTimeZone);
	}
	
	public int getDaysThisMonth() {
		return mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}
	
	/**
	 * @return the time in milliseconds 
	 */
	public int getTimeInMs() {
		// Wall-clock time since midnight. For example, 13:05:30.250 gives
		// ((13*60+5)*60+30)*1000+250 = 47130250. The largest value, 86399999, fits in an int.
		return (( mCalendar.get(Calendar.HOUR_OF_DAY)* HOUR_IN_MINUTES + mCalendar.get(Calendar.MINUTE))* MINUTE_IN_SECONDS + mCalendar.get(Calendar.SECOND))* SECOND_IN_MS + mCalendar.get(Calendar.MILLISECOND);
	}

	/**
	 * @return the date without time in milliseconds
	 */
	public long getDaysInMs() {
		// Clears the time fields of a copy, leaving the start of the calendar day.
		HandiDate startOfDay = getCopy();
		startOfDay.clearTime();
		return startOfDay.getDateTimeInMs();
	}

	/**
	 * Sets all time values using milliseconds. Date will not be affected.
	 * @param timeInMillisecs milliseconds since midnight
	 */
	public void setTime(int timeInMillisecs) {
		// Splits milliseconds since midnight into fields. For example, 47130250 gives 13 h, 5 min,
		// 30 s and 250 ms. The lenient Calendar carries hours past 23 into the following day.
		final int hours = timeInMillisecs / HOUR_IN_MS;
		timeInMillisecs -= HOUR_IN_MS * hours;
		final int minutes = timeInMillisecs / MINUTE_IN_MS;
		timeInMillisecs -= MINUTE_IN_MS * minutes;
		final int seconds = timeInMillisecs / SECOND_IN_MS;
		timeInMillisecs -= SECOND_IN_MS * seconds;
		setTime( hours, minutes, seconds, timeInMillisecs);
	}
	
	public void setTime(int hours, int minutes) {
		setTime(hours, minutes, 0);
	}
	public void setTime(int hours, int minutes, int seconds) {
		setTime(hours, minutes, seconds, 0);
	}
	public void setTime(int hours, int minutes, int seconds, int ms) {
		// The fields are recomputed on the next get, so out-of-range values are normalized then.
		mCalendar.set(Calendar.HOUR_OF_DAY, hours);
		mCalendar.set(Calendar.MINUTE, minutes);
		mCalendar.set(Calendar.SECOND, seconds);
		mCalendar.set(Calendar.MILLISECOND, ms);
	}

	public boolean isEvenWeek() {
		// Week numbers follow the Monday first-day setting and the locale's minimal days in the
		// first week.
		return mCalendar.get(Calendar.WEEK_OF_YEAR)%2 == 0;
	}

	public boolean isWithinDays(HandiDate dateA, HandiDate dateB){
		// Compares dates only and is inclusive at both ends. If dateA is later than dateB, it
		// returns false.
		return ((this.getYear() > dateA.getYear() || (this.getYear() == dateA.getYear() && this.getDayOfYear() >= dateA.getDayOfYear()))
				&& (this.getYear() < dateB.getYear() || (this.getYear() == dateB.getYear() && this.getDayOfYear() <= dateB.getDayOfYear())));
	}

	public boolean isEarlierThan(HandiDate compareTo){
		return isEarlierThan(compareTo.getDateTimeInMs());
	}
	
	public boolean isEarlierThan(long compareTo) {
		return this.getDateTimeInMs() < compareTo;
	}
	
	/**
	 * Sets the date to the first day of week (Monday).
	 */
	public void setToFirstDayOfWeek() {
		// The week starts on Monday here, so a Sunday moves back six days to the Monday before it.
		// The time of day is kept.
		mCalendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);		
	}
	
	/**
	 * Formats the time using a string format
	 * @param timeFormat SimpleDateFormat pattern
	 * @return formatted string
	 */
	public String format(String timeFormat) {
		SimpleDateFormat sdf = new SimpleDateFormat(timeFormat);
		// Formats in this object's zone, so the output matches the field getters.
		sdf.setTimeZone(mTimeZone);
		return sdf.format(mCalendar.getTime());
	}

	public Date getDateObject() {
		return mCalendar.getTime();
	}

	public int getTimeAsMinutes() {
		return getMinute() + HOUR_IN_MINUTES * getHour();
	}

	/**
	 * Gets an int to represent the status of the day.
	 *
	 * @return MORNING, MIDDAY, EVENING or NIGHT
	 */
	public int getDayStatus() {
		// Inclusive hour bands: 6–9 MORNING, 10–17 MIDDAY, 18–22 EVENING, 23–5 NIGHT. Minutes are
		// ignored, so 22:59 is still EVENING.
		if (getHour() >= NIGHT_ENDS_HOUR && getHour() <= NIGHT_BEGINS_HOUR) {
			if (getHour() <= MORNING_ENDS_HOUR) {
				return MORNING;
			} else if (getHour() <= MIDDAY_ENDS_HOUR) {
				return MIDDAY;
			} else {
				return EVENING;
			}
		} else {
			return NIGHT;
		}
	}
	
	public void reSetDateTimeInMs(long milliseconds) {
		mCalendar.setTimeInMillis(milliseconds);
	}
	
	@Override
	public String toString() {
		return format("yyyy-MM-dd HH:mm:ss") + " {" +
				"isToday: " + isToday() + 
				", isThisWeek: " + isThisWeek() +
				", isPastDay: " + isPastDay() +
				", week: " + getWeekOfYear() +
				", week day: " + getWeekDay() +
				", ms: " + getDateTimeInMs() +
				"}";
	}
	
	@Override
	public boolean equals(Object object) {
		if (this == object) {
			return true;
		}

		if (!(object instanceof HandiDate)) {
			return false;
		}
		HandiDate rhs = (HandiDate) object;
		// Calendar equality also compares time zone, leniency and week settings. The same instant
		// in a different zone is therefore not equal.
		return mCalendar.equals(rhs.mCalendar);
	}

	@Override
	public int hashCode() {
		// Derived from the same Calendar as equals, so the two stay consistent.
		return mCalendar.hashCode();
	}	
}
