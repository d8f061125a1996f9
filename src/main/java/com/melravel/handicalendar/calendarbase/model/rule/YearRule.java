/*
 * Yearly recurrence on one month and day, unpacked from recurrent data stored as month*100+day.
 * getOccurrenceAfter jumps from its start point straight to the next candidate date on each pass
 * instead of walking every day, while getOccurceBefore makes a single backward jump and checks
 * only that date. updateDate moves a date onto the target month and day, stepping whole years when
 * the month is too short.
 */
package com.melravel.handicalendar.calendarbase.model.rule;

import com.melravel.handicalendar.calendarbase.model.ActivityInstance;
import com.melravel.handicalendar.calendarbase.model.WhaleActivity;
import com.melravel.handicalendar.common.helpers.HandiDate;
import com.melravel.handicalendar.common.log.Logg;

import java.util.ArrayList;
import java.util.List;

public class YearRule implements ActivityRule {
	private static final long serialVersionUID = 6911065018561163467L;
	private final int mMonth;
	private final int mDayOfMonth;
	private final WhaleActivity mActivity;

	public YearRule(WhaleActivity activity) {
		int recurrentData = activity.getRecurrentData();
		// Recurrent data 229 gives month 2 and day 29.
		mMonth = recurrentData / 100;
		mDayOfMonth = recurrentData % 100;
		mActivity = activity;
	}

	@Override
	public List<ActivityInstance> getActivityInstances(HandiDate start, HandiDate end) {
		// Subtracting the duration and 1 ms includes an instance that began before the window but
		// still runs into it.
		long instanceAfter = start.getDateTimeInMs() - 1 - mActivity.getDuration();
		long endInMs = Math.min(mActivity.getEndTime(), end.getDateTimeInMs());
		List<ActivityInstance> activityInstances = new ArrayList<ActivityInstance>();
		ActivityInstance activity = getOccurrenceAfter(instanceAfter);
		while ((activity != null) && activity.getInstanceStartDate() <= endInMs) {
			activityInstances.add(activity);
			instanceAfter = activity.getInstanceStartDate();
			activity = getOccurrenceAfter(instanceAfter);
		}

		return activityInstances;
	}

	@Override
	public ActivityInstance getOccurrenceAfter(long afterTime) {
		HandiDate dayToCheck = new HandiDate(Math.max(afterTime, mActivity.getStartTime()));

		while(dayToCheck.getDaysInMs() <= mActivity.getEndDate().getDaysInMs()) {
			if(dayToCheck.getTimeInMs() > mActivity.getStartDate().getTimeInMs()){
				//if we are later then the time for this activity, move to next day
				dayToCheck.addDays(1);
			}
			if (dayToCheck.getMonth() > mMonth
					|| (dayToCheck.getMonth() == mMonth && dayToCheck.getDayOfMonth() > mDayOfMonth)) {
				// we have passed the month or day this year, choose next year
				dayToCheck.addYears(1);
			}
			// Moves dayToCheck onto the target month and day of the chosen year, stepping forward
			// if that month is too short.
			updateDate(dayToCheck, 1);

			if (hasActivityOnDay(dayToCheck)) {
				ActivityInstance nextInstance = mActivity.getInstance(dayToCheck.getDateTimeInMs());
				// If this candidate is not after afterTime, the day is advanced below, and on the
				// next pass it lies past the target day, so the following year is chosen.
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
		// Starts no later than the activity's end time.
		HandiDate dayToCheck = new HandiDate(Math.min(beforeTimeInMs, mActivity.getEndTime()));
		if(dayToCheck.getTimeInMs() <= mActivity.getStartDate().getTimeInMs()){
			//If we are before the time of when this activity happens, check the day before
			dayToCheck.addDays(-1);
		}
		if (dayToCheck.getMonth() < mMonth
				|| (dayToCheck.getMonth() == mMonth && dayToCheck.getDayOfMonth() < mDayOfMonth)) {
			//We have jumped into the past before the month or day, rewind one year
			dayToCheck.addYears(-1);
		}
		// Moves back onto the target month and day, stepping backward in years if the month is too
		// short.
		updateDate(dayToCheck, -1);

		// Only this one candidate is checked; if it lies before the start date or is hidden, null
		// is returned without trying an earlier year.
		if (mActivity.getStartDate().getDaysInMs() <= dayToCheck.getDaysInMs() && hasActivityOnDay(dayToCheck)) {
			ActivityInstance nextInstance = mActivity.getInstance(dayToCheck.getDateTimeInMs());
			if (nextInstance.getInstanceStartDate() < beforeTimeInMs) {
				return nextInstance;
			}
		}
		return null;
	}

	@Override
	public boolean hasActivityOnDay(HandiDate theDay) {
		return theDay.isWithinDays(mActivity.getStartDate(), mActivity.getEndDate()) 
				&& !mActivity.hideForThisDay(theDay)
				&& theDay.getMonth() == mMonth
				&& theDay.getDayOfMonth() == mDayOfMonth;
	}

	@Override
	public String toString() {
		return "YearRule { Month: " + mMonth + " Day: " + mDayOfMonth + "}";
	}

	private void updateDate(HandiDate dateToUpdate, final int direction) {
		// The day is set to 1 before the month changes, so the current day number is valid in any
		// month while the switch happens.
		dateToUpdate.setDayOfMonth(1);
		dateToUpdate.setMonth(mMonth);
		int checkCount = 1;
		// Step whole years until the month is long enough, e.g. to reach a leap year
		while (dateToUpdate.getDaysThisMonth() < mDayOfMonth) {
			dateToUpdate.addYears(direction);
			if (++checkCount > 5) {
				Logg.logAndCrasch("YearRule: We got stuck in an infinite loop. Did you make a year rule with an date that doesn't exists?");
				break;
			}
		}
		dateToUpdate.setDayOfMonth(mDayOfMonth);
	}
}
