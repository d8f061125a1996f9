/*
 * Asks ActivityDao for the activity instances that conflict with a new activity, keeps them, and
 * logs their count and the time taken. calculateActivityConflicts must run before
 * getNumberOfElements or getConflictingItems, because the list field stays null until then.
 */
package com.melravel.handicalendar.data;

import android.content.Context;

import com.melravel.handicalendar.calendarbase.dao.ActivityDao;
import com.melravel.handicalendar.calendarbase.model.ActivityInstance;
import com.melravel.handicalendar.calendarbase.model.WhaleActivity;
import com.melravel.handicalendar.shared.util.HLog;

import java.util.List;

public class ConflictingActivitiesResolver {
    
    private List<ActivityInstance> mConflictingItems;

    public ConflictingActivitiesResolver(Context context) {
    }
    
    public void calculateActivityConflicts(WhaleActivity newActivity) {
        long t1 = System.currentTimeMillis();

        mConflictingItems = ActivityDao.getConflictingActivityInstances(newActivity);
        
        logConflictingActivities();
        
        long t2 = System.currentTimeMillis();
        
        // The logged figure is wall-clock milliseconds covering both the DAO query and the count
        // logging.
        HLog.d("Time to resolve conflicts: " + (t2-t1));
    }
    
    public int getNumberOfElements() {
        return mConflictingItems.size();
    }
    
    public List<ActivityInstance> getConflictingItems() {
        return mConflictingItems;
    }
    
    private void logConflictingActivities() {
        // Nothing is logged when no conflicts are found.
        if (!mConflictingItems.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            sb.append(mConflictingItems.size());
            sb.append(" conflicting activity/activities found.");
            HLog.l(sb.toString());
        }
    }
}
