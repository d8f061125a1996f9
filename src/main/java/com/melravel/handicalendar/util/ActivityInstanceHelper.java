/*
 * Answers yes-or-no questions about activities from their codes, and compares two activity
 * instances field by field. The alarm checks only test getAlarmType against ActivityBase
 * constants. For example, ALARM_SOUND_AND_VIBRATION counts for hasAlarm, hasSoundAlarm and
 * hasVibrateAlarm alike, while ALARM_SILENT counts for hasAlarm and isSilentAlarm but for neither
 * the sound nor the vibrate check. exactlyEquals goes further than equals, reporting a match only
 * when every listed property agrees.
 */
package com.melravel.handicalendar.util;

import com.melravel.handicalendar.calendarbase.model.ActivityBase;
import com.melravel.handicalendar.calendarbase.model.ActivityInstance;

public class ActivityInstanceHelper {

    /**
     * Recurrent type SIMPLE means a single, non-recurring activity.
     */
    public static boolean isRecurring(ActivityBase activity) {
        return activity.getRecurrentType() != ActivityBase.SIMPLE;
    }

    public static boolean hasAlarm(ActivityInstance instance) {
        // Every alarm type except ALARM_NO_ALARM counts as having an alarm.
        return instance.getAlarmType() != ActivityBase.ALARM_NO_ALARM;
    }

    public static boolean hasSoundAlarm(final ActivityInstance instance) {
        // These types play sound. The two SOUND_AND_VIBRATION types also vibrate, as listed in
        // hasVibrateAlarm.
        return instance.getAlarmType() == ActivityBase.ALARM_ONLY_SOUND ||
                instance.getAlarmType() == ActivityBase.ALARM_ONLY_SOUND_ONLY_ON_START ||
                instance.getAlarmType() == ActivityBase.ALARM_SOUND_AND_VIBRATION ||
                instance.getAlarmType() == ActivityBase.ALARM_SOUND_AND_VIBRATION_ONLY_ON_START;
    }

    /**
     * Mirrors hasSoundAlarm: both ONLY_VIBRATION types plus both SOUND_AND_VIBRATION types.
     */
    public static boolean hasVibrateAlarm(final ActivityInstance instance) {
        return instance.getAlarmType() == ActivityBase.ALARM_ONLY_VIBRATION ||
                instance.getAlarmType() == ActivityBase.ALARM_ONLY_VIBRATION_ONLY_ON_START ||
                instance.getAlarmType() == ActivityBase.ALARM_SOUND_AND_VIBRATION ||
                instance.getAlarmType() == ActivityBase.ALARM_SOUND_AND_VIBRATION_ONLY_ON_START;
    }

    public static boolean isSilentAlarm(final ActivityInstance instance) {
        return instance.getAlarmType() == ActivityBase.ALARM_SILENT;
    }

    /**
     * Takes a raw type code rather than an instance, and is true for any code below 100.
     */
    public static boolean hasAlarmOnlyOnStart(final int alarmType) {
        return alarmType < 100;
    }

    /**
     * If equals already reports a match, that wins and no field is checked. Otherwise the first
     * differing property returns false, in the order listed, so cheap identity fields are compared
     * before dates, reminders, the info item and recurrence. Start and end dates are compared with
     * equals on the first activity's values, while the primitive times, duration and alarm type
     * use !=.
     */
    public static boolean exactlyEquals(ActivityInstance firstActivity, ActivityInstance secondActivity) {
        if(firstActivity.equals(secondActivity)){
            return true;
        }

        if(!firstActivity.getId().equals(secondActivity.getId()))
            return false;

        if(!checkStrings(firstActivity.getTitle(), secondActivity.getTitle()))
            return false;

        if(!checkStrings(firstActivity.getIcon(), secondActivity.getIcon()))
            return false;

        if(firstActivity.isSignedOff() != secondActivity.isSignedOff())
            return false;

        if(!firstActivity.getStartDate().equals(secondActivity.getStartDate()))
            return false;

        if(!firstActivity.getEndDate().equals(secondActivity.getEndDate()))
            return false;

        if(firstActivity.getEndTime() != secondActivity.getEndTime())
            return false;

        if(firstActivity.getStartTime() != secondActivity.getStartTime())
            return false;

        if(firstActivity.getDuration() != secondActivity.getDuration())
            return false;

        if(firstActivity.getAlarmType() != secondActivity.getAlarmType())
            return false;

        if(firstActivity.isFullDay() != secondActivity.isFullDay())
            return false;

        if(firstActivity.isRemoveAfter() != secondActivity.isRemoveAfter())
            return false;

        if(firstActivity.isCheckable() != secondActivity.isCheckable())
            return false;

        if(!firstActivity.getRemindersBefore().isSameAs(secondActivity.getRemindersBefore()))
            return false;

        if(firstActivity.isTimer() != secondActivity.isTimer())
            return false;

        if(!checkInfoItem(firstActivity, secondActivity))
            return false;

        if(firstActivity.getRecurrentType() != secondActivity.getRecurrentType())
            return false;

        if(firstActivity.getRecurrentData() != secondActivity.getRecurrentData())
            return false;

        if(!checkStrings(firstActivity.getTimezone(), secondActivity.getTimezone()))
            return false;

        if(firstActivity.getInstanceStartDate() != secondActivity.getInstanceStartDate())
            return false;

        if(firstActivity.getInstanceEndDate() != secondActivity.getInstanceEndDate())
            return false;

        if(firstActivity.getTimeOfDay() != secondActivity.getTimeOfDay())
            return false;

        if(firstActivity.getCalendarId() != secondActivity.getCalendarId())
            return false;

        if(!checkStrings(firstActivity.getSeriesId(), secondActivity.getSeriesId()))
            return false;

        return true;
    }

    /**
     * Null-aware string match: two nulls match, and a null against a non-null never matches in
     * either order. For example, ("a", null) and (null, "a") both give false.
     */
    private static boolean checkStrings(String firstString, String secondString) {
        if(firstString == null && secondString == null)
            return true;

        if(firstString != null && firstString.equals(secondString))
            return true;

        return false;
    }

    /**
     * Both lacking an info item is a match. If only the second has one, the first check fails and
     * the result is false.
     */
    private static boolean checkInfoItem(ActivityInstance firstActivity, ActivityInstance secondActivity) {
        if(!firstActivity.hasInfoItem() && !secondActivity.hasInfoItem())
            return true;

        if(firstActivity.hasInfoItem() && firstActivity.getInfoItem().equals(secondActivity.getInfoItem()))
            return true;

        return false;
    }
}
