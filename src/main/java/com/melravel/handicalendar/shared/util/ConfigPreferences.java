/*
 * Wraps a separate SharedPreferences file opened in multi-process mode. The int overloads resolve
 * a string resource id to its key through the application context, and the String overloads use
 * the key as given. The constants are those resource ids. The constructor moves the setup-guide
 * flag from the general preferences into this file.
 */
package com.melravel.handicalendar.shared.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.common.baseapplication.RootProject;

/**
 * Preferences that are specific to the current app configuration.
 */
@Deprecated
public class ConfigPreferences {

    /**
     * Taken from the application context, not from the constructor's context.
     */
    private SharedPreferences mSettings;

    /**
     * These are resource ids, not keys. Pass them to the int overloads, or resolve them with
     * getString for the String ones.
     */
    public static final int SETTING_CLOCKVIEW_SAYTIME_STATUS = R.string.setting_clockview_saytime_status;

    public static final int SETTING_SETUP_GUIDE_COMPLETED = R.string.setting_setup_guide_completed;

    public static final int SETTING_UPDATE_AVAILABLE = R.string.setting_update_available;

    public static final int SETTING_UPDATE_AVAILABLE_NOTICED = R.string.setting_update_available_noticed;

    public static final int SETTING_USE_IMAGE_ARCHIVE_ITEM = R.string.setting_use_image_archive_item;

    public static final int SETTING_VOICENOTE_SERVICE_KILLED_BY_SYSTEM = R.string.setting_voicenote_service_killed_by_system;
    public static final int SETTING_VOICENOTE_SERVICE_TIMESTAMP = R.string.setting_voicenote_service_timestamp;
    public static final int SETTING_VOICENOTE_SERVICE_PROGRESS = R.string.setting_voicenote_service_progress;
    public static final int SETTING_VOICENOTE_SERVICE_FILEPATH = R.string.setting_voicenote_service_filename;

    public static final int SETTING_TEXTSPEAKER_FAILED_TO_LOAD_VOICE = R.string.setting_textspeaker_failed_to_load_voice;
    public static final int SETTING_TEXTSPEAKER_FAILED_TO_LOAD_VOICE_DISPLAY_ERROR = R.string.setting_textspeaker_failed_to_load_voice_display_error;

    public ConfigPreferences(Context context) {
        mSettings = getPreferences();

        // Move the setup guide flag from the general preferences into these preferences
        if (!contains(context.getResources().getString(R.string.setting_setup_guide_completed))) {
            boolean value = HandiPreferences.getBoolean(context, R.string.setting_setup_guide_completed, false);
            if (value) {
                SharedPreferences.Editor editor = mSettings.edit();
                editor.putBoolean(context.getResources().getString(R.string.setting_setup_guide_completed), value);
                editor.commit();

                SharedPreferences.Editor prefsEditor = new HandiPreferences(context).getEditor();
                prefsEditor.remove(context.getResources().getString(R.string.setting_setup_guide_completed));
                prefsEditor.commit();
            }
        }
    }

    public boolean getBoolean(int id, boolean defValue) {
        return mSettings.getBoolean(RootProject.getContext().getString(id), defValue);
    }

    public boolean getBoolean(String id, boolean defValue) {
        return mSettings.getBoolean(id, defValue);
    }

    public String getString(int id, String defValue) {
        return mSettings.getString(RootProject.getContext().getString(id), defValue);
    }

    public String getString(String id, String defValue) {
        return mSettings.getString(id, defValue);
    }

    public int getInt(String id, int defValue) {
        return mSettings.getInt(id, defValue);
    }

    public long getLong(String id, long defValue) {
        return mSettings.getLong(id, defValue);
    }

    public SharedPreferences.Editor getEditor() {
        return mSettings.edit();
    }

    public boolean contains(String key) {
        return mSettings.contains(key);
    }

    /**
     * MODE_MULTI_PROCESS asks Android to reload the file when it is opened, so values written by
     * another process of the app are seen.
     */
    private static SharedPreferences getPreferences() {
        return RootProject.getContext().getSharedPreferences(
                "config_specific_preferences",
                Context.MODE_MULTI_PROCESS);
    }

}
