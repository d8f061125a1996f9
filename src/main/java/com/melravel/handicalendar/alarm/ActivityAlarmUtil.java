package com.melravel.handicalendar.alarm;

public class ActivityAlarmUtil {
    public static final int ALARM_TYPE_NOTIFICATION = 1;
	public static final int ALARM_TYPE_FULL_SCREEN = 0;

    /** Maps an alarm setting to its full screen or notification counterpart */
    public static int alarmTypeConverter(final int activitySetting, boolean fullScreenAlarm) {
		if (fullScreenAlarm) {
			switch (activitySetting) {
			case 96:
			case 102:
				return 96;
			case 98:
			case 103:
				return 98;
			case 99:
			case 101:
				return 99;
			case 104:
				return 104;
			default:
				return 95;
			}
		}
		switch (activitySetting) {
		case 96:
		case 102:
			return 102;
		case 98:
		case 103:
			return 103;
		case 99:
		case 101:
			return 101;
		case 104:
			return 104;
		default:
			return 100;
		}
    }

	/**
	 * True only for the values the full-screen branch above can return.
	 */
	public static boolean hasAlarmOnlyOnStart(int alarmType) {
		switch(alarmType) {
			case 95:
			case 96:
			case 98:
			case 99:
				return true;
			default:
				return false;
		}
	}
}
