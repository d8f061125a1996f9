/*
 * Edits a group of stored WhaleActivity records that make up one series. Records can be split,
 * have their start or end moved, or be flagged as deleted. The constructor finds the earliest
 * start and the latest end. Operations change the list given to the constructor directly, so
 * records added here appear in the caller's list. Every new or changed record is also appended to
 * mUpdatedActivities, which the caller reads through getUpdatedActivitiesInSeries to persist the
 * changes.
 */
package com.melravel.handicalendar.calendarbase.model;

import com.melravel.handicalendar.common.helpers.HandiDate;

import java.util.ArrayList;
import java.util.List;

public class ActivitySeries {
    
    /**
     * The caller's list, used without copying.
     */
    private List<WhaleActivity> mActivities;
    /**
     * Starts at MAX_VALUE so the first min() takes it; mSeriesEnd starts at 0. An empty list
     * leaves both as they are.
     */
    private long mSeriesStart = Long.MAX_VALUE;
    private long mSeriesEnd;
    /**
     * Builds up across calls and is never cleared.
     */
    private List<WhaleActivity> mUpdatedActivities;

    public ActivitySeries(List<WhaleActivity> activities) {
        mActivities = activities;
        mUpdatedActivities = new ArrayList<WhaleActivity>();
        for (WhaleActivity activity : activities) {
            mSeriesStart = Math.min(activity.getStartTime(), mSeriesStart);
            mSeriesEnd = Math.max(activity.getEndTime(), mSeriesEnd);
        }
    }

    public List<WhaleActivity> getUpdatedActivitiesInSeries() {
        return mUpdatedActivities;
    }
    
    /**
     * Splits the record into up to three: a past copy ending at the last occurrence before the
     * edited date, a future copy starting at the next occurrence, and the original reshaped into
     * just the edited instance. The split points use the original instance date, not the date the
     * user moved it to.
     */
    public void updateOnlyThisInstance(ActivityInstance activity) {
        WhaleActivity originalActivity = getWhaleActivity(activity);
        long editedInstanceDate = activity.getOriginalInstanceDate();
        createWhaleActivityForPreviousActivities(editedInstanceDate, originalActivity);
        ActivityInstance nextInstance = originalActivity.getOccurrenceAfter(editedInstanceDate);
        if (nextInstance != null) {
            // new series - to have after our edited instance
            WhaleActivity futureActivity = new WhaleActivity(originalActivity);
            futureActivity.setStartTime(nextInstance.getInstanceStartDate());
            futureActivity.setId("note_saved");
            mActivities.add(futureActivity);
            mUpdatedActivities.add(futureActivity);
        }
        // original activity
        originalActivity.updateValues(activity);
        // Dates are set after updateValues, so the edited instance's start and end take effect.
        originalActivity.setStartTime(activity.getInstanceStartDate());
        originalActivity.setEndTime(activity.getInstanceEndDate());
        mUpdatedActivities.add(originalActivity);
    }
    
    /**
     * After the past part is split off, the record with the edited id takes the new values and
     * start but keeps its end. Other records that are not deleted and start after the activity's
     * series start take the new values and time of day.
     */
    public void updateThisInstanceAndFuture(ActivityInstance activity) {
        WhaleActivity editedActivity = getWhaleActivity(activity);
        long editedInstanceDate = activity.getOriginalInstanceDate();
        createWhaleActivityForPreviousActivities(editedInstanceDate, editedActivity);
        for (WhaleActivity whaleActivity : mActivities) {
            if (whaleActivity.getId().equals(activity.getId())) {
                whaleActivity.updateValuesExceptDatesAndId(activity);
                whaleActivity.setStartTime(activity.getInstanceStartDate());
                mUpdatedActivities.add(whaleActivity);
            } else if (whaleActivity.getStartTime() > activity.getStartTime() && !whaleActivity.isDeleted()) {
                whaleActivity.updateValuesExceptDatesAndId(activity);
                HandiDate activityDate = new HandiDate(activity.getInstanceStartDate());
                // Only the time of day is copied, so these records keep their own dates.
                whaleActivity.setTimeOfDay(activityDate.getTimeInMs());
                mUpdatedActivities.add(whaleActivity);
            }
        }
    }
    
    /**
     * Keeps only the record with the edited id, stretched over the whole series, and flags every
     * other record as deleted. For example, with records 100–200 and 300–400 and a match on the
     * second, the second becomes 100–400 and the first is deleted.
     */
    public void updateAllInstancesInSeries(ActivityInstance activity) {
        for (WhaleActivity whaleActivity : mActivities) {
            if (whaleActivity.getId().equals(activity.getId())) {
                whaleActivity.updateValues(activity);
                whaleActivity.setStartTime(mSeriesStart);
                whaleActivity.setEndTime(mSeriesEnd);
                mUpdatedActivities.add(whaleActivity);
            } else {
                whaleActivity.setDeleted(true);
                mUpdatedActivities.add(whaleActivity);
            }
        }
    }

    public void deleteBetween(long fromDate, long toDate) {
        // Iterates over a copy because createWhaleActivityForPreviousActivities appends to
        // mActivities during the loop.
        for (WhaleActivity whaleActivity : new ArrayList<WhaleActivity>(mActivities)) {
            // The record spans both sides of the range. For example, a record 0–100 with range
            // 40–60 gets a past copy ending before 40, and the original moves to the first
            // occurrence after 60.
            if (whaleActivity.getStartTime() < fromDate && whaleActivity.getEndTime() > toDate) {
                // create new WA for previous activities
                // save rest of WA with new startdate
                createWhaleActivityForPreviousActivities(fromDate, whaleActivity);
                ActivityInstance firstInstanceAfter = whaleActivity.getOccurrenceAfter(toDate);
                if (null != firstInstanceAfter) {
                    whaleActivity.setStartTime(firstInstanceAfter.getInstanceStartDate());
                    mUpdatedActivities.add(whaleActivity);
                }
            } else if (whaleActivity.getStartTime() < fromDate) {
                // save with new enddate
                ActivityInstance lastInstanceBefore = whaleActivity.getOccurceBefore(fromDate);
                if (null != lastInstanceBefore) {
                    whaleActivity.setEndTime(lastInstanceBefore.getInstanceEndDate());
                    mUpdatedActivities.add(whaleActivity);
                }
            } else if (whaleActivity.getEndTime() > toDate) {
                // shift start date
                ActivityInstance firstInstanceAfter = whaleActivity.getOccurrenceAfter(toDate);
                // This record starts at or after fromDate and runs past toDate. With no later
                // occurrence it is left unchanged.
                if (null != firstInstanceAfter) {
                    whaleActivity.setStartTime(firstInstanceAfter.getInstanceStartDate());
                    mUpdatedActivities.add(whaleActivity);
                }
            } else {
                // completely within the range, delete it
                whaleActivity.setDeleted(true);
                mUpdatedActivities.add(whaleActivity);
            }
        }
    }

    /**
     * Adds a copy that ends at the last occurrence before the given date, and nothing if there is
     * none. The record passed in is not changed here.
     */
    private void createWhaleActivityForPreviousActivities(long editedInstanceDate,
            WhaleActivity originalActivity) {
        ActivityInstance lastInstanceBeforeEdited = originalActivity
                .getOccurceBefore(editedInstanceDate);
        if (null != lastInstanceBeforeEdited) {
            // series with everything before
            WhaleActivity pastActivity = new WhaleActivity(originalActivity);
            pastActivity.setEndTime(lastInstanceBeforeEdited.getInstanceEndDate());
            pastActivity.setId("note_saved");
            mActivities.add(pastActivity);
            mUpdatedActivities.add(pastActivity);
        }
    }

    /**
     * Returns the first record whose id matches, or null.
     */
    private WhaleActivity getWhaleActivity(ActivityInstance activity) {
        for (WhaleActivity whaleActivity : mActivities) {
            if (whaleActivity.getId().equals(activity.getId())) {
                return whaleActivity;
            }
        }
        return null;
    }

}
