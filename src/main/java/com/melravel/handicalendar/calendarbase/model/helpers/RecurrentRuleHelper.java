/*
 * Writes a recurrence choice onto an activity by setting its recurrent type and packing the chosen
 * days into one int of recurrent data, which the matching rule class later unpacks. Each setter
 * stands alone, but the daily one reads the activity's start date, so that date must be set first.
 */
package com.melravel.handicalendar.calendarbase.model.helpers;

import com.melravel.handicalendar.calendarbase.model.ActivityBase;
import com.melravel.handicalendar.common.helpers.HandiDate;

public class RecurrentRuleHelper {
	public static void setReccurrentTypeSingle(ActivityBase activity) {
		activity.setRecurrentType(ActivityBase.SIMPLE);
		activity.setRecurrentData(0);
	}
	
	public static void setReccurrentTypeDaily(ActivityBase activity,
			boolean everyOtherWeek, boolean[] dayRule) {
		activity.setRecurrentType(ActivityBase.DAILY_RECURRING);

		final HandiDate cd = new HandiDate(activity.getStartDate()
				.getDateTimeInMs());
		boolean currentWeekIsEven = cd.isEvenWeek();

		int weekType = currentWeekIsEven ? 0 : 1;
		// With everyOtherWeek set, only the half of the mask matching the start date's week parity
		// gets days; otherwise both halves get the same days.
		boolean useEvenWeek = !everyOtherWeek || weekType == 0;
		boolean useOddWeek = !everyOtherWeek || weekType == 1;

		int dayRuleInt = 0;
		// The lower 7 bits hold the even week, the upper 7 bits the odd week
		for (int i = 13; i >= 0; i--) {
			dayRuleInt <<= 1;
			if ((i < 7 && useEvenWeek) || (i >= 7 && useOddWeek)) {
				dayRuleInt += dayRule[i % 7] ? 1 : 0;
			}
		}
		activity.setRecurrentData(dayRuleInt);
	}
	
	public static void setReccurrentTypeMonth(ActivityBase activity,
			boolean[] dayRule) {
		activity.setRecurrentType(ActivityBase.MONTHLY_RECURRING);
		int monthRule = 0;
		for (int i = dayRule.length-1; i >= 0; i--) {
			// dayRule[i] becomes bit i, so index 0 stands for day 1 of the month; days 1 and 3
			// give 5.
			monthRule = (monthRule << 1) + (dayRule[i] ? 1 : 0);
		}
		activity.setRecurrentData(monthRule);
	}
	
	public static void setReccurrentTypeYear(ActivityBase activity, long activityDate) {
		int timeOfDay = activity.getTimeOfDay();
		activity.setRecurrentType(ActivityBase.YEARLY_RECURRING);
		HandiDate handiDate = new HandiDate(activityDate);
		// Packs month and day as month*100+day, so month 12 and day 5 give 1205; YearRule splits
		// this back with /100 and %100.
		int monthAndDay = handiDate.getMonth()*100 + handiDate.getDayOfMonth();
		// The start time moves to activityDate but keeps the time of day read from the activity
		// before any change.
		handiDate.setTime(timeOfDay);
		activity.setStartTime(handiDate.getDateTimeInMs());
		activity.setRecurrentData(monthAndDay);
	}
}
