/*
 * One-off activity with a single instance at its start time. Each query tests that one instance
 * against the given bounds and against hasActivityOnDay, which also applies the activity's per-day
 * hiding.
 */
package com.melravel.handicalendar.calendarbase.model.rule;

import com.melravel.handicalendar.calendarbase.model.ActivityInstance;
import com.melravel.handicalendar.calendarbase.model.WhaleActivity;
import com.melravel.handicalendar.common.helpers.HandiDate;

import java.util.ArrayList;
import java.util.List;

public class SingleRule implements ActivityRule {
	private static final long serialVersionUID = 542788938926378453L;
	private final WhaleActivity mActivity;

	public SingleRule(WhaleActivity activity) {
		this.mActivity = activity;
	}

	@Override
	public ActivityInstance getOccurrenceAfter(long afterTimeMs) {
		final HandiDate startDate = new HandiDate(mActivity.getStartTime());
		// Strictly before, so an afterTimeMs equal to the start time gives null.
		if (afterTimeMs < mActivity.getStartTime()
				&& hasActivityOnDay(startDate)) {
			return mActivity.getInstance(startDate.getDateTimeInMs());
		}
		return null;
	}

	@Override
	public ActivityInstance getOccurceBefore(long beforeTimeMs) {
		final HandiDate startDate = new HandiDate(mActivity.getStartTime());
		// Strictly before, so a beforeTimeMs equal to the start time gives null.
		if (mActivity.getStartTime() < beforeTimeMs
				&& hasActivityOnDay(startDate)) {
			return mActivity.getInstance(mActivity.getStartTime());
		}
		return null;
	}

	@Override
	public boolean hasActivityOnDay(HandiDate day) {
		// A timed activity counts on both its start day and its end day, so one that crosses
		// midnight shows on both; a full-day activity counts only on its start day.
		boolean isOnStartOrEndDate = !mActivity.isFullDay()
				&& (day.isAtSameDayAs(mActivity.getStartDate()) 
						|| day.isAtSameDayAs(mActivity.getEndDate()));
		boolean isOnFullDayStartDate = mActivity.isFullDay()
				&& day.isAtSameDayAs(mActivity.getStartDate()); 
		return !mActivity.hideForThisDay(day) && (isOnStartOrEndDate || isOnFullDayStartDate);
	}

	@Override
	public String toString() {
		return "SingleRule";
	}
	
	private static boolean isInDateRange(ActivityInstance activityInstance,
			HandiDate startDate, HandiDate endDate) {
		// Overlap test with inclusive ends: an instance ending exactly at the window's start is
		// still included.
		return activityInstance.getInstanceStartDate() <= endDate
				.getDateTimeInMs()
				&& activityInstance.getInstanceEndDate() >= startDate
						.getDateTimeInMs();
	}

	@Override
	public List<ActivityInstance> getActivityInstances(HandiDate start,
			HandiDate end) {
		List<ActivityInstance> returnList = new ArrayList<ActivityInstance>();
		ActivityInstance activityInstance = mActivity
				.getInstance(mActivity.getStartTime());
		// The day check on the instance's start day drops it from the list when that day is
		// hidden.
		if (isInDateRange(activityInstance, start, end)
				&& hasActivityOnDay(new HandiDate(activityInstance
						.getInstanceStartDate()))) {
			returnList.add(activityInstance);
		}
		return returnList;
	}
}
