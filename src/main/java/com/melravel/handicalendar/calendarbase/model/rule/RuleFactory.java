/*
 * Picks the rule class from the activity's recurrent type, the same types that RecurrentRuleHelper
 * writes.
 */
package com.melravel.handicalendar.calendarbase.model.rule;

import com.melravel.handicalendar.calendarbase.model.ActivityBase;
import com.melravel.handicalendar.calendarbase.model.WhaleActivity;

public class RuleFactory {
	public static ActivityRule createRule(WhaleActivity activity) {
		if (activity.getRecurrentType() == ActivityBase.SIMPLE) {
			return new SingleRule(activity);
		} else if (activity.getRecurrentType() == ActivityBase.DAILY_RECURRING) {
			return new DayRule(activity);
		} else if (activity.getRecurrentType() == ActivityBase.MONTHLY_RECURRING) {
			return new MonthRule(activity);
		} else if (activity.getRecurrentType() == ActivityBase.YEARLY_RECURRING) {
			return new YearRule(activity);
		} 
		// Any other recurrent type gives null, so callers must check the result before using it.
		return null;
	}
}
