/*
 * Stores the app's settings in one SharedPreferences file and keeps a plain-text copy of it in the
 * app's private files, so that settings can be rebuilt if the preference file loses its contents.
 * Getters take either a string key or a string resource id whose text is the key. A key that is
 * missing gets a default from HandiDefaultPrefsVal, and that default is committed back. Every
 * commit through the wrapping editor rewrites the backup file and sets a flag in the same
 * preferences. Each getter first checks that flag and, if it is missing, reloads values from the
 * file. Values of an unexpected stored type are converted rather than thrown, because a restore
 * can change a value's stored type.
 */
package com.melravel.handicalendar.shared.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.common.log.Logg;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Map;
import java.util.Set;

/**
 * Instances are cheap to create, and the static helpers build a new one for each call, so the
 * constructor's backup check runs again every time.
 */
public class HandiPreferences {

    /**
     * Set once by the constructor; every read and the backup and restore code go through this
     * instance.
     */
    private SharedPreferences mSettings;

    /**
     * Used to resolve resource ids into key strings and to open the backup file in the app's
     * private storage.
     */
    private Context mContext;

    private static final String HANDI_PREF_NAME = "com.melravel_preferences";
    /**
     * Holds one "key=value" line per setting; it is rewritten in full on each backup rather than
     * appended to.
     */
    private static final String HANDI_PREFS_BACKUP_FILE = "handipreference.backup";
    /**
     * Stored in the same preferences it guards, so it is missing both on first run and after the
     * preference file has been emptied.
     */
    private static final String HAS_BACKUP = "has_backup_setting";

    /**
     * Running the check here means the preferences are backed up or restored before any getter
     * reads them.
     */
    public HandiPreferences(Context context) {
        mContext = context;
        getPreferences();
    }

    private void getPreferences() {
        // MODE_MULTI_PROCESS makes Android reload the file from disk on this call, so a value
        // written by another process of the app is seen.
        mSettings = mContext.getSharedPreferences(HANDI_PREF_NAME, Context.MODE_MULTI_PROCESS);
        // A missing flag can mean a first run or lost preferences; backupOrRestore uses the
        // presence of the backup file to decide which.
        if (! mSettings.getBoolean(HAS_BACKUP, false)) {
            backupOrRestore();
        }
    }

    /**
     * Resolves the resource id to its key text and shares the String-key logic below.
     */
    public int getInt(int key, int defaultValue) {
        return getInt(mContext.getString(key), defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        restoreSettingsIfNeeded();
        // A stored key is returned as stored; only an absent key gets a default and a write.
        if (mSettings.contains(key)) {
            try {
                return mSettings.getInt(key, defaultValue);
            } catch (ClassCastException e) {
                // Reached when the key holds another type, as when a restore kept a value as text:
                // "12" gives 12, "abc" gives the caller's default.
                String value = mSettings.getString(key, String.valueOf(defaultValue));
                return StringsUtil.isNumeric(value) ? Integer.parseInt(value) : defaultValue;
            }
        } else {
            // The caller's default is handed to HandiDefaultPrefsVal, which may replace it for
            // this key; writing the result means the next read takes the stored branch.
            defaultValue = HandiDefaultPrefsVal.getInt(key, defaultValue);
            // Committing through getEditor also rewrites the backup file, so a default taken once
            // is in the file from then on.
            getEditor().putInt(key, defaultValue).commit();
            return defaultValue;
        }
    }

    public static int getInt(Context context, int key, int defaultValue) {
        return new HandiPreferences(context).getInt(context.getString(key), defaultValue);
    }

    public boolean getBoolean(int key, boolean defaultValue) {
        return getBoolean(mContext.getString(key), defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        restoreSettingsIfNeeded();
        if (mSettings.contains(key)) {
            return mSettings.getBoolean(key, defaultValue);
        } else {
            // The default is chosen, stored and backed up the same way as in getInt.
            defaultValue = HandiDefaultPrefsVal.getBoolean(key, defaultValue);
            getEditor().putBoolean(key, defaultValue).commit();
            return defaultValue;
        }
    }

    public static boolean getBoolean(Context context, int key, boolean defaultValue) {
        return new HandiPreferences(context).getBoolean(context.getString(key), defaultValue);
    }

    public String getString(int key, String defaultValue) {
        return getString(mContext.getString(key), defaultValue);
    }

    /**
     * Returns text for a key of any of the four types tried, so a caller can read a number or flag
     * as a string.
     */
    public String getString(String key, String defaultValue) {
        String value;
        try {
            value = readString(key, defaultValue);
        } catch (ClassCastException e) {
            Logg.d("[HandiPreferences] key: " + key + " : " + e.toString());
            try {
                // Types are tried in the order int, long, boolean. A text setting "123" that a
                // restore turned into the int 123 comes back here as "123", and a text "true" that
                // became a boolean comes back as "true".
                value = String.valueOf(mSettings.getInt(key, 0));
            } catch (ClassCastException e1) {
                try {
                    value = String.valueOf(mSettings.getLong(key, 0));
                } catch (ClassCastException e2) {
                    value = String.valueOf(mSettings.getBoolean(key, false));
                }
            }
        }

        return value;
    }

    /**
     * Holds the restore check and default logic, so the ClassCastException in getString comes only
     * from mSettings.getString on a key that is present.
     */
    private String readString(String key, String defaultValue) {
        restoreSettingsIfNeeded();
        if (mSettings.contains(key)) {
            return mSettings.getString(key, defaultValue);
        } else {
            defaultValue = HandiDefaultPrefsVal.getString(key, defaultValue);
            getEditor().putString(key, defaultValue).commit();
            return defaultValue;
        }
    }

    public static String getString(Context context, int key, String defaultValue) {
        return new HandiPreferences(context).getString(key, defaultValue);
    }

    /**
     * There is no String-key overload for long, so the key is resolved here and used for every
     * branch.
     */
    public long getLong(int key, long defaultValue) {
        restoreSettingsIfNeeded();
        final String keyString = mContext.getString(key);
        if (mSettings.contains(keyString)) {
            try {
                // A restore writes any whole number that fits in an int with putInt, so a long
                // setting can come back as an int or a string, and both cases are handled below.
                return mSettings.getLong(keyString, defaultValue);
            } catch (ClassCastException e) {
                long value;
                try {
                    // A string holding a number, such as "1500", is parsed; any other string gives
                    // the caller's default.
                    final String settingValue = mSettings.getString(keyString, String.valueOf(defaultValue));
                    if (StringsUtil.isNumeric(settingValue)) {
                        value = Long.parseLong(settingValue);
                    } else {
                        value = defaultValue;
                    }
                } catch (ClassCastException e1) {
                    Logg.d("HandiPreferences: Tried to fetch long for " + keyString + " but didn't succeed. Fetching integer instead");
                    // Example: a long setting of 1000 written to the backup as "1000" is restored
                    // with putInt. Then both getLong and getString throw, and this returns 1000
                    // widened to long.
                    value = mSettings.getInt(keyString, 0);
                }
                return value;
            }
        } else {
            // Missing keys are handled as in getInt, but stored with putLong.
            defaultValue = HandiDefaultPrefsVal.getLong(keyString, defaultValue);
            getEditor().putLong(keyString, defaultValue).commit();
            return defaultValue;
        }
    }

    public static long getLong(Context context, int key, long defaultValue) {
        return new HandiPreferences(context).getLong(key, defaultValue);
    }

    /**
     * Each call wraps a fresh platform editor. Only commit on the returned wrapper rewrites the
     * backup file.
     */
    public Editor getEditor() {
        return new HandiEditor(mSettings.edit());
    }

    /**
     * An inner class, so that commit can reach the outer backupSettingsToFile and the shared
     * mSettings.
     */
    private class HandiEditor implements Editor {
        Editor edit;

        HandiEditor(Editor edit) {
            this.edit = edit;
        }

        @Override
        public void apply() {
            // apply does not touch the backup file. Values saved this way reach the file only at a
            // later commit through a HandiEditor.
            edit.apply();
        }

        @Override
        public Editor clear() {
            edit.clear();
            // Returns the wrapper rather than the platform editor, so chained puts still go
            // through the key checks.
            return this;
        }

        @Override
        public boolean commit() {
            // The backup runs after the preferences are written, so the file reflects the new
            // values. It runs whatever commit returns.
            final boolean wasSuccessful = edit.commit();
            // backupSettingsToFile commits its flag through a raw editor, so this does not lead
            // back into this method.
            backupSettingsToFile();
            return wasSuccessful;
        }

        @Override
        public Editor putBoolean(String key, boolean value) {
            // A null or empty key is reported through Logg.logAndCrasch before the value is passed
            // on. The other put methods and remove follow the same pattern.
            if (StringsUtil.isNullOrEmpty(key)) {
                Logg.logAndCrasch("HandiPreferences: putBoolean -> Key is null or empty. Key: " + key + ". Value :" + value);
            }
            edit.putBoolean(key, value);
            return this;
        }

        @Override
        public Editor putFloat(String key, float value) {
            if (StringsUtil.isNullOrEmpty(key)) {
                Logg.logAndCrasch("HandiPreferences: putFloat -> Key is null or empty. Key: " + key + ". Value :" + value);
            }
            edit.putFloat(key, value);
            return this;
        }

        @Override
        public Editor putInt(String key, int value) {
            if (StringsUtil.isNullOrEmpty(key)) {
                Logg.logAndCrasch("HandiPreferences: putInt -> Key is null or empty. Key: " + key + ". Value :" + value);
            }
            edit.putInt(key, value);
            return this;
        }

        @Override
        public Editor putLong(String key, long value) {
            if (StringsUtil.isNullOrEmpty(key)) {
                Logg.logAndCrasch("HandiPreferences: putLong -> Key is null or empty. Key: " + key + ". Value :" + value);
            }
            edit.putLong(key, value);
            return this;
        }

        @Override
        public Editor putString(String key, String value) {
            if (StringsUtil.isNullOrEmpty(key)) {
                Logg.logAndCrasch("HandiPreferences: putString -> Key is null or empty. Key: " + key + ". Value :" + value);
            }
            edit.putString(key, value);
            return this;
        }

        @Override
        public Editor putStringSet(String key, Set<String> values) {
            // Never forwards to the wrapped editor, so a string set is not stored; the call only
            // reports through Logg.logAndCrasch and returns this for chaining.
            Logg.logAndCrasch("HandiPreferences: putStringSet uses api level " + Build.VERSION_CODES.HONEYCOMB + " and is therefore not supported by HandiPreferences.");
            return this;
        }

        @Override
        public Editor remove(String key) {
            if (StringsUtil.isNullOrEmpty(key)) {
                Logg.logAndCrasch("HandiPreferences: remove -> Key is null or empty. Key: " + key);
            }
            // After the commit, the next backup writes the file without this key, so a later
            // restore will not bring it back.
            edit.remove(key);
            return this;
        }

    }

    public boolean contains(String key) {
        // Unlike the getters, this reads without the restore check or default lookup, so an absent
        // key stays absent.
        return mSettings.contains(key);
    }

    /**
     * NOTE: When using this method, be sure to check for every value separately as they may be a few
     * different types.
     *
     * @return All settings with their values,
     */
    public Map<String, ?> getAll() {
        // Also skips the restore check. The map reflects the preference file exactly as it is at
        // this moment.
        return mSettings.getAll();
    }

    private void backupOrRestore() {
        // getFileStreamPath points into the app's private files directory, the same place
        // openFileOutput and openFileInput use.
        if (mContext.getFileStreamPath(HANDI_PREFS_BACKUP_FILE).exists()) {
            restoreFromBackupFile();
        } else {
            backupSettingsToFile();
        }
    }

    private void backupSettingsToFile() {

        PrintWriter out = null;

        try {
            // MODE_PRIVATE replaces any earlier contents, so the file is always a full snapshot of
            // the current map.
            out = new PrintWriter(mContext.openFileOutput(HANDI_PREFS_BACKUP_FILE, Context.MODE_PRIVATE));

            int numberOfBackedUpValues = 0;

            for (Map.Entry<String, ?> entry : mSettings.getAll().entrySet()) {
                // Entries with a null value are left out, so they are not counted and not
                // restored.
                if (entry.getValue() != null) {
                    // Each value is written through toString, so its type is lost. Restore infers
                    // it back from the text, and a float 1.5 written as "1.5" returns as the
                    // string "1.5".
                    out.println(entry.getKey() + "=" + entry.getValue().toString());
                    numberOfBackedUpValues++;
                }
            }

            Logg.d("HandiPreferences: Did backup of " + numberOfBackedUpValues + " setting values.");

        } catch (IOException e) {
            // openFileOutput reports a failure as FileNotFoundException, a subclass of
            // IOException, so that failure is logged here and the method still goes on to set the
            // flag.
            Logg.exception(e);
        } finally {
            if (out != null) {
                out.flush();
                out.close();
            }
        }

        // The flag is written after the file. The first backup therefore lacks the flag line, and
        // later backups include "has_backup_setting=true".
        final Editor edit = mSettings.edit();
        edit.putBoolean(HAS_BACKUP, true);
        edit.commit();
    }

    private void restoreSettingsIfNeeded() {
        // Only the flag is checked, not whether the current values match the file. A restore adds
        // and overwrites keys but never removes a key absent from the file.
        if (! mSettings.getBoolean(HAS_BACKUP, false)) {
            restoreFromBackupFile();
        }
    }

    private void restoreFromBackupFile() {

        // With no file there is nothing to rebuild, and the preferences are left as they are, flag
        // included.
        if (!mContext.getFileStreamPath(HANDI_PREFS_BACKUP_FILE).exists()) {
            Logg.d("HandiPreferences: No backup file existed when trying to restore settings.");
            return;
        }

        int numberOfSettingsRestored = 0;

        // A raw editor is used so that restoring does not rewrite the backup file while it is
        // being read; all lines land in one commit at the end.
        Editor edit = mSettings.edit();

        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(
                    new InputStreamReader(mContext.openFileInput(HANDI_PREFS_BACKUP_FILE)));

            for (String strLine; (strLine = bufferedReader.readLine()) != null; ) {
                // Only the first "=" separates key from value, so a value may itself contain "=".
                // An empty value is kept: "k=" splits into ["k", ""].
                String[] entry = strLine.split("=", 2);
                // A line with no "=" at all gives one element and is skipped.
                if (entry.length == 2) {
                    numberOfSettingsRestored++;
                    // Any setting whose text is exactly "true" or "false" is restored as a
                    // boolean, including a string setting that held that word.
                    if (entry[1].equals("true")) {
                        edit.putBoolean(entry[0], true);
                    } else if (entry[1].equals("false")) {
                        edit.putBoolean(entry[0], false);
                    } else if (entry[1].length() > 0 && isNumeric(entry[1])
                            && !(entry[1].length() > 1 && entry[1].charAt(0) == '0')) {
                        // Reached only for a nonempty value made of digits and dashes with no
                        // leading zero unless it is just "0". So "0" and "-7" are read as numbers
                        // here, while "007" is kept as the text "007".
                        Long integer;
                        try {
                            // A string setting holding only digits without a leading zero, such as
                            // "123", comes back as the int 123.
                            integer = Long.valueOf(entry[1]);
                        } catch (NumberFormatException e) {
                            // Digits and dashes that don't form a number are kept as text
                            edit.putString(entry[0], entry[1]);
                            continue;
                        }
                        // Values that fit in 32 bits are stored as int even if they were saved as
                        // long. Example: 2147483647 becomes an int, but 3000000000 is kept as
                        // long.
                        if (integer >= Integer.MIN_VALUE && integer <= Integer.MAX_VALUE) {
                            edit.putInt(entry[0], Integer.valueOf(entry[1]));
                        } else {
                            edit.putLong(entry[0], integer);
                        }
                    } else {
                        // Everything else is stored as text, including decimals such as "1.5" and
                        // values with letters.
                        edit.putString(entry[0], entry[1]);
                    }
                } else {
                    // Logged and skipped without stopping the loop, so one bad line does not block
                    // the rest.
                    Logg.d("HandiPreferences: Ignoring \"" + strLine + "\" from settings backup");
                }
            }
            bufferedReader.close();
        } catch (IOException e) {
            Logg.exception(e);
        }

        // The commit also runs after an IOException, so lines read before the failure are still
        // saved. A line holding "has_backup_setting=true" brings the flag back with the rest.
        Logg.d("HandiPreferences: SharedPreferences dropped their settings so we restored " + numberOfSettingsRestored + " setting values. Success: "
                + edit.commit());
    }

    /**
     * Accepts digits and dashes in any position, and returns true for an empty string, which is
     * why restore checks the length first. "5-3" passes here and is then rejected by Long.valueOf.
     */
    private static boolean isNumeric(String str) {
        for (char c : str.toCharArray()) {
            if (!Character.isDigit(c) && c != '-') {
                return false;
            }
        }
        return true;
    }
    
	/**
	 * Each constant holds a string resource id, not a key. Passing it picks the int-key overloads,
	 * which look up the resource text and use that as the preference key.
	 */
	public static final int SETTING_USE_TTS = R.string.setting_use_TTS;
	public static final int SETTING_VOICE_NAME = R.string.setting_voice_name;
	public static final int SETTING_SPEECH_RATE = R.string.setting_speechrate;
    public static final int SETTING_SPEECH_IN_TEXTINPUT = R.string.setting_editspeaker;
    public static final int SETTING_SPEECH_WHEN_SPACE = R.string.setting_spacespeak;
	public static final int SETTING_PRESELECTED_ALARMTYPE = R.string.setting_preselected_alarmtype;
	public static final int SETTING_REMINDER_ALARM = R.string.setting_reminder_alarm;

	/**
	 * Like every constant here, these do not fix a type. The getter a caller uses decides whether
	 * the value is read as a boolean, an int, a long or a string.
	 */
	public static final int SETTING_USE_ALARM_NOTIFICATIONS = R.string.setting_use_alarm_notification;
	public static final int SETTING_ALARM_ONLY_START_TIME = R.string.setting_alarm_only_start_time;
	public static final int SETTING_VIBRATE_AT_REMINDER = R.string.setting_vibrate_at_reminder;
	public static final int SETTING_USER_REMINDERS = R.string.setting_user_reminders;

	public static final int SETTING_TIMER_ALARM = R.string.setting_timer_alarm;
	
	public static final int SETTING_CAMERA_DISABLED = R.string.setting_camera_disabled;
	public static final int SETTING_VOICERECORDING_DEFAULT_NAME = R.string.setting_voicerecording_default_name;
	public static final int SETTING_VOICERECORDING_MAX_RECORDING_TIME = R.string.setting_voicerecording_max_recording_time;
	public static final int SETTING_VOICERECORDING_PLAY_IN_LIST = R.string.setting_voicerecording_play_in_list;
	public static final int SETTING_VOICERECORDING_SAVE_IMAGE = R.string.setting_voicerecording_save_image;
	public static final int SETTING_VOICERECORDING_SAVE_NAME = R.string.setting_voicerecording_save_name;

	public static final int SETTING_PAGER_VIEW_SWIPE_PAGE_CHANGE = R.string.setting_pager_view_swipe_page_change;

    public static final int SETTING_TRAVEL_MODE = R.string.setting_travel_mode;
	
    /**
     * A phone number setting stored as text is kept as text through a restore only if it has a
     * leading zero or a non-digit. Otherwise it comes back as an int or long, which getString
     * still turns back into text.
     */
    public static final int SETTING_PHONE_SHOW_MISSED_CALL_NOTICE = R.string.setting_phone_show_missed_call_notice;
    public static final int SETTING_PHONE_BALANCENUMBER = R.string.setting_phone_balancenumber;
    public static final int SETTING_PHONEMENU_BALANCE = R.string.setting_phonemenu_balance;
    public static final int SETTING_PHONEMENU_CLEAN_CALLISTS = R.string.setting_phonemenu_clean_callists;
    public static final int SETTING_PHONEMENU_MISSED = R.string.setting_phonemenu_missed;
    public static final int SETTING_PHONEMENU_NETWORK = R.string.setting_phonemenu_network;
    public static final int SETTING_PHONE_NEW_NUMBER_IN_CONTACTLIST = R.string.setting_phone_new_number_in_contactlist;
    public static final int SETTING_PHONEMENU_OUTGOING = R.string.setting_phonemenu_outgoing;
    public static final int SETTING_PHONE_OUTGOING_IN_CONTACTLIST = R.string.setting_phone_outgoing_in_contactlist;
    public static final int SETTING_PHONE_RECEIVED_IN_CONTACTLIST = R.string.setting_phone_received_in_contactlist;
    public static final int SETTING_PHONEMENU_RECEIVED = R.string.setting_phonemenu_received;
	public static final int SETTING_PHONE_MISSED_IN_CONTACTLIST = R.string.setting_phone_missed_in_contactlist;
	public static final int SETTING_PHONE_LAST_DIALLED_NUMBER = R.string.setting_phone_last_dialled_number;

	public static final int SETTING_CALENDARCAPTION_DAYCOLOR = R.string.setting_daycolor;

	/**
	 * A restore keeps these keys with whatever type it infers from the saved text, and the getters
	 * convert the value back as needed.
	 */
	public static final int SETTING_WEEKVIEW_DAYS = R.string.setting_weekview_days_caption;
	public static final int SETTING_WEEKVIEW_SHOWACTIVITY = R.string.setting_weekview_show_caption;
	public static final int SETTING_WEEKVIEW_HOURVIEW = R.string.setting_weekview_free;
	public static final int SETTING_WEEKVIEW_SHOWADD = R.string.setting_weekview_add;
	public static final int SETTING_WEEKVIEW_RECURRENT = R.string.setting_weekview_recurrent;

	public static final int SETTING_CALENDARVIEW_SHOWCLOCK = R.string.setting_calendarview_showclock;
    public static final int SETTING_CALENDAR_CLOCK_VIEW_CLOCKTYPE = R.string.setting_calendar_clock_view_clocktype;
	public static final int SETTING_CALENDARVIEW_LISTTEXT = R.string.setting_calendarview_listtext;
	public static final int SETTING_CALENDARVIEW_LISTTIME = R.string.setting_calendarview_listtime;
	public static final int SETTING_CALENDARVIEW_SCROLLBWD = R.string.setting_calendarview_scrollbwd;
	public static final int SETTING_CALENDARVIEW_SCROLLDAYSBWD = R.string.setting_calendarview_scrolldaysbwd;
	public static final int SETTING_CALENDARVIEW_SCROLLDAYSFWD = R.string.setting_calendarview_scrolldaysfwd;
	
	public static final int SETTING_CALENDARMENU_CLOCK = R.string.setting_calendarmenu_clock;
	public static final int SETTING_CALENDARMENU_WEEKVIEW = R.string.setting_calendarmenu_weekview;
	public static final int SETTING_CALENDARMENU_MONTHVIEW = R.string.setting_calendarmenu_monthview;
	public static final int SETTING_CALENDARMENU_ADDACTIVITY = R.string.setting_calendarmenu_addactivity;
	public static final int SETTING_CALENDARMENU_BASEACTIVITIES = R.string.setting_calendarmenu_baseactivities;
	public static final int SETTING_CALENDARMENU_SEARCHACTIVITY = R.string.setting_calendarmenu_searchactivity;
	public static final int SETTING_CALENDARMENU_ADDTIMER = R.string.setting_calendarmenu_addtimer;
	public static final int SETTING_CALENDARMENU_BASETIMERS = R.string.setting_calendarmenu_basetimers;
	public static final int SETTING_LAYOUT_THEME = R.string.setting_toolbar_theme;

	public static final int SETTING_MONTHVIEW_RECURRENTACTIVITIES = R.string.setting_recurrentactivities;
	public static final int SETTING_SHOWHOLIDAYS = R.string.setting_showholidays;
	public static final int SETTING_CALENDARCAPTION_SYMBOL = R.string.setting_showmonthsymbol;
	
	public static final int SETTING_STARTTIMER_TIMERTYPE = R.string.setting_timertype;
	public static final int SETTING_STARTTIMER_BASETIMER = R.string.setting_picktimer;
	public static final int SETTING_STARTTIMER_SELECTIMAGE = R.string.setting_choose_picture;
	public static final int SETTING_STARTTIMER_ENTERNAME = R.string.setting_nametimer;
	
	public static final int SETTING_ADD_WIZARD_ADD_EDITTYPE = R.string.setting_wizard_add_edittype;
	public static final int SETTING_ADD_WIZARD_BASEACTIVITY = R.string.setting_wizard_pickactivity;
	public static final int SETTING_ADD_WIZARD_AVAILABLE_FOR = R.string.setting_wizard_add_availablefor;
	public static final int SETTING_ADD_WIZARD_ENTERNAME = R.string.setting_wizard_nameactivity;
	public static final int SETTING_ADD_WIZARD_CATEGORY = R.string.setting_wizard_add_category;
	public static final int SETTING_ADD_WIZARD_SELECTIMAGE = R.string.setting_wizard_choose_picture;
	public static final int SETTING_ADD_WIZARD_REMINDER = R.string.setting_wizard_reminder_caption;
	public static final int SETTING_ADD_WIZARD_REMOVEAFTER = R.string.setting_wizard_savediary;

	public static final int SETTING_ADD_WIZARD_EXTRA = R.string.setting_wizard_add_extra;
	public static final int SETTING_ADD_WIZARD_SELECTDATE = R.string.setting_wizard_select_date;
	public static final int SETTING_ADD_WIZARD_DURATION = R.string.setting_wizard_duration;
	public static final int SETTING_ADD_WIZARD_ENDTIME = R.string.setting_wizard_endtime;
	public static final int SETTING_ADD_WIZARD_INFOMENU = R.string.setting_wizard_add_infomenu;
	
	public static final int SETTING_ADD_EDITVIEW_ACTIVITYTYPE = R.string.setting_activitytype;
	public static final int SETTING_ADD_EDITVIEW_BASEACTIVITY = R.string.setting_add_editbase;
	
	public static final int SETTING_EDITVIEW_AVAILABLEFOR = R.string.setting_availablefor;
	public static final int SETTING_EDITVIEW_NAME = R.string.setting_name;
	public static final int SETTING_EDITVIEW_STARTTIME = R.string.setting_starttime;
	public static final int SETTING_EDITVIEW_DURATION = R.string.setting_duration_time;
	public static final int SETTING_ACTIVITYVIEW_EDIT = R.string.setting_activityview_edit;
	public static final int SETTING_ACTIVITYVIEW_DELETE = R.string.setting_activityview_delete;
	public static final int SETTING_ACTIVITYVIEW_DIGITAL_COUNTDOWN = R.string.setting_activityview_digital_countdown;
	public static final int SETTING_ACTIVITYVIEW_QHW_DOTS = R.string.setting_activityview_qhw2;
	public static final int SETTING_ACTIVITYVIEW_SHOW_QHW = R.string.setting_activityview_show_qhw2;

	public static final int SETTING_EDITVIEW_CONFIRM = R.string.setting_confirm;

	public static final int SETTING_EDITVIEW_SELECTIMAGE = R.string.setting_choosepic;
	public static final int SETTING_EDITVIEW_REMINDER = R.string.setting_reminder;
	public static final int SETTING_EDITVIEW_REMOVEAFTER = R.string.setting_savediary;
	
	public static final int SETTING_EDITVIEW_CATEGORIES = R.string.setting_categories;
	public static final int SETTING_EDITVIEW_INFOMENU = R.string.setting_infomenu;
	public static final int SETTING_EDITVIEW_DATE = R.string.setting_date;
	public static final int SETTING_EDITVIEW_ENDTIME = R.string.setting_endtime;
	public static final int SETTING_EDITVIEW_ALLDAY = R.string.setting_addactivity_allday;
	public static final int SETTING_EDITVIEW_CHOOSE_ALARM = R.string.setting_choose_alarm;

	public static final int SETTING_ALARMVIEW_SNOOZEBUTTON = R.string.setting_snoozebutton;
	public static final int SETTING_ACTIVITY_ALARM_WITHOUT_CONFIRM = R.string.setting_activity_alarm_without_confirm;
	public static final int SETTING_ACTIVITY_ALARM_WITH_CONFIRM = R.string.setting_activity_alarm_with_confirm;
    public static final int SETTING_ACTIVITYVIEW_CHOOSE_ALARM = R.string.setting_activityview_choose_alarm;

	public static final int SETTING_BETA_SCROLLING_LISTS = R.string.setting_enable_scrolling;

    public static final int SETTING_CHECKLISTMENU_HANDLECHECKLISTS = R.string.setting_checklist_handlechecklists;
    public static final int SETTING_CHECKLISTMENU_NEWCHECKLIST = R.string.setting_checklist_newchecklist;
    public static final int SETTING_CHECKLIST_CREATE_MODE = R.string.setting_checklist_create_mode;
    public static final int SETTING_CHECKLIST_DELETE = R.string.setting_checklist_delete;
	public static final int SETTING_CHECKLIST_EDIT = R.string.setting_checklist_edit;
    public static final int SETTING_CHECKLIST_SPEECH = R.string.setting_checklist_speech;
	/**
	 * Unlike the other constants, these two names lack the SETTING_ prefix, but they are used the
	 * same way.
	 */
	public static final int CHECKLIST_SORT_TYPE = R.string.setting_checklist_sort_type;
	public static final int CHECKLIST_LIST_TYPE = R.string.setting_checklist_list_type;

    public static final int SETTING_TIME_INPUT_VIEW_METHOD = R.string.setting_time_input_view_method;
    public static final int SETTING_ADDACTIVITY = R.string.setting_addactivity;

    public static final int SETTING_ADD_ACTIVITY_ON_PASSED_TIME = R.string.setting_on_passed_time;

    /**
     * The six category keys and the six name keys below are separate resources. Nothing in this
     * class looks them up by index.
     */
    public static final int SETTING_CATEGORY_1 = R.string.setting_category_1;

    public static final int SETTING_CATEGORY_2 = R.string.setting_category_2;

    public static final int SETTING_CATEGORY_3 = R.string.setting_category_3;

    public static final int SETTING_CATEGORY_4 = R.string.setting_category_4;

    public static final int SETTING_CATEGORY_5 = R.string.setting_category_5;

    public static final int SETTING_CATEGORY_6 = R.string.setting_category_6;

    public static final int SETTING_DAY_CLASSIFICATION_METHOD = R.string.setting_day_classification_method;

    /**
     * Name settings restored from the backup stay strings unless their text is a whole number or
     * exactly "true" or "false".
     */
    public static final int SETTING_CATEGORY_1_NAME = R.string.setting_category_name_1;

    public static final int SETTING_CATEGORY_2_NAME = R.string.setting_category_name_2;

    public static final int SETTING_CATEGORY_3_NAME = R.string.setting_category_name_3;

    public static final int SETTING_CATEGORY_4_NAME = R.string.setting_category_name_4;

    public static final int SETTING_CATEGORY_5_NAME = R.string.setting_category_name_5;

    public static final int SETTING_CATEGORY_6_NAME = R.string.setting_category_name_6;

    public static final int SETTING_CALENDAR_DISPLAY_TIME_CLOCK = R.string.settings_display_clock;

    public static final int SETTING_EXTERNAL_INFOTYPES = R.string.setting_external_info_types;
    public static final int SETTING_VISIBLE_INFOTYPES = R.string.setting_visible_info_types;

    public static final int SETTING_CLOCKVIEW_SAYTIME = R.string.setting_clockview_saytime;
    public static final int SETTING_CLOCKVIEW_DATE = R.string.setting_clockview_date;
    public static final int SETTING_CLOCKVIEW_DAYSTATUS = R.string.setting_show_daystatus;
	public static final int SETTING_TIMEBOOK_ADD_TIME = R.string.setting_timebok_add_time;
	/**
	 * These are read and stored with the same rules as every other key here, so their values also
	 * go into the plain-text backup file.
	 */
	public static final int SETTING_CODEPROTECT = R.string.setting_codeprotect;
	public static final int SETTING_CODEPROTECT_CODE = R.string.setting_codeprotect_code;
	public static final int SETTING_ALARMING_TIME = R.string.setting_alarming_time;
}
