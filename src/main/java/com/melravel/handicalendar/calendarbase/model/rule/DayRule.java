/*
 * Weekly recurrence with an optional alternate-week pattern, read from a 14-bit mask whose bits
 * 0-6 cover weekdays in even weeks and bits 7-13 in odd weeks. hasActivityOnDay does the day
 * matching. getOccurrenceAfter and getOccurceBefore walk one day at a time inside the activity's
 * date range, and getActivityInstances chains getOccurrenceAfter to fill a window.
 */
package com.melravel.handicalendar.calendarbase.model.rule;

import com.melravel.handicalendar.calendarbase.model.ActivityInstance;
import com.melravel.handicalendar.calendarbase.model.WhaleActivity;
import com.melravel.handicalendar.common.helpers.HandiDate;

import java.util.ArrayList;
import java.util.List;

public class DayRule implements ActivityRule {
	private static final long serialVersionUID = 6960552151977128135L;

	private final int mDays;
	private final WhaleActivity mActivity;

	public DayRule(WhaleActivity activity) {
		mDays = activity.getRecurrentData();
		mActivity = activity;
	}

	@Override
	public List<ActivityInstance> getActivityInstances(HandiDate start, HandiDate end) {
		// Subtracting the duration and 1 ms lets an instance that started before the window but
		// still runs into it be found, since getOccurrenceAfter wants a start strictly after this
		// time.
		long instanceAfter = start.getDateTimeInMs() - 1 - mActivity.getDuration();
		// Listing stops at whichever comes first, the activity's end or the window's end.
		long endInMs = Math.min(mActivity.getEndTime(), end.getDateTimeInMs());
		List<ActivityInstance> activityInstances = new ArrayList<ActivityInstance>();
		ActivityInstance activity = getOccurrenceAfter(instanceAfter);
		while ((activity != null) && activity.getInstanceStartDate() <= endInMs) {
			activityInstances.add(activity);
			// The next search starts from this instance's start, and the strictly-after test stops
			// the same instance being returned again.
			instanceAfter = activity.getInstanceStartDate();
			activity = getOccurrenceAfter(instanceAfter);
		}

		return activityInstances;
	}

	@Override
	public ActivityInstance getOccurrenceAfter(long afterTime) {
		// When afterTime lies before the activity starts, the walk begins at the activity's start
		// time.
		HandiDate dayToCheck = new HandiDate(Math.max(afterTime, mActivity.getStartTime()));

		while (dayToCheck.getDaysInMs() <= mActivity.getEndDate()
				.getDaysInMs()) {
			if (hasActivityOnDay(dayToCheck)) {
				ActivityInstance nextInstance = mActivity
						.getInstance(dayToCheck.getDateTimeInMs());
				// A matching day whose instance does not start after afterTime, such as an earlier
				// time on afterTime's own day, is skipped and the walk moves on.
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
		// Mirrors getOccurrenceAfter backwards, starting no later than the activity's end time.
		HandiDate dayToCheck = new HandiDate(Math.min(beforeTimeInMs, mActivity.getEndTime()));

		while (dayToCheck.getDaysInMs() >= mActivity.getStartDate()
				.getDaysInMs()) {
			if (hasActivityOnDay(dayToCheck)) {
				ActivityInstance nextInstance = mActivity
						.getInstance(dayToCheck.getDateTimeInMs());
				// Strictly before, so an instance starting exactly at beforeTimeInMs is not
				// returned.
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
		if (!theDay.isWithinDays(mActivity.getStartDate(),
				mActivity.getEndDate())
				|| mActivity.hideForThisDay(theDay)) {
			return false;
		}
		if ((getDayMask(theDay) & mDays) > 0) {
			return true;
		}
		return false;
	}

	@Override
	public String toString() {
		return "DayRule {" + Integer.toBinaryString(mDays) + "}";
	}

	private static int getDayMask(HandiDate day) {
		boolean isEvenWeek = day.isEvenWeek();
		// Shifts by the normalized weekday, plus 7 in odd weeks; weekday 2 in an odd week gives
		// bit 9, value 512, matching how RecurrentRuleHelper packs the mask.
		return 1 << (day.getNormalizedWeekDay() + (isEvenWeek ? 0 : 7));
	}
}
