/*
 * Activity style for a triggered alarm, using a two-minute reminder difference in place of the
 * default.
 */
package com.melravel.handicalendar.util;

public class AlarmActivityStyle extends DefaultActivityStyle {

    public AlarmActivityStyle() {
        setTriggeredAlarm(true);
    }

    @Override
    protected int getReminderDifference() {
        // Equals 120000 milliseconds.
        return 1000 * 60 * 2; // Two minutes
    }
}
