package com.melravel.handicalendar.util;

import com.melravel.handicalendar.calendarbase.model.ActivityInstance;

import java.util.Comparator;

public class ActPastDayComparer implements Comparator<ActivityInstance> {

    public int compare(ActivityInstance act1, ActivityInstance act2) {
        // Identical or equal instances tie before any time is read.
        if (act1 == act2 || act1.equals(act2)) {
            return 0;
        }
        final long now = System.currentTimeMillis();
        // Key is the end time while the activity has not ended, otherwise its start time. Example:
        // ended at 09:00 after starting at 08:00 gives 08:00.
        final long time1 = act1.getInstanceEndDate() > now ? act1.getInstanceEndDate() : act1
                .getInstanceStartDate();
        final long time2 = act2.getInstanceEndDate() > now ? act2.getInstanceEndDate() : act2
                .getInstanceStartDate();
        // Ongoing and future activities come after finished ones. Among ongoing ones, the one
        // ending earliest comes first.
        if (time1 > now && time2 > now) {
            // return earliest ending activity since it is closer to
            // "now" time
            return time1 < time2 ? -1 : time1 > time2 ? 1 : 0;
        }

        // activities that have not ended should always come last, followed by
        // finished activities
        if (time1 > now) {
            return 1;
        }
        if (time2 > now) {
            return -1;
        }

        // Handle all_day cases
        if (act1.isFullDay() || act2.isFullDay()) {
            // all_day activities should always come after activities with times
            // of the day.
            if (act1.isFullDay() && !act2.isFullDay()) {
                return 1;
            }
            if (!act1.isFullDay() && act2.isFullDay()) {
                return -1;
            }
            // both act_1 and act_2 are all_day activities. 
            return 0;
        }
        if (time1 == time2) {
            return 0;
        }
        return time1 < time2 ? -1 : 1;
    }
}
