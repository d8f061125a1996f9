/*
 * Resolves the alarm sound URIs stored in preferences, with a fallback chain so an unusable stored
 * sound is replaced by a playable one. A URI counts as usable only if a read-only file descriptor
 * can be opened on it. createSoundList lists the device's notification and alarm sounds by title
 * and URI.
 */
package com.melravel.handicalendar.shared.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.common.baseapplication.RootProject;
import com.melravel.handicalendar.common.log.Logg;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AlarmSounds {

    /**
     * Mode string passed to openFileDescriptor.
     */
    private static final String READ_ONLY_MODE = "r";

    public static List<SoundInfo> createSoundList(Context ctx) {
        return getAlarmsFromDevice(ctx);
    }

    public static Uri getAlarmWithConfirmUri() {
        return getUriForAlarmType(R.string.setting_activity_alarm_with_confirm);
    }

    public static Uri getAlarmWithoutConfirmUri() {
        return getUriForAlarmType(R.string.setting_activity_alarm_without_confirm);
    }

    public static Uri getTimerAlarmUri() {
        return getUriForAlarmType(R.string.setting_timer_alarm);
    }

    /**
     * Unlike the other types, an empty reminder setting returns Uri.EMPTY rather than a fallback
     * ringtone.
     */
    public static Uri getReminderAlarmUri() {
        String reminderAlarm = HandiPreferences.getString(RootProject.getContext(), R.string.setting_reminder_alarm, "");
        if (TextUtils.isEmpty(reminderAlarm)) {
            return Uri.EMPTY;
        } else {
            return getUriForAlarmType(R.string.setting_reminder_alarm);
        }
    }

    /**
     * alarmType is the string resource of the preference key. If the stored value is absent or
     * cannot be opened, getValidAlarmSound falls back to the default ringtone.
     */
    public static Uri getUriForAlarmType(int alarmType) {
        return getValidAlarmSound(HandiPreferences.getString(RootProject.getContext(), alarmType, ""));
    }

    /**
     * Tries the system default alarm first, then RingtoneManager.getValidRingtoneUri, then the
     * app's own beep resource. Each earlier step is used only if it passes isAudioUriValid.
     */
    public static Uri getValidDefaultRingtoneUri() {
        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(RootProject.getContext(), RingtoneManager.TYPE_ALARM);
        if (!isAudioUriValid(uri)) {
            Logg.d("AlarmSounds: getValidRingtoneUri");
            uri = RingtoneManager.getValidRingtoneUri(RootProject.getContext());
            if (!isAudioUriValid(uri)) {
                String packageName = RootProject.getContext().getPackageName();
                uri = (new Uri.Builder()).scheme(ContentResolver.SCHEME_ANDROID_RESOURCE).authority(packageName)
                        .appendPath(String.valueOf(R.raw.beep)).build();
                Logg.d("AlarmSounds: get Handi raw sound: "+uri.toString());
            }
        }
        return uri;
    }

    public static Uri getValidAlarmSound(String audioUri) {
        Uri uri = Uri.parse(audioUri);
        if (!isAudioUriValid(uri)) {
            Logg.d("AlarmSounds: Alarm sound from settings not available: " + audioUri);
            return getValidDefaultRingtoneUri();
        }
        return uri;
    }

    /**
     * Returns true only for a non-null, non-empty URI that opens and whose descriptor is valid.
     * The descriptor is closed straight away. A FileNotFoundException is logged and counts as
     * invalid.
     */
    private static boolean isAudioUriValid(Uri uri) {
        boolean isValid = false;
        ParcelFileDescriptor fd = null;
        if (uri != null && !uri.equals(Uri.EMPTY)) {
            try {
                fd = RootProject.getContext().getContentResolver().openFileDescriptor(uri, READ_ONLY_MODE);
            } catch (FileNotFoundException e) {
                Logg.exception(e, "Failed to load alarm sound: "+uri);
            }

            if (fd != null) {
                isValid = fd.getFileDescriptor().valid();
                try {
                    fd.close();
                } catch (IOException e) {
                    Logg.exception(e, "Failed to close alarm sound: "+uri);
                }
            }
        }

        return isValid;
    }

    /**
     * Asks RingtoneManager for notification and alarm sounds together, and walks the cursor with a
     * counter i in step, so getRingtoneUri(i) matches the row whose title is read. An empty cursor
     * gives an empty list, and the cursor is closed either way.
     */
    private static List<SoundInfo> getAlarmsFromDevice(Context ctx) {
        List<SoundInfo> alarmSounds = new ArrayList<SoundInfo>();

        RingtoneManager ringManager = new RingtoneManager(ctx);
        ringManager.setType(RingtoneManager.TYPE_NOTIFICATION | RingtoneManager.TYPE_ALARM);
        ringManager.setStopPreviousRingtone(true);
        Cursor cursor = ringManager.getCursor();
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            int i = 0;
            while (!cursor.isAfterLast()) {
                Uri uri = ringManager.getRingtoneUri(i);
                String soundName = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
                alarmSounds.add(new SoundInfo(soundName, uri));
                cursor.moveToNext();
                i++;
            }
        }

        cursor.close();
        return alarmSounds;
    }
}
