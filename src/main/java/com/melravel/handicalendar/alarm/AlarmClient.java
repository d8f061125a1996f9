/*
 * Lets a client report its next alarm time after a given moment and be told when an alarm fires.
 */
package com.melravel.handicalendar.alarm;

public interface AlarmClient {

    public long getNextAlarm(long now);

    public void onAlarm(long scheduledTime);

}
