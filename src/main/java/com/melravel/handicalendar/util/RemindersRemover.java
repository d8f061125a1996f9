/*
 * Drops a one-off activity's reminders whose fire time, start minus reminder offset, is already
 * past, and returns how many; recurring activities stay unchanged and yield 0.
 */
package com.melravel.handicalendar.util;

import com.melravel.handicalendar.calendarbase.model.ActivityBase;
import com.melravel.handicalendar.calendarbase.model.ActivityInstance;

public class RemindersRemover {

    public static int removePassedReminders(final ActivityBase activity) {
        int nbrRemindersToRemove = 0;
        if (!activity.isRecurring()) {
            final long activityInstanceStartDate = getActivityInstanceStartDate(activity);
            // Only the last reminder is tested each pass, stopping at the first still ahead.
            // Example: start 10:00, now 9:30; a 60 min reminder fires 9:00 and is removed, a 15
            // min one fires 9:45 and ends the loop.
            while (activity.getRemindersBefore().hasReminders() &&
                    activityInstanceStartDate - activity.getRemindersBefore().getLastReminder() <
                            System.currentTimeMillis()) {
                activity.getRemindersBefore().removeLastReminder();
                nbrRemindersToRemove++;
            }
        }
        return nbrRemindersToRemove;
    }

    private static long getActivityInstanceStartDate(final ActivityBase activity) {
        if (activity instanceof ActivityInstance) {
            return ((ActivityInstance) activity).getInstanceStartDate();
        } else {
            return activity.getStartDate().getDateTimeInMs();
        }
    }
}
