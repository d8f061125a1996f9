package com.melravel.handicalendar.calendarbase.model.rule;

import com.melravel.handicalendar.calendarbase.model.WhaleActivity;

public class RuleFactory {
	/**
	 * Any recurrentType outside 0 to 3 gives null, which callers must handle.
	 */
	public static ActivityRule createRule(WhaleActivity activity) {
		if (activity.getRecurrentType() == 0) {
			return new SingleRule(activity);
		} else if (activity.getRecurrentType() == 1) {
			return new DayRule(activity);
		} else if (activity.getRecurrentType() == 2) {
			return new MonthRule(activity);
		} else if (activity.getRecurrentType() == 3) {
			return new YearRule(activity);
		} 
		return null;
	}
}
