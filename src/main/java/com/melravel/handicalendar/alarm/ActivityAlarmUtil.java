/*
 * Converts an activity's alarm setting to its _ONLY_ON_START form or to its repeating form, and
 * tests which of the two forms a setting has.
 */
package com.melravel.handicalendar.alarm;

import com.melravel.handicalendar.calendarbase.model.ActivityBase;

public class ActivityAlarmUtil {
    public static final int ALARM_TYPE_NOTIFICATION = 1;
	public static final int ALARM_TYPE_FULL_SCREEN = 0;

    /** Maps an alarm setting to its full screen or notification counterpart */
    public static int alarmTypeConverter(final int activitySetting, boolean fullScreenAlarm) {
		// For full screen alarms, each vibration, silent or sound setting collapses to its
		// _ONLY_ON_START variant. For example, ALARM_ONLY_SOUND becomes
		// ALARM_ONLY_SOUND_ONLY_ON_START. The second switch maps both variants back to the plain
		// form, and ALARM_NO_ALARM is kept as it is in both.
		if (fullScreenAlarm) {
			switch (activitySetting) {
			case ActivityBase.ALARM_ONLY_VIBRATION_ONLY_ON_START:
			case ActivityBase.ALARM_ONLY_VIBRATION:
				return ActivityBase.ALARM_ONLY_VIBRATION_ONLY_ON_START;
			case ActivityBase.ALARM_SILENT_ONLY_ON_START:
			case ActivityBase.ALARM_SILENT:
				return ActivityBase.ALARM_SILENT_ONLY_ON_START;
			case ActivityBase.ALARM_ONLY_SOUND_ONLY_ON_START:
			case ActivityBase.ALARM_ONLY_SOUND:
				return ActivityBase.ALARM_ONLY_SOUND_ONLY_ON_START;
			case ActivityBase.ALARM_NO_ALARM:
				return ActivityBase.ALARM_NO_ALARM;
			// Any value not listed, including both sound-and-vibration codes and unknown codes,
			// becomes sound and vibration, so an unrecognised setting never ends up silent.
			default:
				return ActivityBase.ALARM_SOUND_AND_VIBRATION_ONLY_ON_START;
			}
		}
		switch (activitySetting) {
		case ActivityBase.ALARM_ONLY_VIBRATION_ONLY_ON_START:
		case ActivityBase.ALARM_ONLY_VIBRATION:
			return ActivityBase.ALARM_ONLY_VIBRATION;
		case ActivityBase.ALARM_SILENT_ONLY_ON_START:
		case ActivityBase.ALARM_SILENT:
			return ActivityBase.ALARM_SILENT;
		case ActivityBase.ALARM_ONLY_SOUND_ONLY_ON_START:
		case ActivityBase.ALARM_ONLY_SOUND:
			return ActivityBase.ALARM_ONLY_SOUND;
		case ActivityBase.ALARM_NO_ALARM:
			return ActivityBase.ALARM_NO_ALARM;
		default:
			return ActivityBase.ALARM_SOUND_AND_VIBRATION;
		}
    }

	/**
	 * True only for the _ONLY_ON_START types.
	 */
	public static boolean hasAlarmOnlyOnStart(int alarmType) {
		// ALARM_NO_ALARM and every plain setting fall to the default and return false.
		switch(alarmType) {
			case ActivityBase.ALARM_SOUND_AND_VIBRATION_ONLY_ON_START:
			case ActivityBase.ALARM_ONLY_VIBRATION_ONLY_ON_START:
			case ActivityBase.ALARM_SILENT_ONLY_ON_START:
			case ActivityBase.ALARM_ONLY_SOUND_ONLY_ON_START:
				return true;
			default:
				return false;
		}
	}
}
