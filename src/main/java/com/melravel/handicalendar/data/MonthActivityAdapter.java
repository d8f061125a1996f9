/*
 * Tracks which days of the shown month have activities and draws day overlays to match in a month
 * grid. checkActivities asks ActivityDao for one flag per day of the month. It reloads when the
 * base adapter reports a data change or when the recurring filter is toggled, and then passes the
 * change on to the base class. getDayOverlay reads those flags and stacks the activity, selection
 * and past-day drawables for each cell.
 */
package com.melravel.handicalendar.data;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.calendarbase.dao.ActivityDao;
import com.melravel.handicalendar.common.helpers.HandiDate;
import com.melravel.handicalendar.shared.data.MonthViewAdapter;

public class MonthActivityAdapter extends MonthViewAdapter {

	/**
	 * Sized for the longest month, so day-of-month minus one is a valid index for every day from 1
	 * to 31.
	 */
	private static final int MAX_DAYS_PER_MONTH = 31;
	private boolean mDisplayRecurring = true;
	private boolean[] mActivities;
	/**
	 * True only while checkActivities runs; a nested call made in that time returns at once
	 * without reloading.
	 */
	private boolean mExpanding = false;

	public MonthActivityAdapter(Context context, HandiDate handiDate) {
		super(context, handiDate);
		mActivities = new boolean[MAX_DAYS_PER_MONTH];
		checkActivities();
	}

	public void setDisplayRecurring(boolean displayRecurring) {
		mDisplayRecurring = displayRecurring;
		checkActivities();
	}

	@Override
	protected void dataHasChanged() {
		checkActivities();
	}

	private void checkActivities() {
		if (!mExpanding) {
			mExpanding = true;
			// Works on a copy moved to day 1 at midnight, so mDate is not changed and the DAO gets
			// the start of the month.
			HandiDate dateCopy = mDate.getCopy();
			dateCopy.setDayOfMonth(1);
			dateCopy.clearTime();
			mActivities = ActivityDao.hasActivitiesInMonth(dateCopy,
					mDisplayRecurring);
			notifyAboutChange();
			mExpanding = false;
		}
	}

	/**
	 * Calls the base dataHasChanged directly; calling dataHasChanged here would reach the override
	 * and reload again.
	 */
	private void notifyAboutChange() {
		super.dataHasChanged();
	}

	@Override
	protected Drawable getDayOverlay(int position, HandiDate date) {
		// Only calendar-day cells of the adapter's own month read the array; a spill-over day 3 of
		// next month gives false instead of reading index 2.
		boolean hasActivity = (getItemViewType(position) == VIEW_TYPE_CALENDAR_DAY)
				&& (date.getYearMonth() == mDate.getYearMonth()) ? mActivities[date
						.getDayOfMonth() - 1] : false;
				Drawable overlay = null;
				if (isSelected(position, date)) {
					overlay = hasActivity ? mContext
							.getResources()
							.getDrawable(
									R.drawable.month_view_selected_activity)
									: mContext.getResources().getDrawable(
											R.drawable.month_view_selected);
				} else {
					overlay = hasActivity ? mContext.getResources().getDrawable(
							R.drawable.month_view_activity) : null;
				}
				// A past day in the current month gets the passed overlay under any activity or
				// selection overlay, or on its own if there is none.
				if (date.isPastDay() && mCurrentYearMonth == date.getYearMonth()) {
					Drawable passedOverlay = mContext
							.getResources()
							.getDrawable(
									R.drawable.month_view_passed_image_overlay);
					return overlay != null ? new LayerDrawable(new Drawable[] {
							passedOverlay, overlay }) : passedOverlay;
				} else {
					return overlay;
				}
	}
}
