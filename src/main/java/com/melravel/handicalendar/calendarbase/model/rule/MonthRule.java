/*
 * Monthly recurrence on chosen days of the month, read from a mask where bit n-1 stands for day n.
 * hasActivityOnDay does the day matching. getOccurrenceAfter and getOccurceBefore walk one day at
 * a time inside the activity's date range, and getActivityInstances chains getOccurrenceAfter to
 * fill a window.
 */
package com.melravel.handicalendar.calendarbase.model.rule;

import com.melravel.handicalendar.calendarbase.model.ActivityInstance;
import com.melravel.handicalendar.calendarbase.model.WhaleActivity;
import com.melravel.handicalendar.common.helpers.HandiDate;

import java.util.ArrayList;
import java.util.List;

public class MonthRule implements ActivityRule {
	private static final long serialVersionUID = -4571031611977920807L;
	private final int mDays;
	private final WhaleActivity mActivity;

	public MonthRule(WhaleActivity activity) {
		mDays = activity.getRecurrentData();
		this.mActivity = activity;
	}
	
	@Override
	public List<ActivityInstance> getActivityInstances(HandiDate start, HandiDate end) {
		// Subtracting the duration and 1 ms lets an instance that started before the window but
		// still overlaps it be found by the strictly-after search.
		long instanceAfter = start.getDateTimeInMs() - 1 - mActivity.getDuration();
		long endInMs = Math.min(mActivity.getEndTime(), end.getDateTimeInMs());
		List<ActivityInstance> activityInstances = new ArrayList<ActivityInstance>();
		ActivityInstance activity = getOccurrenceAfter(instanceAfter);
		while ((activity != null) && activity.getInstanceStartDate() <= endInMs) {
			activityInstances.add(activity);
			// Searching again from this instance's start moves past it, so each instance appears
			// once.
			instanceAfter = activity.getInstanceStartDate();
			activity = getOccurrenceAfter(instanceAfter);
		}
		
		return activityInstances;
	}

	@Override
	public ActivityInstance getOccurrenceAfter(long afterTime) {
		HandiDate dayToCheck = new HandiDate(Math.max(afterTime, mActivity.getStartTime()));
		
		while (dayToCheck.getDaysInMs() <= mActivity.getEndDate().getDaysInMs()) {
			if (hasActivityOnDay(dayToCheck)) {
				ActivityInstance nextInstance = mActivity.getInstance(dayToCheck.getDateTimeInMs());
				// A matching day whose instance starts at or before afterTime is skipped, and the
				// walk moves to the next day.
				if (nextInstance.getInstanceStartDate() > afterTime) {
					return nextInstance;
				}
			}
			dayToCheck.addDays(1);
		}
		return null;
	}

	@Override
	public ActivityInstance getOccurceBefore(long beforeTimeInMs) {
		HandiDate dayToCheck = new HandiDate(Math.min(beforeTimeInMs, mActivity.getEndTime()));
		
		while (dayToCheck.getDaysInMs() >= mActivity.getStartDate().getDaysInMs()) {
			if (hasActivityOnDay(dayToCheck)) {
				ActivityInstance nextInstance = mActivity.getInstance(dayToCheck.getDateTimeInMs());
				// Only an instance starting strictly before beforeTimeInMs is returned; otherwise
				// the walk goes back one more day.
				if (nextInstance.getInstanceStartDate() < beforeTimeInMs) {
					return nextInstance;
				}
			}
			dayToCheck.addDays(-1);
		}
		return null;
	}

	@Override
	public boolean hasActivityOnDay(HandiDate theDay) {
		// Days outside the activity's date range, or hidden for that day, never match whatever the
		// mask holds.
		if (!theDay.isWithinDays(mActivity.getStartDate(), mActivity.getEndDate()) || mActivity.hideForThisDay(theDay)) {
			return false;
		} 
		
		if ((getDayMask(theDay) & mDays) > 0) {
			return true;
		}
		return false;
	}
	
	@Override
	public String toString() {
			return "Month rule {"+ Integer.toBinaryString(mDays) + "}";
	}

	private static int getDayMask(HandiDate day) {
		// Day 15 gives bit 14, value 16384; a bit for day 31 can only match in months that have 31
		// days.
		return 1 << (day.getDayOfMonth()-1);
	}
}
