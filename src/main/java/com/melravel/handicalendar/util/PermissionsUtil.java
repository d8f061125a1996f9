package com.melravel.handicalendar.util;

import android.provider.Settings;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.alarm.ActivityAlarmUtil;
import com.melravel.handicalendar.common.baseapplication.RootProject;
import com.melravel.handicalendar.shared.util.HandiPreferences;

public class PermissionsUtil {

    public static boolean hasDrawOverPermission() {
        return Settings.canDrawOverlays(RootProject.getContext());
    }

    /**
     * Alarms start AlarmView over other apps unless they are set to show as notifications, so the
     * permission is only needed then.
     */
    public static boolean needsDrawOverPermission() {
        boolean alarmAsNotification = HandiPreferences.getInt(RootProject.getContext(), R.string.setting_use_alarm_notification, ActivityAlarmUtil.ALARM_TYPE_FULL_SCREEN) == ActivityAlarmUtil.ALARM_TYPE_NOTIFICATION;
        return !alarmAsNotification && !hasDrawOverPermission();
    }
}
