/*
 * Represents one dated occurrence of an activity. It copies the activity through the superclass
 * and records the occurrence date and whether it was signed off. Start and end times include an
 * offset for full-day activities stored in a time zone other than the device's. getNextAlarmAfter
 * takes the earliest of three alarm sources, each returning Long.MAX_VALUE when it has nothing to
 * schedule. Equality and hashing use the id together with the shifted start date.
 */
package com.melravel.handicalendar.calendarbase.model;

import com.melravel.handicalendar.alarm.ActivityAlarmUtil;
import com.melravel.handicalendar.calendarbase.misc.TimeZoneCache;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class ActivityInstance extends ActivityBase {

    private static final long serialVersionUID = 62002657284440403L;

    /**
     * Difference between the activity's time zone offset and the device default at the start time;
     * it is nonzero only for full-day activities in another zone. The start and end getters add
     * it.
     */
    private long mFulldayTimeZoneOffset = 0;

    private long mInstanceDate;
    /**
     * Date passed at construction; setInstanceStartDate leaves it unchanged, so it still
     * identifies which occurrence was edited.
     */
    private long mOriginalInstanceDate;
    private boolean mSignedOff;

    public ActivityInstance(final ActivityBase activity, final long date, final boolean signedOff) {
        super(activity);
        mOriginalInstanceDate = date;
        mInstanceDate = date;
        mSignedOff = signedOff;
        // Must run after super(activity), because it reads the copied time zone and start time.
        calculateFullDayTimeZoneOffset();
    }

    public long getOriginalInstanceDate() {
        return mOriginalInstanceDate;
    }

    /**
     * For example, mInstanceDate 1000 with offset 3600000 gives 3601000.
     */
    public long getInstanceStartDate() {
        return mInstanceDate + mFulldayTimeZoneOffset;
    }

    /**
     * Stored without the offset; the getters add it back.
     */
    public void setInstanceStartDate(final long date) {
        mInstanceDate = date;
    }

    public long getInstanceEndDate() {
        return mInstanceDate + getDuration() + mFulldayTimeZoneOffset;
    }

    public void setSignedOff(final boolean signedOff) {
        mSignedOff = signedOff;
    }

    public boolean isSignedOff() {
        return mSignedOff;
    }

    /**
     * Open-interval overlap, so touching intervals such as 0–10 and 10–20 do not match; equal
     * starts always match, which covers zero-length instances.
     */
    public boolean inSameTimeSpanAs(final ActivityInstance otherActivity) {
        return (getInstanceStartDate() < otherActivity.getInstanceEndDate() && getInstanceEndDate() > otherActivity.getInstanceStartDate())||getInstanceStartDate() == otherActivity.getInstanceStartDate();
    }

    public long getNextAlarmAfter(final long timeInMs) {
        long nextAlarmTime = Long.MAX_VALUE;
        nextAlarmTime = Math.min(nextAlarmTime, getCheckableReminderFrom(timeInMs));
        nextAlarmTime = Math.min(nextAlarmTime, getStartOrEndAlarmFrom(timeInMs));
        nextAlarmTime = Math.min(nextAlarmTime, getReminderFrom(timeInMs));
        return nextAlarmTime;
    }

    /**
     * Only checkable, timed, unsigned instances qualify, up to CHECKABLE_REMINDER_TIME after the
     * end, repeating every 15 minutes from the end. With end E and timeInMs E+20min:
     * firstValidTime is E+20min-1ms, the remainder is 5min-1ms, and the result is E+30min. A time
     * exactly on a boundary returns that boundary, because of the -1.
     */
    private long getCheckableReminderFrom(final long timeInMs) {
        long nextAlarmTime = Long.MAX_VALUE;
        long timeSinceEnd = timeInMs - getInstanceEndDate();
        if (isCheckable() && !isFullDay() && !isSignedOff() && timeSinceEnd <= CHECKABLE_REMINDER_TIME) {
            long firstValidTime = Math.max(getInstanceEndDate(), timeInMs - 1);
            nextAlarmTime = firstValidTime;
            long alarmFrequencyInMillis = 15 * 60 * 1000;
            nextAlarmTime += alarmFrequencyInMillis - (nextAlarmTime - getInstanceEndDate()) % alarmFrequencyInMillis;
        }
        return nextAlarmTime;
    }

    /**
     * At or before the start the alarm is the start; after the start and up to the end it is the
     * end, unless the alarm type rings only on start; after the end there is none.
     */
    private long getStartOrEndAlarmFrom(final long timeInMs) {
        long nextAlarmTime = Long.MAX_VALUE;
        boolean onlyStartAlarm = ActivityAlarmUtil.hasAlarmOnlyOnStart(getAlarmType());
        if (!isFullDay() && !(getAlarmType() == ALARM_NO_ALARM) && !isSignedOff()) {
            if (timeInMs <= getInstanceStartDate()) {
                nextAlarmTime = getInstanceStartDate();
            } else if (timeInMs <= getInstanceEndDate()) {
                if (!onlyStartAlarm) {
                    nextAlarmTime = getInstanceEndDate();
                }
            }
        }
        return nextAlarmTime;
    }

    /**
     * Picks the earliest reminder that is still at or after timeInMs. For example, with 3600000 ms
     * left and reminders 1800000 and 5400000, the larger reminder is skipped and the result is
     * start-1800000.
     */
    private long getReminderFrom(final long timeInMs) {
        long nextAlarmTime = Long.MAX_VALUE;
        long timeLeft = 0;
        if (!isSignedOff()) {
            timeLeft = getInstanceStartDate() - timeInMs;
            List<Integer> remindersBefore = getRemindersBefore().getAlarmTimesBefore();
            // Reminders are considered only while the start is still ahead.
            if (timeLeft > 0 && remindersBefore.size() > 0) {
                for (long timeBefore : remindersBefore) {
                    long alarmTime;
                    alarmTime = getInstanceStartDate() - timeBefore;
                    if (timeBefore <= timeLeft && alarmTime < nextAlarmTime) {
                        nextAlarmTime = alarmTime;
                    }
                }
            }
        }
        return nextAlarmTime;
    }

    /**
     * Offsets are taken at the start time, so daylight saving for that date applies. For example,
     * activity zone +2h and device +1h gives +3600000.
     */
    private void calculateFullDayTimeZoneOffset() {
        if (isFullDay()) {
            TimeZone timeZone = TimeZone.getDefault();
            String timeZoneName = getTimezone();
            if (!timeZoneName.equals(timeZone.getID())) {
                mFulldayTimeZoneOffset = (long) TimeZoneCache.getTimeZone(timeZoneName).getOffset(getStartTime())
                        - timeZone.getOffset(getStartTime());
            }
        }
    }

    /**
     * Prints mInstanceDate without the full-day offset.
     */
    @Override
    public String toString() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        StringBuilder sb = new StringBuilder();
        sb.append("ActivityInstance[" + getId() + "]: {");
        sb.append("Instance Start date: " + sdf.format(new Date(mInstanceDate)));
        sb.append("Instance End date: " + sdf.format(new Date(mInstanceDate + getDuration())));
        sb.append(", Is signed off: " + mSignedOff);
        sb.append(", " + super.toString() + "}");
        return sb.toString();
    }

    /**
     * Ignores the original date and the sign-off state; hashCode uses the same two fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof ActivityInstance)) {
            return false;
        }

        ActivityInstance activityInstance = (ActivityInstance) o;
        return activityInstance.getId().equals(getId()) && activityInstance.getInstanceStartDate() == getInstanceStartDate();
    }

    @Override
    public int hashCode() {
        int result = 17;
        result = 31 * result + getId().hashCode();
        // Folds the 64-bit start into an int in the same way as Long.hashCode.
        result = 31 * result + (int) (getInstanceStartDate() ^ (getInstanceStartDate() >>> 32));
        return result;
    }
}
