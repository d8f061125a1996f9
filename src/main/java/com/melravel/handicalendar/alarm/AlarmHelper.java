package com.melravel.handicalendar.alarm;

import com.melravel.handicalendar.calendarbase.dao.ActivityDao;
import com.melravel.handicalendar.calendarbase.model.ActivityInstance;
import com.melravel.handicalendar.shared.util.HandiAssert;
import com.melravel.handicalendar.util.ActivityInstanceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Keeps the alarm, reminder and sign-off queues for the alarm views. New entries are added at the
 * head.
 */
public class AlarmHelper {
	private static final long FIVE_MINUTES = 300000L;
	/** The time ahead for which to query for activities to alarm for */
	private static final long QUERY_IN_FUTURE = 5000L;
	/** The time in the past for which to query for activities to alarm for */
	private static final long QUERY_IN_PAST = 20000L;
	private LinkedList<ActivityInstance> mAlarmsAndTimers, mReminders;
	private LinkedList<ActivityInstance> mAlarmsToCheckOff, mRemindersToCheckOff;
	private ActivityInstance mReminderInfo;
	private ActivityInstance mAlarmInfo;
	private Map<String, Long> mActivityFetchTimes;
	private boolean mHasSoundAlarm, mHasVibrateAlarm, mHasNewReminder = false;

	/** Init alarm- and reminderlists */
	public AlarmHelper() {
		mAlarmsAndTimers = new LinkedList<ActivityInstance>();
		mReminders = new LinkedList<ActivityInstance>();
		mAlarmsToCheckOff = new LinkedList<ActivityInstance>();
		mRemindersToCheckOff = new LinkedList<ActivityInstance>();
		mActivityFetchTimes = new HashMap<String, Long>();
	}

	/** Create alarm helper from existing lists and fetch times */
	public AlarmHelper(final List<ActivityInstance> alarmsAndTimers, final List<ActivityInstance> reminders,
			final List<ActivityInstance> alarmSignOffs, final List<ActivityInstance> reminderSignOffs,
			final Map<String, Long> activityFetchTimes) {
		this.mAlarmsAndTimers = (LinkedList<ActivityInstance>) alarmsAndTimers;
		this.mReminders = (LinkedList<ActivityInstance>) reminders;
		this.mAlarmsToCheckOff = (LinkedList<ActivityInstance>) alarmSignOffs;
		this.mRemindersToCheckOff = (LinkedList<ActivityInstance>) reminderSignOffs;
		this.mActivityFetchTimes = activityFetchTimes;
	}

	/** Add alarming activities around the given time to lists */
	public void addNewAlarms(final long time) {
		// The query window runs from 20 s before to 5 s after time, e.g. time 100000 queries 80000
		// to 105000.
		final long queryEnd = time + QUERY_IN_FUTURE;
		final List<ActivityInstance> activities = ActivityDao.getAlarmingInstancesBetween(time - QUERY_IN_PAST, queryEnd);
		final List<String> fetchedActivityIds = new ArrayList<String>();
		mHasNewReminder = false;

		for (ActivityInstance activityInstance : activities) {
			// Clears the instance from every list and the fetch-time map first, so a re-fetched
			// activity is never queued twice.
			removeActivityFromOldLists(activityInstance);

			// Checkable activities that ended at least 15 minutes ago become reminders
			if (activityInstance.isCheckable() && activityInstance.getInstanceEndDate() + 900000L <= time) {
				mHasNewReminder = true;
				mReminders.addFirst(activityInstance);
			} else if (!activityInstance.isTimer() && activityInstance.getInstanceStartDate() < queryEnd) {
				fetchedActivityIds.add(activityInstance.getId());
				mAlarmsAndTimers.addFirst(activityInstance);
			} else if (activityInstance.isTimer()) {
				fetchedActivityIds.add(activityInstance.getId());
				mAlarmsAndTimers.addFirst(activityInstance);
			} else if(activityInstance.getRemindersBefore().hasReminders() && activityInstance.getInstanceStartDate() > time) {
				mHasNewReminder = true;
				mReminders.addFirst(activityInstance);
			}

			// Anything checkable that has ended goes to a sign-off queue. The alarm queue is used
			// if it was just put in mAlarmsAndTimers, otherwise the reminder queue.
			if (activityInstance.isCheckable() && activityInstance.getInstanceEndDate() <= time) {
				if (mAlarmsAndTimers.contains(activityInstance)) {
					mAlarmsToCheckOff.addFirst(activityInstance);
				} else {
					mRemindersToCheckOff.addFirst(activityInstance);
				}
			}
		}
		// Runs after the loop because it reads the head of mAlarmsAndTimers, which addFirst has
		// just set to the newest alarm.
		updateSoundAndVibrate();
		updateInfoItems();

		// Only activities that entered mAlarmsAndTimers get a fetch time, and all of them are
		// stamped with the same time.
		for (String id : fetchedActivityIds) {
			mActivityFetchTimes.put(id, time);
		}
	}

	/** Remove activity from all lists and map */
	private void removeActivityFromOldLists(final ActivityInstance activityInstance) {
		if (mAlarmsAndTimers.contains(activityInstance)) {
			mAlarmsAndTimers.remove(activityInstance);
		}
		if (mReminders.contains(activityInstance)) {
			mReminders.remove(activityInstance);
		}
		if (mAlarmsToCheckOff.contains(activityInstance)) {
			mAlarmsToCheckOff.remove(activityInstance);
		}
		if (mRemindersToCheckOff.contains(activityInstance)) {
			mRemindersToCheckOff.remove(activityInstance);
		}
		if (mActivityFetchTimes.containsKey(activityInstance.getId())) {
			mActivityFetchTimes.remove(activityInstance.getId());
		}
	}

	/** Loop through alarms and reminders for activities with info items */
	private void updateInfoItems() {
		for (ActivityInstance a : mAlarmsAndTimers) {
			if (a.hasInfoItem()) {
				mAlarmInfo = a;
				break;
			}
		}
		for (ActivityInstance a : mReminders) {
			if (a.hasInfoItem()) {
				mReminderInfo = a;
				break;
			}
		}
	}

	/** Update booleans regarding sound and vibrate alarms */
	private void updateSoundAndVibrate() {
		mHasSoundAlarm = false;
		mHasVibrateAlarm = false;
		if (mAlarmsAndTimers.size() > 0) {
			final ActivityInstance firstActivity = mAlarmsAndTimers.getFirst();
			if (ActivityInstanceHelper.hasSoundAlarm(firstActivity)) {
				mHasSoundAlarm = true;
			}
			if (ActivityInstanceHelper.hasVibrateAlarm(firstActivity)) {
				mHasVibrateAlarm = true;
			}
		}
	}
	
	public Map<String, Long> getActivityFetchTimes(){
		return mActivityFetchTimes;
	}

	/** Returns list to display in AlarmView */
	public List<ActivityInstance> getListForAlarmView() {
		return mAlarmsAndTimers;
	}

	/** Returns list to display in ReminderView */
	public List<ActivityInstance> getListForReminderView() {
		return mReminders;
	}

	/** Get the alarms that require a sign off */
	public List<ActivityInstance> getAlarmsToSignOff() {
		return mAlarmsToCheckOff;
	}

	/** Get the reminders that require a sign off */
	public List<ActivityInstance> getRemindersToSignOff() {
		return mRemindersToCheckOff;
	}

	/** Get reminder with info item */
	public ActivityInstance getReminderInfoItem() {
		// Callers should check hasReminderInfoItem first. The field stays null until
		// updateInfoItems finds a match, and it is nulled by removeReminderInfoItem.
		HandiAssert.isNotNull(mReminderInfo,
				"AlarmHelper: Trying to return a reminder with info-item, though there doesn't exist one(or it has already been displayed).");
		return mReminderInfo;
	}

	/** Get alarm with info item */
	public ActivityInstance getAlarmInfoItem() {
		HandiAssert.isNotNull(mAlarmInfo,
				"AlarmHelper: Trying to return an alarm with info-item, though there doesn't exist one(or it has already been displayed).");
		return mAlarmInfo;
	}

	/** Are there any alarms in the list */
	public boolean hasAlarms() {
		return mAlarmsAndTimers.size() > 0;
	}
	
	/** Are there any alarms and reminders in the list */
	public boolean hasAlarmsAndReminders() {
		return mAlarmsAndTimers.size() > 0 && mReminders.size() > 0;
	}
	
	/** Are there any reminders in the list */
	public boolean hasReminders() {
		return mReminders.size() > 0;
	}
	
	/** Are there any alarms waiting in the list for check off */
	public boolean hasAlarmsToCheckOff() {
		return mAlarmsToCheckOff.size() > 0;
	}
	
	/** Are there any reminders waiting in the list for check off */
	public boolean hasRemindersToCheckOff() {
		return mRemindersToCheckOff.size() > 0;
	}

	/** Is there an alarm with info item */
	public boolean hasAlarmInfoItem() {
		return mAlarmInfo != null;
	}

	/** Is there a reminder with info item */
	public boolean hasReminderInfoItem() {
		return mReminderInfo != null;
	}

	/** Remove the current alarm infoitem */
	public void removeAlarmInfoItem() {
		mAlarmInfo = null;
	}

	/** Remove the current reminder infoitem */
	public void removeReminderInfoItem() {
		mReminderInfo = null;
	}

	/** If there is a signoff present, remove and mark done if true */
	public void removeFirstSignOff(final boolean done) {
		if (hasAlarmsToCheckOff()) {
			ActivityInstance activity = mAlarmsToCheckOff.removeFirst();
			activity.setSignedOff(done);
			if (done) {
				ActivityDao.signOffActivityInstance(activity);
			}
		} else if (hasRemindersToCheckOff()){
			ActivityInstance activity = mRemindersToCheckOff.removeFirst();
			activity.setSignedOff(done);
			if (done) {
				ActivityDao.signOffActivityInstance(activity);
			}
		}
	}

	/** Get activity to check off */
	public ActivityInstance getFirstSignOff() {
		if (hasAlarmsToCheckOff()) {
			return mAlarmsToCheckOff.get(0);
		} else {
			return mRemindersToCheckOff.get(0);
		}
	}

	/**
	 * Leaves reminders and both sign-off lists untouched.
	 */
	public void clearAlarmList() {
		mActivityFetchTimes.clear();
		mAlarmsAndTimers.clear();
	}
	
	public void clearAlarmSignOffList(){
		mAlarmsToCheckOff.clear();
	}

	public void clearReminderList() {
		mReminders.clear();
	}

	public boolean hasSnoozableActivites() {
		return hasAlarms();
	}

	/**
	 * Non-timer alarms move 300000 ms (five minutes) later. Then every alarm, timers included, is
	 * written back for this instance only.
	 */
	public void makeSnooze() {
		for (ActivityInstance ai : mAlarmsAndTimers) {
			if(ai.isTimer()) {
				continue;
			}
			ai.setInstanceStartDate(ai.getInstanceStartDate()+FIVE_MINUTES);
		}
		for (ActivityInstance ai : mAlarmsAndTimers) {
			ActivityDao.updateWhaleActivityFromInstance(ai, ActivityDao.ActivityDaoAction.OnlyThis);
		}
	}

	/**
	 * If the next alarm has sound
	 * 
	 * @return has sound
	 */
	public boolean hasSoundAlarm() {
		return mHasSoundAlarm;
	}

	/**
	 * If the next alarm vibrates
	 * 
	 * @return has vibration
	 */
	public boolean hasVibrateAlarm() {
		return mHasVibrateAlarm;
	}

	/**
	 * Get the fetch times of the activities
	 * 
	 * @return the fetch time per activity id
	 */
	public Map<String, Long> getFetchTimeForActivities() {
		return mActivityFetchTimes;
	}

	/**
	 * Only ids that already have a fetch time are set to 0; unknown ids are not added.
	 */
	public void disableAlarmForActivity(final String id) {
		if (mActivityFetchTimes.containsKey(id)) {
			mActivityFetchTimes.put(id, 0L);
		}
	}

	/** Clear all lists, fetch times and info items */
	public void close() {
		mActivityFetchTimes.clear();
		mAlarmsAndTimers.clear();
		mReminders.clear();
		mAlarmsToCheckOff.clear();
		mRemindersToCheckOff.clear();

		mAlarmInfo = null;
		mReminderInfo = null;
	}
	
	public boolean hasNewReminder() {
		return mHasNewReminder;
	}
}
