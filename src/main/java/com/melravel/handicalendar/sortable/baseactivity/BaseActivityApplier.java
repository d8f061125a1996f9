/*
 * Copies the fields of one stored base activity onto a WhaleActivity, turning the stored relative
 * icon path into an absolute one.
 */
package com.melravel.handicalendar.sortable.baseactivity;

import com.melravel.handicalendar.calendarbase.model.WhaleActivity;
import com.melravel.handicalendar.common.log.Logg;

public class BaseActivityApplier {
	private BaseActivityLocalSortable mBaseActivity;

	public BaseActivityApplier(BaseActivityLocalSortable baseActivity) {
		mBaseActivity = baseActivity;
		Logg.d("BaseActivityApplier: "+baseActivity.toString());
	}

	public void applyTo(WhaleActivity activity) {
		activity.setAbsoluteIconPath(mBaseActivity.getAbsoluteIconPath());
		activity.setTitle(mBaseActivity.getName());
		// Duration is held as a long but narrowed to int here, so values outside int range wrap.
		activity.setDuration((int) mBaseActivity.getDuration());
		activity.setRemoveAfter(mBaseActivity.isRemoveAfter());
		// getReminders, getInfoItem and getAvailableFor each build new objects from stored data,
		// so every applied activity gets its own instances.
		activity.setRemindersBefore(mBaseActivity.getReminders());
		activity.setCheckable(mBaseActivity.isCheckable());
		activity.setStartTime(mBaseActivity.getStartTime());
		activity.setAlarmType(mBaseActivity.getAlarmType());
		activity.setFullDay(mBaseActivity.isFullDay());
		activity.setInfoItem(mBaseActivity.getInfoItem());
		activity.setCategory(mBaseActivity.getCategory());
		activity.setAvailableFor(mBaseActivity.getAvailableFor());
	}
}
