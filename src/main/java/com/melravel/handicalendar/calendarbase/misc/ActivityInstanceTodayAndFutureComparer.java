/*
 * Orders activity instances so that timed instances come before all full-day ones, and full-day
 * instances compare equal to each other. Each timed instance sorts by its start time if the start
 * is still in the future, and by its end time otherwise. The clock is read on every comparison, so
 * keys can shift while a long sort is running.
 */
package com.melravel.handicalendar.calendarbase.misc;

import com.melravel.handicalendar.calendarbase.model.ActivityInstance;

import java.util.Comparator;

public class ActivityInstanceTodayAndFutureComparer implements Comparator<ActivityInstance> {
    @Override
    public int compare(ActivityInstance instance1, ActivityInstance instance2) {
        if (instance1 == instance2 || instance1.equals(instance2)) {
            return 0;
        }
        if (!instance1.isFullDay() && !instance2.isFullDay()) {
            long now = System.currentTimeMillis();
            // With now=1000, an instance running 1500–2000 gets key 1500, while one running
            // 500–1200 is already under way and gets key 1200, so the ongoing one sorts first.
            long time1 = (instance1.getInstanceStartDate() > now) ? instance1.getInstanceStartDate() : instance1.getInstanceEndDate();
            long time2 = (instance2.getInstanceStartDate() > now) ? instance2.getInstanceStartDate() : instance2.getInstanceEndDate();
            if (time1 == time2) {
                return 0;
            } else if (time1 < time2) {
                return -1;
            } else {
                return 1;
            }
        } else if (instance1.isFullDay() && !instance2.isFullDay()) {
            return 1;
        } else if (!instance1.isFullDay() && instance2.isFullDay()) {
            return -1;
        } else {
            return 0;
        }
    }
}
