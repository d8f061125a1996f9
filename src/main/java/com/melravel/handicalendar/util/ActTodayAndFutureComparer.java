package com.melravel.handicalendar.util;

import com.melravel.handicalendar.calendarbase.model.ActivityInstance;

import java.util.Comparator;

public class ActTodayAndFutureComparer implements Comparator<ActivityInstance> {

    public int compare(ActivityInstance act1, ActivityInstance act2) {
        if (act1 == act2 || act1.equals(act2)) {
            return 0;
        }
        // Full-day activities go after timed ones and tie with each other, before any time is
        // compared.
        if (act1.isFullDay() || act2.isFullDay()) {
            // all_day activities should always come after activities with times
            // of the day
            if (act1.isFullDay() && !act2.isFullDay()) {
                return 1;
            }
            if (!act1.isFullDay() && act2.isFullDay()) {
                return -1;
            }
            //TODO, what to do with finished all day events witch is marked as 'started' but not 'signed off'?
            //should they be first in today column since they were included in today activities or last in after-finished
            // column
            return 0;
        }
        final long now = System.currentTimeMillis();
        // Key is the start while the activity has not started, otherwise its end.
        final long time1 = act1.getStartTime() > now ? act1.getInstanceStartDate() : act1
                .getInstanceEndDate();
        final long time2 = act2.getStartTime() > now ? act2.getInstanceStartDate() : act2
                .getInstanceEndDate();
        if (time1 == time2) {
            // Equal keys fall back to the earlier instance end date first.
            return act1.getInstanceEndDate() == act2.getInstanceEndDate() ? 0
                    : act1.getInstanceEndDate() < act2.getInstanceEndDate() ? -1 : 1;
        }
        return time1 < time2 ? -1 : 1;
    }
}
