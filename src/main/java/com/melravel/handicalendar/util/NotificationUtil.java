/*
 * Creates the Android notification channel groups and channels that alarms, reminders and timers
 * are posted through, each in a plain and a vibrating variant. Every channel is made by the
 * private Builder, which applies shared settings (high importance, public on the lock screen,
 * lights) and chooses between a picked sound, no sound and the platform default. The sound
 * channels get a fresh random id on each call and store it in a HandiSettings entry, so that
 * entry, not a constant, names the current channel. Groups should be prepared before the channels
 * that name them.
 */
package com.melravel.handicalendar.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.common.baseapplication.RootProject;
import com.melravel.handicalendar.common.settings.HandiSettings;
import com.melravel.handicalendar.shared.util.AlarmSounds;
import com.melravel.handicalendar.shared.util.HandiPreferences;

import java.util.UUID;

public class NotificationUtil {

    /**
     * Fixed ids of the three channels without a chosen sound file; creating one again with the
     * same id is treated by Android as an update of the existing channel, not a new one.
     */
    public static final String NOTIFICATION_ALARM_CHANNEL_STANDARD = "handiCalendarAlarmNotification";
    public static final String NOTIFICATION_ALARM_CHANNEL_SILENT = "handiCalendarAlarmNotificationSilent";
    public static final String NOTIFICATION_ALARM_CHANNEL_VIBRATE = "handiCalendarAlarmNotificationVibrate";
    /**
     * Group ids that the sound channels join; plain variants use the first, vibrating variants the
     * second.
     */
    public static final String NOTIFICATION_ALARM_GROUP = "handiCalendarAlarmNotificationGroup";
    public static final String NOTIFICATION_ALARM_GROUP_VIBRATE = "handiCalendarAlarmNotificationGroupVibrate";

    /**
     * Registers the group the non-vibrating sound channels join, labelled from a string resource.
     */
    public static void prepareNotificationGroupStandard(final Context context) {
        final String groupName = getString(R.string.notification_group);
        final NotificationManager mNotificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        final NotificationChannelGroup handiCalendarAlarmNotificationGroup =
                new NotificationChannelGroup(NOTIFICATION_ALARM_GROUP, groupName);
        mNotificationManager.createNotificationChannelGroup(handiCalendarAlarmNotificationGroup);
    }

    /**
     * Same as the standard group, for the vibrating sound channels.
     */
    public static void prepareNotificationGroupVibrate(final Context context) {
        final String groupName = getString(R.string.notification_group_vibration);
        final NotificationManager mNotificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        final NotificationChannelGroup handiCalendarAlarmNotificationGroupVibrate =
                new NotificationChannelGroup(NOTIFICATION_ALARM_GROUP_VIBRATE, groupName);
        mNotificationManager.createNotificationChannelGroup(handiCalendarAlarmNotificationGroupVibrate);
    }

    /**
     * Neither sound nor silence is requested, so build leaves the platform default sound in place,
     * vibration stays off and the channel has no group.
     */
    public static void prepareNotificationChannelStandard(final Context context) {
        new Builder(context, NOTIFICATION_ALARM_CHANNEL_STANDARD)
                .setName(getString(R.string.alarm))
                .build();
    }

    /**
     * Vibrates with the fixed pattern, and because setHasSound stays false while setSilent is
     * true, build clears its sound to null.
     */
    public static void prepareNotificationChannelVibrate(final Context context) {
        new Builder(context, NOTIFICATION_ALARM_CHANNEL_VIBRATE)
                .setName(getString(R.string.vibrate))
                .setVibrating(true)
                .setSilent(true)
                .build();
    }

    /**
     * Only setSilent is set, so the channel has no sound and no vibration.
     */
    public static void prepareNotificationChannelSilent(final Context context) {
        new Builder(context, NOTIFICATION_ALARM_CHANNEL_SILENT)
                .setName(getString(R.string.silent_alarm))
                .setSilent(true)
                .build();
    }

    /**
     * A new UUID is drawn on each call, so each call creates a further channel instead of changing
     * an earlier one; Android keeps an existing channel's sound once created, so a new id is what
     * lets a newly chosen file take effect. The id is saved before building so the setting names
     * the newest channel.
     */
    public static void prepareNotificationChannelSoundWithConfirm(final Context context) {
        final String channelId = UUID.randomUUID().toString();
        HandiSettings.SETTING_ACTIVITY_ALARM_WITH_CONFIRM_CHANNEL_ID.set(channelId);
        // The file name comes from the user preference; the empty default is passed on to
        // AlarmSounds.getValidAlarmSound as it is.
        String soundFileName = HandiPreferences.getString(context, R.string.setting_activity_alarm_with_confirm,
                "");
        new Builder(context, channelId)
                .setName(getString(R.string.alarm2_text))
                .setHasSound(true)
                .setGroupId(NOTIFICATION_ALARM_GROUP)
                .setSound(soundFileName)
                .build();
    }

    public static void prepareNotificationChannelSoundWithoutConfirm(final Context context) {
        final String channelId = UUID.randomUUID().toString();
        HandiSettings.SETTING_ACTIVITY_ALARM_WITHOUT_CONFIRM_CHANNEL_ID.set(channelId);
        String soundFileName = HandiPreferences.getString(context, R.string.setting_activity_alarm_without_confirm,
                "");
        new Builder(context, channelId)
                .setName(getString(R.string.alarm1_text))
                .setHasSound(true)
                .setGroupId(NOTIFICATION_ALARM_GROUP)
                .setSound(soundFileName)
                .build();
    }

    /**
     * Unlike the alarm channels, an empty preference here makes the channel silent: noSound gives
     * setHasSound(false) and setSilent(true), so build sets the sound to null. With a file name
     * the sound is used and setSilent(false) has no effect.
     */
    public static void prepareNotificationChannelReminder(final Context context) {
        final String channelId = UUID.randomUUID().toString();
        HandiSettings.SETTING_REMINDER_ALARM_CHANNEL_ID.set(channelId);
        String soundFileName = HandiPreferences.getString(context, R.string.setting_reminder_alarm,
                "");
        boolean noSound = TextUtils.isEmpty(soundFileName);
        new Builder(context, channelId)
                .setName(getString(R.string.reminders))
                .setHasSound(!noSound)
                .setSilent(noSound)
                .setGroupId(NOTIFICATION_ALARM_GROUP)
                .setSound(soundFileName)
                .build();
    }

    /**
     * Timer channel, built like the alarm channels but with its own preference key and stored id.
     */
    public static void prepareNotificationChannelSoundTimer(final Context context) {
        final String channelId = UUID.randomUUID().toString();
        HandiSettings.SETTING_TIMER_ALARM_CHANNEL_ID.set(channelId);
        String soundFileName = HandiPreferences.getString(context, R.string.setting_timer_alarm,
                "");
        new Builder(context, channelId)
                .setName(getString(R.string.alarm3_text))
                .setHasSound(true)
                .setGroupId(NOTIFICATION_ALARM_GROUP)
                .setSound(soundFileName)
                .build();
    }

    /**
     * Vibrating twin of the confirm alarm channel: same preference key and name, but its own
     * stored id, the vibration pattern and the vibrate group.
     */
    public static void prepareNotificationChannelSoundWithConfirmVibrate(final Context context) {
        final String channelId = UUID.randomUUID().toString();
        HandiSettings.SETTING_ACTIVITY_ALARM_WITH_CONFIRM_VIBRATE_CHANNEL_ID.set(channelId);
        String soundFileName = HandiPreferences.getString(context, R.string.setting_activity_alarm_with_confirm,
                "");
        new Builder(context, channelId)
                .setName(getString(R.string.alarm2_text))
                .setHasSound(true)
                .setVibrating(true)
                .setGroupId(NOTIFICATION_ALARM_GROUP_VIBRATE)
                .setSound(soundFileName)
                .build();
    }

    public static void prepareNotificationChannelSoundWithoutConfirmVibrate(final Context context) {
        final String channelId = UUID.randomUUID().toString();
        HandiSettings.SETTING_ACTIVITY_ALARM_WITHOUT_CONFIRM_VIBRATE_CHANNEL_ID.set(channelId);
        String soundFileName = HandiPreferences.getString(context, R.string.setting_activity_alarm_without_confirm,
                "");
        new Builder(context, channelId)
                .setName(getString(R.string.alarm1_text))
                .setHasSound(true)
                .setVibrating(true)
                .setGroupId(NOTIFICATION_ALARM_GROUP_VIBRATE)
                .setSound(soundFileName)
                .build();
    }

    /**
     * Vibrating twin of the reminder channel, with the same empty-means-silent rule; reading the
     * preference before saving the id changes nothing, as neither step uses the other.
     */
    public static void prepareNotificationChannelReminderVibrate(final Context context) {
        final String channelId = UUID.randomUUID().toString();
        String soundFileName = HandiPreferences.getString(context, R.string.setting_reminder_alarm,
                "");
        boolean noSound = TextUtils.isEmpty(soundFileName);
        HandiSettings.SETTING_REMINDER_ALARM_VIBRATE_CHANNEL_ID.set(channelId);
        new Builder(context, channelId)
                .setName(getString(R.string.reminders))
                .setHasSound(!noSound)
                .setSilent(noSound)
                .setVibrating(true)
                .setGroupId(NOTIFICATION_ALARM_GROUP_VIBRATE)
                .setSound(soundFileName)
                .build();
    }

    /**
     * Vibrating twin of the timer channel, kept under its own HandiSettings id.
     */
    public static void prepareNotificationChannelSoundTimerVibrate(final Context context) {
        final String channelId = UUID.randomUUID().toString();
        HandiSettings.SETTING_TIMER_ALARM_VIBRATE_CHANNEL_ID.set(channelId);
        String soundFileName = HandiPreferences.getString(context, R.string.setting_timer_alarm,
                "");
        new Builder(context, channelId)
                .setName(getString(R.string.alarm3_text))
                .setHasSound(true)
                .setVibrating(true)
                .setGroupId(NOTIFICATION_ALARM_GROUP_VIBRATE)
                .setSound(soundFileName)
                .build();
    }

    /**
     * Names are resolved through the application-wide context from RootProject, not the context
     * passed to the prepare methods.
     */
    private static String getString(final int id) {
        return RootProject.getContext().getString(id);
    }

    /**
     * Collects one channel's settings and creates it in build; the flags start false, so an unset
     * flag means no vibration, no explicit sound and no forced silence.
     */
    private static class Builder {

        private Context mContext;
        private String mId;
        private String mName;
        private boolean mIsVibrating = false;
        private boolean mHasSound = false;
        private boolean mIsSilent = false;
        private String mSound;
        private String mGroupId;

        public Builder(Context context, String id) {
            mContext = context;
            mId = id;
        }

        public Builder setName(String name) {
            this.mName = name;
            return this;
        }

        public Builder setVibrating(boolean vibrating) {
            mIsVibrating = vibrating;
            return this;
        }

        public Builder setHasSound(boolean hasSound) {
            mHasSound = hasSound;
            return this;
        }

        public Builder setSilent(boolean isSilent) {
            mIsSilent = isSilent;
            return this;
        }

        public Builder setSound(String sound) {
            mSound = sound;
            return this;
        }

        public Builder setGroupId(String groupId) {
            this.mGroupId = groupId;
            return this;
        }

        /**
         * Does nothing when no NotificationManager is returned. Otherwise every channel gets the
         * same importance, lock-screen visibility, DND bypass request and light colour; only
         * vibration, sound and group differ.
         */
        public void build() {
            final NotificationManager mNotificationManager = (NotificationManager)
                    mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            if (mNotificationManager != null) {
                final int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel notificationChannel =
                        new NotificationChannel(mId, mName, importance);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                notificationChannel.setBypassDnd(true);
                notificationChannel.enableLights(true);
                // A null group id, as on the three fixed channels, leaves the channel ungrouped.
                notificationChannel.setGroup(mGroupId);
                notificationChannel.setLightColor(ContextCompat.getColor(mContext, R.color.melravel_pink));
                if (mIsVibrating) {
                    notificationChannel.enableVibration(true);
                    // In Android's pattern format the first value is the wait before vibrating and
                    // the rest alternate on and off: after 300 ms, four 300 ms pulses with 400,
                    // 500 and 400 ms gaps, then 300 ms off, 3100 ms in all.
                    notificationChannel.setVibrationPattern(new long[]{300, 300, 400, 300, 500, 300, 400, 300, 300});
                }
                // mHasSound wins over mIsSilent; when neither is set the channel keeps the default
                // sound NotificationChannel starts with.
                if (mHasSound) {
                    notificationChannel.setSound(AlarmSounds.getValidAlarmSound(mSound),
                            createAudioAttributes());
                } else if (mIsSilent) {
                    notificationChannel.setSound(null, null);
                }
                mNotificationManager.createNotificationChannel(notificationChannel);
            }
        }

        /**
         * USAGE_ALARM makes the channel sound play as an alarm, following the alarm volume rather
         * than the notification volume.
         */
        private static AudioAttributes createAudioAttributes() {
            AudioAttributes.Builder audioAttributeBuilder = new AudioAttributes.Builder();
            audioAttributeBuilder.setUsage(AudioAttributes.USAGE_ALARM);
            return audioAttributeBuilder.build();
        }
    }
}
