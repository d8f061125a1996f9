/*
 * Wraps either an ActivityInstance or a HolidayActivity; each constructor sets only its own field
 * and leaves the other null. The shared getters forward to the holiday whenever it is set and
 * otherwise to the instance, so callers can read title, icon, times, duration and full-day state
 * without checking which kind they hold.
 */
package com.melravel.handicalendar.data;

import com.melravel.handicalendar.calendarbase.model.ActivityInstance;

public class ActivityContainer {
	private ActivityInstance mActivityInstance;
	private HolidayActivity mHolidayActivity;
	
	public ActivityContainer(ActivityInstance activity) {
		mActivityInstance = activity;
	}
	
	public ActivityContainer(HolidayActivity holidayActivity) {
		mHolidayActivity = holidayActivity;
	}
	
	public ActivityInstance getActivityInstance() {
		return mActivityInstance;
	}
	
	public HolidayActivity getHolidayActivity() {
		return mHolidayActivity;
	}

	/**
	 * These checks tell callers which of getHolidayActivity or getActivityInstance returns
	 * non-null for this container.
	 */
	public boolean isHolidayActivity() {
		return mHolidayActivity != null; 
	}
	public boolean isActivityInstance() {
		return mActivityInstance != null; 
	}
	public boolean isFullDay() {
		if (isHolidayActivity()) {
			return mHolidayActivity.isFullDay();
		}
		else {
			return mActivityInstance.isFullDay();
		}
	}
	public String getTitle() {
		if (isHolidayActivity()) {
			return mHolidayActivity.getTitle();
		}
		else {
			return mActivityInstance.getTitle();
		}
	}
	public String getIcon() {
		if (isHolidayActivity()) {
			return mHolidayActivity.getIcon();
		}
		else {
			return mActivityInstance.getIcon();
		}
	}
	public long getInstanceStartDate() {
		if (isHolidayActivity()) {
			return mHolidayActivity.getInstanceStartDate();
		}
		else {
			return mActivityInstance.getInstanceStartDate();
		}
	}
	public long getInstanceEndDate() {
		if (isHolidayActivity()) {
			return mHolidayActivity.getInstanceEndDate();
		}
		else {
			return mActivityInstance.getInstanceEndDate();
		}
	}
	public int getDuration() {
		if (isHolidayActivity()) {
			return mHolidayActivity.getDuration();
		}
		else {
			return mActivityInstance.getDuration();
		}
	}
}
