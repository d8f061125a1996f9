/*
 * Holds a holiday entry with a title, an icon and a fixed one-hour span, and it always reports
 * itself as full day.
 */
package com.melravel.handicalendar.data;

import java.io.Serializable;

public class HolidayActivity implements Serializable {
	
	private static final long serialVersionUID = 4348182909656805823L;
	
	String mTitle;
	String mIcon;
	long mStartTime;
	long mEndTime;
	private int mDuration;

	public HolidayActivity(String title, String icon, long startTime) {
		mTitle = title;
		mIcon = icon;
		mStartTime = startTime;
		// 3,600,000 ms is one hour, so a start of 0 gives an end of 3,600,000.
		mDuration = 60 * 60 * 1000;
		mEndTime = mStartTime + (mDuration);
	}
	public String getTitle() {
		return mTitle;
	}
	public String getIcon() {
		return mIcon;
	}
	public long getInstanceStartDate() {
		return mStartTime;
	}
	public long getInstanceEndDate() {
		return mEndTime;
	}
	public int getDuration() {
		return mDuration;
	}

	public boolean isFullDay() {		
		return true;
	}
}
