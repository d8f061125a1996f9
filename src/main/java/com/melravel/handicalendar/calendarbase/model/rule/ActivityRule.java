/*
 * Contract for recurrence rules: next or previous instance relative to a time, a per-day test, and
 * the instances inside a window.
 */
package com.melravel.handicalendar.calendarbase.model.rule;

import com.melravel.handicalendar.calendarbase.model.ActivityInstance;
import com.melravel.handicalendar.common.helpers.HandiDate;

import java.io.Serializable;
import java.util.List;

public interface ActivityRule extends Serializable {
	ActivityInstance getOccurrenceAfter(long afterTime);
	ActivityInstance getOccurceBefore(long beforeTimeInMs);
	boolean hasActivityOnDay(HandiDate date);
	List<ActivityInstance> getActivityInstances(HandiDate start, HandiDate end);
}
