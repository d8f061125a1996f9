/*
 * Reminder offsets in milliseconds; for example, five minutes is 5 × 60 × 1000 = 300,000, and one
 * day is 86,400,000, which still fits in an int.
 */
package com.melravel.handicalendar.data;

public class CalendarTimeUtil {
    public static final int REMINDER_TIME_INTERVAL_NONE = 0;
    public static final int REMINDER_TIME_INTERVAL_FIVE_MINUTES = 5 * 60 * 1000;
    public static final int REMINDER_TIME_INTERVAL_FIFTEEN_MINUTES = 15 * 60 * 1000;
    public static final int REMINDER_TIME_INTERVAL_THIRTY_MINUTES = 30 * 60 * 1000;
    public static final int REMINDER_TIME_INTERVAL_ONE_HOUR = 60 * 60 * 1000;
    public static final int REMINDER_TIME_INTERVAL_TWO_HOURS = 60 * 60 * 1000 * 2;
    public static final int REMINDER_TIME_INTERVAL_ONE_DAY = 60 * 60 * 1000 * 24;
}
