/*
 * Supplies built-in default values for application settings, keyed by resource strings resolved
 * through a registered Application context. registerApplicationContext must run before the first
 * lookup. getDefaultValues builds the key-to-default map once, lazily, and if no context is set at
 * that moment the map stays empty, so every getter then returns the caller's fallback. The typed
 * getters read that shared map and coerce the stored Object, falling back to the caller's default
 * when a key is absent or its value can't be converted. One entry is seeded at build time from a
 * previously stored preference through HandiPreferences.
 */
package com.melravel.handicalendar.shared.util;

import android.app.Application;
import android.content.Context;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.info.PictureHandiInfoClient;
import com.melravel.handicalendar.info.TimerHandiInfoClient;
import com.melravel.handicalendar.sortable.notes.info.NoteHandiInfoClient;
import com.melravel.handicalendar.sortable.voicenote.info.VoiceNoteHandiInfoClient;

import java.util.HashMap;

public class HandiDefaultPrefsVal {
  /**
   * Built on the first getDefaultValues call and never rebuilt. Keys are resolved setting names,
   * and values are Integer, Boolean or String.
   */
  private static HashMap<String, Object> mDefaultValues = null;
  /**
   * Application context kept by registerApplicationContext and read only while the map is built;
   * it stays null until registration.
   */
  private static Context mContext = null;

  /**
   * Later puts for the same key replace earlier ones, so where a key appears twice, lookups return
   * the last value put.
   */
  private static HashMap<String, Object> getDefaultValues() {
    // Once non-null, the map is returned as is, so a map built while no context was registered is
    // never refilled.
    if (mDefaultValues == null) {
        mDefaultValues = new HashMap<String, Object>();
        if (mContext != null) {
            // Integer literals here are autoboxed to Integer, which getInt casts directly and
            // getLong has to parse from text.
            mDefaultValues.put(mContext.getString(R.string.setting_addactivity), 0);
            mDefaultValues.put(mContext.getString(R.string.setting_activitytype), true);
            mDefaultValues.put(mContext.getString(R.string.setting_add_editbase), true);
            mDefaultValues.put(mContext.getString(R.string.setting_wizard_select_date), true);
            mDefaultValues.put(mContext.getString(R.string.setting_wizard_add_edittype), true);
            mDefaultValues.put(mContext.getString(R.string.setting_wizard_pickactivity), true);
            mDefaultValues.put(mContext.getString(R.string.setting_wizard_choose_picture), true);
            mDefaultValues.put(mContext.getString(R.string.setting_wizard_nameactivity), true);
            mDefaultValues.put(mContext.getString(R.string.setting_wizard_add_infomenu), true);
            mDefaultValues.put(mContext.getString(R.string.setting_wizard_savediary), true);
            mDefaultValues.put(mContext.getString(R.string.setting_wizard_add_extra), true);
            mDefaultValues.put(mContext.getString(R.string.setting_wizard_endtime), true);
            mDefaultValues.put(mContext.getString(R.string.setting_wizard_duration), false);
            mDefaultValues.put(mContext.getString(R.string.setting_wizard_reminder_caption), true);
            mDefaultValues.put(mContext.getString(R.string.setting_wizard_add_category), true);
            mDefaultValues.put(mContext.getString(R.string.setting_on_passed_time), true);
            mDefaultValues.put(mContext.getString(R.string.setting_date), true);
            mDefaultValues.put(mContext.getString(R.string.setting_name), true);
            mDefaultValues.put(mContext.getString(R.string.setting_starttime), true);
            mDefaultValues.put(mContext.getString(R.string.setting_endtime), true);
            mDefaultValues.put(mContext.getString(R.string.setting_duration_time), false);
            mDefaultValues.put(mContext.getString(R.string.setting_addactivity_allday), true);
            mDefaultValues.put(mContext.getString(R.string.setting_confirm), true);
            mDefaultValues.put(mContext.getString(R.string.setting_choose_alarm), true);
            mDefaultValues.put(mContext.getString(R.string.setting_choosepic), true);
            mDefaultValues.put(mContext.getString(R.string.setting_infomenu), true);
            mDefaultValues.put(mContext.getString(R.string.setting_reminder), true);
            mDefaultValues.put(mContext.getString(R.string.setting_savediary), true);
            mDefaultValues.put(mContext.getString(R.string.setting_categories), true);
            mDefaultValues.put(mContext.getString(R.string.setting_availablefor), true);
            mDefaultValues.put(mContext.getString(R.string.setting_preselected_alarmtype), 0);

            mDefaultValues.put(mContext.getString(R.string.setting_activityview_choose_alarm), true);
            mDefaultValues.put(mContext.getString(R.string.setting_activityview_delete), true);
            mDefaultValues.put(mContext.getString(R.string.setting_activityview_edit), true);
            mDefaultValues.put(mContext.getString(R.string.setting_category_1), true);
            mDefaultValues.put(mContext.getString(R.string.setting_category_2), true);
            mDefaultValues.put(mContext.getString(R.string.setting_category_3), true);
            mDefaultValues.put(mContext.getString(R.string.setting_category_4), true);
            mDefaultValues.put(mContext.getString(R.string.setting_category_5), true);
            mDefaultValues.put(mContext.getString(R.string.setting_category_6), true);
            mDefaultValues.put(mContext.getString(R.string.setting_activityview_show_qhw2), true);
            mDefaultValues.put(mContext.getString(R.string.setting_activityview_qhw2), true);
            mDefaultValues.put(mContext.getString(R.string.setting_activityview_digital_countdown), true);

            mDefaultValues.put(mContext.getString(R.string.setting_showmonthsymbol), 2);
            mDefaultValues.put(mContext.getString(R.string.settings_display_clock), 0);

            mDefaultValues.put(mContext.getString(R.string.setting_daycolor), true);
            mDefaultValues.put(mContext.getString(R.string.setting_showholidays), true);

            mDefaultValues.put(mContext.getString(R.string.setting_travel_mode), false);

            mDefaultValues.put(mContext.getString(R.string.setting_alarming_time), 30000);

            mDefaultValues.put(mContext.getString(R.string.setting_weekview_recurrent), true);
            mDefaultValues.put(mContext.getString(R.string.setting_weekview_free), true);
            mDefaultValues.put(mContext.getString(R.string.setting_weekview_add), true);

            mDefaultValues.put(mContext.getString(R.string.setting_calendar_clock_view_clocktype), 0);
            mDefaultValues.put(mContext.getString(R.string.setting_time_input_view_method), 2);
            mDefaultValues.put(mContext.getString(R.string.setting_day_classification_method), 1);

            mDefaultValues.put(mContext.getString(R.string.setting_calendarview_scrollbwd), true);
            mDefaultValues.put(mContext.getString(R.string.setting_calendarview_scrolldaysfwd), 2);
            mDefaultValues.put(mContext.getString(R.string.setting_calendarview_scrolldaysbwd), true);
            mDefaultValues.put(mContext.getString(R.string.setting_calendarview_listtime), true);
            mDefaultValues.put(mContext.getString(R.string.setting_calendarview_listtext), true);
            mDefaultValues.put(mContext.getString(R.string.setting_calendarview_showclock), true);

            mDefaultValues.put(mContext.getString(R.string.setting_calendarmenu_addactivity), true);
            mDefaultValues.put(mContext.getString(R.string.setting_calendarmenu_monthview), true);
            mDefaultValues.put(mContext.getString(R.string.setting_calendarmenu_weekview), true);
            mDefaultValues.put(mContext.getString(R.string.setting_calendarmenu_addtimer), true);
            mDefaultValues.put(mContext.getString(R.string.setting_calendarmenu_clock), true);
            mDefaultValues.put(mContext.getString(R.string.setting_calendarmenu_searchactivity), true);
            mDefaultValues.put(mContext.getString(R.string.setting_calendarmenu_baseactivities), true);
            mDefaultValues.put(mContext.getString(R.string.setting_calendarmenu_basetimers), true);

            mDefaultValues.put(mContext.getString(R.string.setting_checklist_create_mode), 1);
            mDefaultValues.put(mContext.getString(R.string.setting_checklist_edit), true);
            mDefaultValues.put(mContext.getString(R.string.setting_checklist_delete), true);
            mDefaultValues.put(mContext.getString(R.string.setting_checklist_speech), 0);
            mDefaultValues.put(mContext.getString(R.string.setting_checklist_newchecklist), true);
            mDefaultValues.put(mContext.getString(R.string.setting_checklist_handlechecklists), false);

            mDefaultValues.put(mContext.getString(R.string.setting_voicerecording_save_image), false);
            mDefaultValues.put(mContext.getString(R.string.setting_voicerecording_save_name), false);
            mDefaultValues.put(mContext.getString(R.string.setting_voicerecording_max_recording_time), 300000);
            mDefaultValues.put(mContext.getString(R.string.setting_voicerecording_play_in_list), false);

            mDefaultValues.put(mContext.getString(R.string.setting_use_TTS), true);
            mDefaultValues.put(mContext.getString(R.string.setting_editspeaker), true);
            mDefaultValues.put(mContext.getString(R.string.setting_spacespeak), false);
            mDefaultValues.put(mContext.getString(R.string.setting_speechrate), 132);


            // Performs a preference read at build time, but the value stored here is replaced by
            // the later true entry for the same key.
            mDefaultValues.put(mContext.getString(R.string.setting_enable_scrolling), getOldScrollingListSetting());

            mDefaultValues.put(mContext.getString(R.string.setting_toolbar_theme), 0);
            mDefaultValues.put(mContext.getString(R.string.setting_timebok_add_time), false);

            mDefaultValues.put(mContext.getString(R.string.setting_phone_new_number_in_contactlist),true);
            mDefaultValues.put(mContext.getString(R.string.setting_phone_missed_in_contactlist),false);
            mDefaultValues.put(mContext.getString(R.string.setting_phone_outgoing_in_contactlist),false);
            mDefaultValues.put(mContext.getString(R.string.setting_phone_received_in_contactlist),false);
            mDefaultValues.put(mContext.getString(R.string.setting_phone_last_dialled_number),true);

            mDefaultValues.put(mContext.getString(R.string.setting_phone_show_missed_call_notice),true);

            mDefaultValues.put(mContext.getString(R.string.setting_phonemenu_missed),true);
            mDefaultValues.put(mContext.getString(R.string.setting_phonemenu_received),true);
            mDefaultValues.put(mContext.getString(R.string.setting_phonemenu_outgoing),true);
            mDefaultValues.put(mContext.getString(R.string.setting_phonemenu_network),true);
            mDefaultValues.put(mContext.getString(R.string.setting_phonemenu_balance),false);
            mDefaultValues.put(mContext.getString(R.string.setting_phonemenu_clean_callists),false);

            // An empty string is returned as is by getString instead of the caller's default.
            // getInt and getLong fall back unless StringsUtil.isNumeric accepts it.
            mDefaultValues.put(mContext.getString(R.string.setting_phone_balancenumber),"");

            // Overwrites the entry put earlier from getOldScrollingListSetting, so lookups of this
            // key yield true.
            mDefaultValues.put(mContext.getString(R.string.setting_enable_scrolling), true);

            mDefaultValues.put(mContext.getString(R.string.setting_pager_view_swipe_page_change), true);

            // Replaces the 0 put for this key earlier in the build, so the stored clock type
            // default is 2.
            mDefaultValues.put(mContext.getString(R.string.setting_calendar_clock_view_clocktype), 2);
            mDefaultValues.put(mContext.getString(R.string.setting_clockview_date), true);
            mDefaultValues.put(mContext.getString(R.string.setting_show_daystatus), true);
            mDefaultValues.put(mContext.getString(R.string.setting_clockview_saytime), false);
            mDefaultValues.put(mContext.getString(R.string.setting_recurrentactivities), true);
            mDefaultValues.put(mContext.getString(R.string.setting_weekview_days_caption), 0);
            mDefaultValues.put(mContext.getString(R.string.setting_weekview_show_caption), 1);

            mDefaultValues.put(mContext.getString(R.string.setting_picktimer), true);
            mDefaultValues.put(mContext.getString(R.string.setting_choose_picture), true);
            mDefaultValues.put(mContext.getString(R.string.setting_nametimer), true);
            mDefaultValues.put(mContext.getString(R.string.setting_timertype), 0);
            // These six category keys repeat earlier puts with the same true value, so the map's
            // contents don't change.
            mDefaultValues.put(mContext.getString(R.string.setting_category_1), true);
            mDefaultValues.put(mContext.getString(R.string.setting_category_2), true);
            mDefaultValues.put(mContext.getString(R.string.setting_category_3), true);
            mDefaultValues.put(mContext.getString(R.string.setting_category_4), true);
            mDefaultValues.put(mContext.getString(R.string.setting_category_5), true);
            mDefaultValues.put(mContext.getString(R.string.setting_category_6), true);
            mDefaultValues.put(mContext.getString(R.string.setting_snoozebutton), true);

            mDefaultValues.put(mContext.getString(R.string.setting_use_alarm_notification), 0);
            mDefaultValues.put(mContext.getString(R.string.setting_vibrate_at_reminder), true);

            // A semicolon-separated list computed once here; getString returns it verbatim.
            mDefaultValues.put(mContext.getString(R.string.setting_visible_info_types), getVisibleInfotypesDefault());
        }
    }
    return mDefaultValues;
  }

  /**
   * Instantiates each info client only to read its id, then joins the ids with semicolons and ends
   * with the literal checklist, giving the form timerId;pictureId;voiceNoteId;noteId;checklist.
   */
  private static String getVisibleInfotypesDefault() {
      final StringBuilder sb = new StringBuilder();
      sb.append(new TimerHandiInfoClient().getId()).append(";");
      sb.append(new PictureHandiInfoClient().getId()).append(";");
      sb.append(new VoiceNoteHandiInfoClient().getId()).append(";");
      sb.append(new NoteHandiInfoClient().getId()).append(";");
      sb.append("checklist");
      return sb.toString();
  }

  /**
   * Only the first registered Application is kept and later calls are ignored. Registering after
   * the map was built doesn't change the map.
   */
  public static void registerApplicationContext(Application application) {
      if(mContext == null)
          mContext = application;
  }

  /**
   * Integer values are returned directly. Any other type goes through its text: a String "12"
   * yields 12 when StringsUtil.isNumeric accepts it, while text it rejects gives defaultValue, as
   * does a missing key.
   */
  public static int getInt(String key, int defaultValue) {
    Object value = getDefaultValues().get(key);
    if(value != null) {
        try {
          // The cast throws ClassCastException for any non-Integer value, which routes to the
          // text-based fallback below.
          return (Integer) value;
        } catch (ClassCastException e) {
            if(StringsUtil.isNumeric(value.toString())) {
                return Integer.parseInt(value.toString());
            } else {
                return defaultValue;
            }
        }
    } else {
        return defaultValue;
    }
  }

  /**
   * Only Boolean values count. An Integer default such as 0 for setting_addactivity returns
   * defaultValue, not false.
   */
  public static boolean getBoolean(String key, boolean defaultValue) {
    Object value = getDefaultValues().get(key);
    if(value != null && value instanceof Boolean) {
        return (Boolean)  value;
    } else {
        return defaultValue;
    }
  }

  /**
   * Any stored type is converted with toString, so Integer 2 becomes "2" and Boolean true becomes
   * "true"; only an absent key returns defaultValue.
   */
  public static String getString(String key, String defaultValue) {
    Object value = getDefaultValues().get(key);
    if(value != null) {
        return value.toString();
    } else {
        return defaultValue;
    }
  }

  /**
   * Every numeric default in the map is stored as Integer, so the Long cast fails for them and the
   * value is parsed from text instead. For example, setting_alarming_time holds Integer 30000: the
   * cast throws, and "30000" is parsed to 30000L when StringsUtil.isNumeric accepts it.
   */
  public static long getLong(String key, long defaultValue) {
    Object value = getDefaultValues().get(key);
    if(value != null) {
        try {
            return (Long) value;
        } catch (ClassCastException e) {
            if(StringsUtil.isNumeric(value.toString())) {
                return Long.parseLong(value.toString());
            } else {
                return defaultValue;
            }
        }
    } else {
        return defaultValue;
    }
  }

    /**
     * Reads the stored boolean under R.string.enable_scrolling through HandiPreferences,
     * defaulting to false. It is called only from the map build, where mContext has already been
     * checked as non-null.
     */
    private static boolean getOldScrollingListSetting() {
        return new HandiPreferences(mContext).getBoolean(mContext.getString(R.string.enable_scrolling), false);
    }

}
