/*
 * Reacts to due calendar alarms by waking the screen and either opening AlarmView directly or
 * posting a high-priority notification that opens it. getNextAlarm delegates to ActivityDao;
 * onAlarm records the target and actual delivery times in fields that later fill the intent
 * extras, and drops alarms delivered more than ten minutes late. On the notification path,
 * getFirstAlarmActivity picks the activity to show and sets the reminder and alarm flags that the
 * channel choosers read afterwards, so it must run first. Android 9 and later use per-type
 * channels; earlier versions use one fixed channel id.
 */
package com.melravel.handicalendar.alarm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.calendar.AlarmView;
import com.melravel.handicalendar.calendarbase.dao.ActivityDao;
import com.melravel.handicalendar.calendarbase.model.ActivityInstance;
import com.melravel.handicalendar.common.baseapplication.RootProject;
import com.melravel.handicalendar.common.log.Logg;
import com.melravel.handicalendar.common.settings.HandiSettings;
import com.melravel.handicalendar.shared.util.HandiPreferences;
import com.melravel.handicalendar.util.NotificationUtil;

public class HandiCalendarAlarmClient implements AlarmClient {
    /**
     * Used by both notification builders, so a new alarm notification replaces the previous one.
     */
    public static final int NOTIFY_ID = 987651;

    /**
     * Delivery later than target plus this is ignored; 600 000 ms.
     */
    private static final long MAX_DELAY = 10 * 60 * 1000; // 10 minutes

    /**
     * Target time passed in by CbAlarmManager; copied into the AlarmView intent extras.
     */
    private long mAlarmTime;
    /**
     * Wall-clock time at which onAlarm actually ran.
     */
    private long mActualAlarmTime;
    /**
     * Set by getFirstAlarmActivity; at most one of these two flags is true, and both stay false
     * when it found nothing.
     */
    private boolean mIsReminder;
    private boolean mIsAlarm;

    private static void setWakeLock() {
        Context context = RootProject.getContext();
        // Alarm duration setting in ms, default 30 000; used as the wake lock timeout, so the lock
        // ends by itself without an explicit release.
        long time = HandiPreferences.getInt(context, R.string.setting_alarming_time, 30000); //default 30 sec
        Logg.d("CalendarAlarmClient: Full wake lock. Timeout: " + time + "ms");
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when acquired; ON_AFTER_RELEASE keeps it on
        // for a while after the timeout.
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                "com.melravel:HandiAlarmReceiver");
        wakeLock.acquire(time);
    }

    @Override
    public long getNextAlarm(long time) {
        return ActivityDao.getNextAlarm(time);
    }

    @Override
    public void onAlarm(long time) {
        mAlarmTime = time;
        mActualAlarmTime = System.currentTimeMillis();
        // Only logs lateness over 5 s; the 10 minute cut-off below decides whether the alarm is
        // shown.
        if (mActualAlarmTime - 5000 > mAlarmTime) {
            Logg.d("HandiCalendarAlarmClient: Alarm has been delayed: Target time: " + mAlarmTime + ", actual time: " + mActualAlarmTime);
        }

        // Example with target 12:00:00: delivery at 12:10:00 is still shown, since equal counts as
        // in range, while 12:10:01 is dropped.
        if (alarmTimeIsInRange()) {
            // Wake the screen before the view or notification appears.
            setWakeLock();
            startAlarmView();
        } else {
            Logg.d("HandiCalendarAlarmClient: This alarm is delayed more than the max limit so it will be ignored");
        }
    }

    private boolean alarmTimeIsInRange() {
        long maxTime = mAlarmTime + MAX_DELAY;
        return mActualAlarmTime <= maxTime;
    }

    private void startAlarmView() {
        if (showNotification()) {

            // Must run before prepareAndReturnChannelId, which reads the flags this sets.
            ActivityInstance ai = getFirstAlarmActivity();

            // On API 28 and later the channel id depends on alarm type and kind; older versions
            // use the fixed-channel builder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                createAlarmNotification(ai, prepareAndReturnChannelId(RootProject.getContext(), ai));
            } else {
                createAlarmNotification(ai);
            }
        } else {
            // Full-screen path opens AlarmView without any notification.
            startAlarmActivity();
        }
    }

    private boolean showNotification() {
        Context context = RootProject.getContext();
        int notificationSetting = HandiPreferences.getInt(context, R.string.setting_use_alarm_notification, ActivityAlarmUtil.ALARM_TYPE_FULL_SCREEN);
        // Only ALARM_TYPE_NOTIFICATION selects a notification. The default ALARM_TYPE_FULL_SCREEN and
        // any other value start AlarmView directly.
        return notificationSetting == ActivityAlarmUtil.ALARM_TYPE_NOTIFICATION;
    }

    private void startAlarmActivity() {
        Intent alarmIntent = new Intent(RootProject.getContext(), AlarmView.class);
        alarmIntent.addFlags(Intent.FLAG_FROM_BACKGROUND);
        alarmIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // NEW_TASK is required to start an activity from the application context; CLEAR_TOP reuses
        // an AlarmView already in the task by clearing activities above it.
        alarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        alarmIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(RootProject.getContext(), R.drawable.alarm_sound));
        // Same extra keys as createPendingIntent, so AlarmView gets the same times on both paths;
        // only the notification path adds alarmHasAlarmed.
        alarmIntent.putExtra("alarmTime", mAlarmTime);
        alarmIntent.putExtra("actualAlarmTime", mActualAlarmTime);
        RootProject.getContext().startActivity(alarmIntent);
    }

    private void createAlarmNotification(ActivityInstance activityInstance) {
        Context context = RootProject.getContext();

        PendingIntent pendingIntent = createPendingIntent();

        // The notification dismisses itself after the same alarm duration setting used for the
        // wake lock, default 30 s.
        long time = HandiPreferences.getInt(context, R.string.setting_alarming_time, 30000); // 30 sec
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "handiCalendarAlarmNotification")
                .setContentTitle(context.getString(R.string.alarm))
                .setContentText(activityInstance.getTitle())
                .setLights(context.getResources().getColor(R.color.melravel_pink), 500, 200)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM))
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setSmallIcon(R.drawable.icon_application)
                .setContentIntent(pendingIntent)
                .setTimeoutAfter(time)
                .setAutoCancel(true);

        // This later call replaces the icon_application small icon set above.
        builder.setSmallIcon(R.drawable.ic_notification)
                .setColor(context.getResources().getColor(R.color.melravel_pink));

        // Vibration is added only when the vibrate-at-reminder setting is on; it defaults to off.
        if (HandiPreferences.getBoolean(context, R.string.setting_vibrate_at_reminder, false)) {
            // Android vibration pattern in ms, alternating off and on from a 300 ms wait: 300 on,
            // 400 off, 300 on, 500 off, 300 on, 400 off, 300 on, 300 off.
            long[] pattern = {300, 300,
                    400, 300,
                    500, 300,
                    400, 300,
                    300};
            builder.setVibrate(pattern);
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFY_ID, builder.build());
    }

    private void createAlarmNotification(ActivityInstance ai, String channelId) {
        Context context = RootProject.getContext();

        long time = HandiPreferences.getInt(context, R.string.setting_alarming_time, 30000); // 30 sec
        PendingIntent pi = createPendingIntent();
        NotificationCompat.Builder builder;

        // On these versions sound and vibration come from the channel, so the builder sets none;
        // CATEGORY_ALARM and PRIORITY_MAX mark it as an alarm.
        builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context.getString(R.string.alarm))
                .setContentText(ai.getTitle())
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setCategory(NotificationCompat.CATEGORY_ALARM)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setAutoCancel(true)
                .setTimeoutAfter(time)
                .setContentIntent(pi);

        // The picture is added only when the activity has an icon path; bigLargeIcon with null
        // hides the large icon while expanded, so the picture is not shown twice.
        if (!TextUtils.isEmpty(ai.getRelativeIconPath())) {
            Bitmap icon = ai.getThumbnail();
            builder.setLargeIcon(icon)
                    .setStyle(new NotificationCompat.BigPictureStyle()
                            .bigPicture(icon)
                            .bigLargeIcon((Icon) null));
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFY_ID, builder.build());
    }

    private PendingIntent createPendingIntent() {
        Context context = RootProject.getContext();

        Intent alarmIntent = new Intent(context, AlarmView.class);
        alarmIntent.putExtra("alarmTime", mAlarmTime);
        alarmIntent.putExtra("actualAlarmTime", mActualAlarmTime);
        // Tells AlarmView it was opened from the notification.
        alarmIntent.putExtra("alarmHasAlarmed", true);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Adds the back stack for the Intent (but not the Intent itself)
        stackBuilder.addParentStack(AlarmView.class);
        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(alarmIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT: a later alarm replaces the extras of the
        // existing pending intent, so tapping an older notification opens with the newest times.
        return stackBuilder.getPendingIntent(0, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private String prepareAndReturnChannelId(Context context, ActivityInstance ai) {
        // Vibration-only and silent types get channels prepared by NotificationUtil under fixed
        // ids; sound-only and all other types resolve an id from settings by alarm kind.
        switch (ai.getAlarmType()) {
            // vibrate only
            case ActivityInstance.ALARM_ONLY_VIBRATION_ONLY_ON_START:
            case ActivityInstance.ALARM_ONLY_VIBRATION:
                NotificationUtil.prepareNotificationChannelVibrate(context);
                return "handiCalendarAlarmNotificationVibrate";
            // silent
            case ActivityInstance.ALARM_SILENT_ONLY_ON_START:
            case ActivityInstance.ALARM_SILENT:
                NotificationUtil.prepareNotificationChannelSilent(context);
                return "handiCalendarAlarmNotificationSilent";
            // sound
            case ActivityInstance.ALARM_ONLY_SOUND_ONLY_ON_START:
            case ActivityInstance.ALARM_ONLY_SOUND:
                return getNotificationChannelSoundId(ai);
            default:
                return getNotificationChannelVibrateSoundId(ai);
        }
    }

    private String getNotificationChannelSoundId(ActivityInstance ai){
        // Checkable activities take precedence over timers; an alarm that is neither, or neither
        // flag set, falls through to the without-confirm channel.
        if (mIsAlarm) {
            if (ai.isCheckable()) {
                return HandiSettings.SETTING_ACTIVITY_ALARM_WITH_CONFIRM_CHANNEL_ID.get();
            } else if (ai.isTimer()) {
                return HandiSettings.SETTING_TIMER_ALARM_CHANNEL_ID.get();
            }
        } else if (mIsReminder) {
            return HandiSettings.SETTING_REMINDER_ALARM_CHANNEL_ID.get();
        }
        return HandiSettings.SETTING_ACTIVITY_ALARM_WITHOUT_CONFIRM_CHANNEL_ID.get();
    }

    /**
     * Same selection as getNotificationChannelSoundId, returning the vibrate-and-sound variants.
     */
    private String getNotificationChannelVibrateSoundId(ActivityInstance ai){
        if (mIsAlarm) {
            if (ai.isCheckable()) {
                return HandiSettings.SETTING_ACTIVITY_ALARM_WITH_CONFIRM_VIBRATE_CHANNEL_ID.get();
            } else if (ai.isTimer()) {
                return HandiSettings.SETTING_TIMER_ALARM_VIBRATE_CHANNEL_ID.get();
            }
        } else if (mIsReminder) {
            return HandiSettings.SETTING_REMINDER_ALARM_VIBRATE_CHANNEL_ID.get();
        }
        return HandiSettings.SETTING_ACTIVITY_ALARM_WITHOUT_CONFIRM_VIBRATE_CHANNEL_ID.get();
    }

    private ActivityInstance getFirstAlarmActivity() {
        Context context = RootProject.getContext();
        ActivityInstance instance = null;
        // Reset so the flags from a previous alarm do not carry over.
        mIsReminder = false;
        mIsAlarm = false;

        AlarmHelper alarmHelper = new AlarmHelper();
        alarmHelper.addNewAlarms(mAlarmTime);
        // A new reminder wins when alarms and reminders both exist; otherwise alarms, then
        // reminders; returns null when there is nothing, with both flags left false.
        if (alarmHelper.hasAlarmsAndReminders() && alarmHelper.hasNewReminder()) {
            mIsReminder = true;
            instance = alarmHelper.getListForReminderView().get(0);
        } else if (alarmHelper.hasAlarms()) {
            mIsAlarm = true;
            instance = alarmHelper.getListForAlarmView().get(0);
        } else if (alarmHelper.hasReminders()) {
            mIsReminder = true;
            instance = alarmHelper.getListForReminderView().get(0);
        }
        return instance;
    }
}
