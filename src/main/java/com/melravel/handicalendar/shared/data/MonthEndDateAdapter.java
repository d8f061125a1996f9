/*
 * Restricts a month calendar so that days before a first valid day cannot be selected and, within
 * the displayed month, are shaded light grey.
 */
package com.melravel.handicalendar.shared.data;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.common.helpers.HandiDate;

/**
 * @see MonthViewAdapter
 */
public class MonthEndDateAdapter extends MonthViewAdapter {

	private final HandiDate mFirstValidDay;

	/**
	 * @see MonthViewAdapter#MonthViewAdapter(Context, HandiDate)
	 */
	public MonthEndDateAdapter(Context context, HandiDate currentDate) {
		super(context, currentDate);
		// Without an explicit bound, the first valid day is a new HandiDate with its time cleared,
		// so comparisons work on whole days.
		mFirstValidDay = new HandiDate();
		mFirstValidDay.clearTime();
	}

	/**
	 * @see MonthViewAdapter#MonthViewAdapter(Context, HandiDate)
	 */
	public MonthEndDateAdapter(Context context, HandiDate currentDate, HandiDate firstValidDay) {
		super(context, currentDate);
		mFirstValidDay = firstValidDay;
		mFirstValidDay.clearTime();
	}

	@Override
	protected View alterView(View dayView, HandiDate date) {
		if (mDate.getYearMonth() == date.getYearMonth() && date.isEarlierThan(mFirstValidDay)) {
			View viewById = dayView.findViewById(R.id.caption);
			((TextView) viewById).setBackgroundColor(Color.LTGRAY);
		}

		return dayView;
	}

	@Override
	public boolean setSelected(int position) {
		HandiDate newDate = getHandiDateFor(position);
		// Returning false leaves the previous selection untouched; only dates on or after the
		// first valid day reach the base class.
		if (newDate.isEarlierThan(mFirstValidDay)) {
			return false;
		}

		return super.setSelected(position);
	}
}
