/*
 * Adds notification channel id settings, with a plain and a vibrating variant for four alarm
 * kinds, all defaulting to an empty string.
 */
package com.melravel.handicalendar.common.settings;

import com.melravel.handicalendar.common.settings.types.StringSetVal;

public class HandiSettings extends UserSettings {
    /**
     * These are built by the inherited UserSettings.setting, so they live in the
     * user_specific_preferences store; touching this class first initializes UserSettings, which
     * creates that adapter before these fields are built.
     */
    public static final StringSetVal SETTING_ACTIVITY_ALARM_WITHOUT_CONFIRM_CHANNEL_ID = setting("setting_activity_alarm_without_confirm_channel_id", "");
    public static final StringSetVal SETTING_ACTIVITY_ALARM_WITH_CONFIRM_CHANNEL_ID = setting("setting_activity_alarm_with_confirm_channel_id", "");
    public static final StringSetVal SETTING_TIMER_ALARM_CHANNEL_ID = setting("setting_timer_alarm_channel_id", "");
    public static final StringSetVal SETTING_REMINDER_ALARM_CHANNEL_ID = setting("setting_reminder_alarm_channel_id", "");

    /**
     * These are separate keys from the ones above, so each vibrating variant keeps its own id.
     */
    public static final StringSetVal SETTING_ACTIVITY_ALARM_WITHOUT_CONFIRM_VIBRATE_CHANNEL_ID = setting("setting_activity_alarm_without_confirm_vibrate_channel_id", "");
    public static final StringSetVal SETTING_ACTIVITY_ALARM_WITH_CONFIRM_VIBRATE_CHANNEL_ID = setting("setting_activity_alarm_with_confirm_vibrate_channel_id", "");
    public static final StringSetVal SETTING_TIMER_ALARM_VIBRATE_CHANNEL_ID = setting("setting_timer_alarm_vibrate_channel_id", "");
    public static final StringSetVal SETTING_REMINDER_ALARM_VIBRATE_CHANNEL_ID = setting("setting_reminder_alarm_vibrate_channel_id", "");
}
