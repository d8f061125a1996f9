/*
 * Builds the top-level settings menu and hands it to a generic list screen. On a fresh start it
 * reads the code-protection preference; when that is set, a code entry screen is launched first
 * and the menu is built only after it returns RESULT_OK. initSettingsView assembles a fixed run of
 * ListItems. Each item opens either its own settings screen or a SimpleSettingsView described by a
 * SimpleSettingsData. It then appends the items of every registered GlobalSettingsClient sorted by
 * sort order, and ends with log, about and log-out entries. onActivityResult routes the list
 * screen's answer: a log-out choice calls logOut, and a missing result closes this screen.
 */
package com.melravel.handicalendar.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.calendar.AddActivitySettingsView;
import com.melravel.handicalendar.calendar.AlarmSoundSettingsView;
import com.melravel.handicalendar.calendar.BaseActivitiesSettingsView;
import com.melravel.handicalendar.calendar.BaseTimerSettingsView;
import com.melravel.handicalendar.common.settings.ConfigSettings;
import com.melravel.handicalendar.shared.data.ListItem;
import com.melravel.handicalendar.shared.settings.AboutSettingView;
import com.melravel.handicalendar.shared.settings.LogSettingsView;
import com.melravel.handicalendar.shared.settings.SimpleSettingsData;
import com.melravel.handicalendar.shared.settings.SimpleSettingsView;
import com.melravel.handicalendar.shared.settings.TTSSettingsMenu;
import com.melravel.handicalendar.shared.settings.provider.GlobalSettingsClient;
import com.melravel.handicalendar.shared.settings.provider.GlobalSettingsProvider;
import com.melravel.handicalendar.shared.util.HandiPreferences;
import com.melravel.handicalendar.shared.views.BaseListView;
import com.melravel.handicalendar.shared.views.SettingsView;
import com.melravel.handicalendar.shared.widgets.Caption;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SettingsMenuView extends  SettingsView {
    /**
     * Id carried by the log-out item; onActivityResult compares it with the
     * handiBaseListViewResult extra returned by the list screen to decide whether to call logOut.
     */
    private static final int LOGOUT_RESULT_ID = 102;
    /**
     * Request code for the code entry screen. The settings list itself is started with request
     * code 0, so only this value can lead onActivityResult into building the menu.
     */
    private static final int ENTER_CODE_REQUEST = 103;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the child screen started during the first run is still open and reports
        // back through onActivityResult, so launching it again here would open a second copy.
        if (savedInstanceState != null) {
            return;
        }
        HandiPreferences hp = new HandiPreferences(this);
        // The preference defaults to false, so a device that never stored it goes straight to the
        // menu.
        if (hp.getBoolean(R.string.setting_codeprotect, false)) {
            startCodeProtection();
        } else {
            initSettingsView();
        }
    }

    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only a successful code entry builds the menu. Every other outcome, including a code
        // entry that did not return RESULT_OK, falls to the checks below, which read the list
        // screen's answer.
        if ((requestCode == ENTER_CODE_REQUEST) && (resultCode == Activity.RESULT_OK)) {
            initSettingsView();
        } else if (intent != null) {
            // The list screen reports the chosen item's id under this key. The default 0 matches
            // nothing here, so an answer without that extra leaves this screen open and does
            // nothing.
            int result = intent.getIntExtra("handiBaseListViewResult", 0);
            if (result == LOGOUT_RESULT_ID) {
                logOut();
            }
        } else {
            // Without result data there is nothing to act on, so this screen closes as well.
            finish();
        }
    }

    /**
     * Asks for the stored code before any settings are shown; the answer returns to
     * onActivityResult under ENTER_CODE_REQUEST.
     */
    private void startCodeProtection() {
        Intent intent = new Intent(this, CodeProtectCodeInput.class);
        intent.putExtra("com.melravel.handicalendar.settings.CodeProtectCodeInput.TITLE", R.string.settings);
        intent.putExtra("com.melravel.handicalendar.settings.CodeProtectCodeInput.TOOLBAR", ENTER_CODE_REQUEST);
        // Passes false for the shared settings-mode flag, whereas WizardCodeProtectInput forwards
        // the flag it was given.
        intent.putExtra("se.melravel.shared.views.RootView.SETTINGS_MODE", false);
        startActivityForResult(intent, ENTER_CODE_REQUEST);
    }

    /**
     * The order of the add calls is the order of the rows handed to the list screen: code
     * protection first, the fixed calendar pages, then client items, and log, about and log-out
     * last.
     */
    private void initSettingsView() {
        List<ListItem> items = new ArrayList<ListItem>();
        items.add(getCodeProtectionView());
        items.add(getCalendarViewSetting());
        items.add(getActivityViewSetting());
        items.add(getAddActivityViewSetting());
        items.add(getEditActivityViewSetting());
        items.add(getInfoMenuSetting());
        items.add(getCalendarMenuViewSetting());
        items.add(getTimeViewSetting());
        items.add(getTimeInputSetting());
        items.add(getClockViewSetting());
        items.add(getMonthViewSetting());
        items.add(getWeekViewSetting());
        items.add(getStartTimerSetting());
        items.add(getBaseActivitySettings());
        items.add(getBaseTimerSettings());
        items.add(getCategorySetting());
        items.add(getAlarmSoundSettings());
        items.add(getAlarmViewSetting());
        items.add(getTTSSettingMenu());
        // The items the registered clients (checklist, voice notes) contribute, in their sort order
        List<ListItem> clientItems = new ArrayList<ListItem>();
        for (GlobalSettingsClient client : GlobalSettingsProvider.getAllClients()) {
            clientItems.addAll(client.getMenuItems(this));
            clientItems.addAll(client.getSystemItems(this));
        }
        // Sorts ascending by getSortOrder, so orders 30, 10, 20 end as 10, 20, 30.
        // Collections.sort is stable, so items with equal sort order keep the order in which they
        // were collected: client by client, with menu items before system items.
        Collections.sort(clientItems, (a, b) -> a.getSortOrder() - b.getSortOrder());
        // Client items land after every fixed calendar entry and before the log, about and log-out
        // rows.
        items.addAll(clientItems);
        items.add(getLogSettingsView());
        items.add(getAboutView());
        
        items.add(createLogOutItem());

        Intent intent = new Intent(this, BaseListView.class);
        intent.putExtra("handiBaseListViewCaptionTitle", R.string.settings);
        // The cast selects the Serializable overload of putExtra; ArrayList implements
        // Serializable.
        intent.putExtra("handiBaseListViewItems", (java.io.Serializable) items);
        intent.putExtra("handiBaseListViewCaptionStyle", Caption.SETTINGS_MODE);
        intent.putExtra("handiBaseListViewToolbarType", 101);

        // Request code 0 keeps the list's answer out of the ENTER_CODE_REQUEST branch. As a
        // result, it is only checked for the log-out id or for missing data.
        startActivityForResult(intent, 0);
    }

    /**
     * Calendar view page: a checkbox, then a three-way option box with values 0, 1 and 2, then
     * three more checkboxes. Each control is bound to the setting key string passed as its second
     * argument.
     */
    private ListItem getCalendarViewSetting() {
        SimpleSettingsData simpleSettingsData = new SimpleSettingsData(getString(R.string.calendarview));
        simpleSettingsData.addCheckbox(getString(R.string.calendarview_scrollbwd), getString(R.string.setting_calendarview_scrollbwd));

        // LinkedHashMap keeps put order when iterated, which a HashMap would not guarantee. Each
        // label is paired with the Integer value that stands for that choice under the given
        // setting key.
        Map<String, Integer> mOptionMap = new LinkedHashMap<String, Integer>();
        mOptionMap.put(getString(R.string.not_allowed), 0);
        mOptionMap.put(getString(R.string.calendarview_scroll6daysfwd), 1);
        mOptionMap.put(getString(R.string.calendarview_unlimited), 2);
        simpleSettingsData.addOptionBox(getString(R.string.calendarview_scrolldaysfwd), getString(R.string.setting_calendarview_scrolldaysfwd),
                mOptionMap);

        simpleSettingsData.addCheckbox(getString(R.string.calendarview_scrolldaysbwd), getString(R.string.setting_calendarview_scrolldaysbwd));
        simpleSettingsData.addCheckbox(getString(R.string.calendarview_listtime), getString(R.string.setting_calendarview_listtime));
        simpleSettingsData.addCheckbox(getString(R.string.calendarview_listtext), getString(R.string.setting_calendarview_listtext));

        Intent intent = new Intent(this, SimpleSettingsView.class);
        intent.putExtra("simpleSettingsViewData", simpleSettingsData);
        // The (String) null cast selects the String overload of the ListItem constructor. The
        // other overload takes the int id, as used by the log-out item.
        return new ListItem(getString(R.string.calendarview), (String) null, intent);
    }

    private ListItem getActivityViewSetting() {
        SimpleSettingsData simpleSettingsData = new SimpleSettingsData(getString(R.string.activityview));
        // Each entry in a collection box pairs a visible label with its own setting key string,
        // unlike an option box, where all labels share one key and differ by value.
        Map<String, String> mCollectionMap = new LinkedHashMap<String, String>();
        mCollectionMap.put(getString(R.string.activityview_delete), getString(R.string.setting_activityview_delete));
        mCollectionMap.put(getString(R.string.activityview_edit), getString(R.string.setting_activityview_edit));
        mCollectionMap.put(getString(R.string.alarm_choose_button), getString(R.string.setting_activityview_choose_alarm));
        // The first box groups the three toolbar entries; the second box below groups the three
        // entries under settings_show_title_qhw.
        simpleSettingsData.addCollectionBox(getString(R.string.settings_show_title_toolbar), mCollectionMap);
        
        Map<String, String> mCollectionMap2 = new LinkedHashMap<String, String>();
        mCollectionMap2.put(getString(R.string.activityview_show_qhw2),getString(R.string.setting_activityview_show_qhw2));
        mCollectionMap2.put(getString(R.string.activityview_qhw2), getString(R.string.setting_activityview_qhw2));
        mCollectionMap2.put(getString(R.string.activityview_digital_countdown), getString(R.string.setting_activityview_digital_countdown));
        simpleSettingsData.addCollectionBox(getString(R.string.settings_show_title_qhw), mCollectionMap2);

        Intent intent = new Intent(this, SimpleSettingsView.class);
        intent.putExtra("simpleSettingsViewData", simpleSettingsData);
        return new ListItem(getString(R.string.activityview), (String) null, intent);
    }

    /**
     * Pages with a dedicated settings screen need only the target Intent; all their controls are
     * defined by that screen rather than by a SimpleSettingsData.
     */
    private ListItem getAddActivityViewSetting() {
        Intent intent = new Intent(this, AddActivitySettingsView.class);
        return new ListItem(getString(R.string.addactivity), (String) null, intent);
    }
    
    /**
     * The edit view page is a single collection box with fourteen entries, each label tied to its
     * own setting key.
     */
    private ListItem getEditActivityViewSetting() {
        SimpleSettingsData simpleSettingsData = new SimpleSettingsData(getString(R.string.editview));
        Map<String, String> mCollectionMap = new LinkedHashMap<String, String>();
        mCollectionMap.put(getString(R.string.date), getString(R.string.setting_date));
        mCollectionMap.put(getString(R.string.name), getString(R.string.setting_name));
        mCollectionMap.put(getString(R.string.starttime), getString(R.string.setting_starttime));
        mCollectionMap.put(getString(R.string.endtime), getString(R.string.setting_endtime));
        mCollectionMap.put(getString(R.string.time_duration), getString(R.string.setting_duration_time));
        mCollectionMap.put(getString(R.string.addactivity_allday), getString(R.string.setting_addactivity_allday));
        mCollectionMap.put(getString(R.string.confirm), getString(R.string.setting_confirm));
        mCollectionMap.put(getString(R.string.alarm_choose), getString(R.string.setting_choose_alarm));
        mCollectionMap.put(getString(R.string.choosepic), getString(R.string.setting_choosepic));
        mCollectionMap.put(getString(R.string.infomenu), getString(R.string.setting_infomenu));
        mCollectionMap.put(getString(R.string.reminder), getString(R.string.setting_reminder));
        mCollectionMap.put(getString(R.string.savediary), getString(R.string.setting_savediary));
        mCollectionMap.put(getString(R.string.category_setting), getString(R.string.setting_categories));
        mCollectionMap.put(getString(R.string.availablefor_setting), getString(R.string.setting_availablefor));
        simpleSettingsData.addCollectionBox(getString(R.string.settings_show_title), mCollectionMap);
        
        Intent intent = new Intent(this, SimpleSettingsView.class);
        intent.putExtra("simpleSettingsViewData", simpleSettingsData);
        return new ListItem(getString(R.string.editview), (String) null, intent);
    }
    
    private ListItem getInfoMenuSetting() {
        Intent intent = new Intent(this, InfoMenuSettingsView.class);
        return new ListItem(getString(R.string.infomenu), (String) null, intent);
    }

    /**
     * Calendar menu page: one collection box with six entries, one setting key each.
     */
    private ListItem getCalendarMenuViewSetting() {
        SimpleSettingsData simpleSettingsData = new SimpleSettingsData(getString(R.string.calendarmenu));
        Map<String, String> mCollectionMap = new LinkedHashMap<String, String>();
        mCollectionMap.put(getString(R.string.addactivity), getString(R.string.setting_calendarmenu_addactivity));
        mCollectionMap.put(getString(R.string.addtimer), getString(R.string.setting_calendarmenu_addtimer));
        mCollectionMap.put(getString(R.string.clock), getString(R.string.setting_calendarmenu_clock));
        mCollectionMap.put(getString(R.string.searchactivity), getString(R.string.setting_calendarmenu_searchactivity));
        mCollectionMap.put(getString(R.string.baseactivities), getString(R.string.setting_calendarmenu_baseactivities));
        mCollectionMap.put(getString(R.string.basetimers), getString(R.string.setting_calendarmenu_basetimers));
        simpleSettingsData.addCollectionBox(getString(R.string.settings_show_title), mCollectionMap);

        Intent intent = new Intent(this, SimpleSettingsView.class);
        intent.putExtra("simpleSettingsViewData", simpleSettingsData);
        return new ListItem(getString(R.string.calendarmenu), (String) null, intent);
    }

    /**
     * Page shown under the general caption: a four-way symbol choice with values 0 to 3, a two-way
     * choice with 0 and 1, and two checkboxes.
     */
    private ListItem getTimeViewSetting() {
        SimpleSettingsData simpleSettingsData = new SimpleSettingsData(getString(R.string.general));

        Map<String, Integer> mOptionMap = new LinkedHashMap<String, Integer>();
        mOptionMap.put(getString(R.string.handisymbol), 0);
        mOptionMap.put(getString(R.string.pictogram), 1);
        mOptionMap.put(getString(R.string.weeknumber), 2);
        mOptionMap.put(getString(R.string.no_symbol_weeknum), 3);
        simpleSettingsData.addOptionBox(getString(R.string.showmonthsymbol), getString(R.string.setting_showmonthsymbol), mOptionMap);

        Map<String, Integer> mOptionMap2 = new LinkedHashMap<String, Integer>();
        mOptionMap2.put(getString(R.string.add_activity), 0);
        mOptionMap2.put(getString(R.string.analogue_clock), 1);
        // The value 0 goes with the add_activity label and 1 with analogue_clock, both stored
        // under the settings_display_clock key.
        simpleSettingsData.addOptionBox(getString(R.string.analogue_or_activity), getString(R.string.settings_display_clock), mOptionMap2);

        simpleSettingsData.addCheckbox(getString(R.string.daycolor), getString(R.string.setting_daycolor));

        simpleSettingsData.addCheckbox(getString(R.string.showholidays), getString(R.string.setting_showholidays));

        Intent intent = new Intent(this, SimpleSettingsView.class);
        intent.putExtra("simpleSettingsViewData", simpleSettingsData);
        return new ListItem(getString(R.string.general), (String) null, intent);
    }

    /**
     * Time input page: four input methods with values 0 to 3, and a two-way classification choice
     * with values 0 and 1.
     */
    private ListItem getTimeInputSetting() {
        SimpleSettingsData simpleSettingsData = new SimpleSettingsData(getString(R.string.time_input));

        Map<String, Integer> mOptionMap = new LinkedHashMap<String, Integer>();
        mOptionMap.put(getString(R.string.digital_with_nummers), 0);
        mOptionMap.put(getString(R.string.analog_with_dial), 1);
        mOptionMap.put(getString(R.string.digital_with_analog_button), 2);
        mOptionMap.put(getString(R.string.analog_with_digital_button), 3);
        simpleSettingsData.addOptionBox(getString(R.string.time_input_method), getString(R.string.setting_time_input_view_method), mOptionMap);

        Map<String, Integer> mOptionMap2 = new LinkedHashMap<String, Integer>();
        mOptionMap2.put(getString(R.string.fm_and_em), 0);
        mOptionMap2.put(getString(R.string.day_and_night), 1);
        simpleSettingsData.addOptionBox(getString(R.string.analog_time_classification), getString(R.string.setting_day_classification_method),
                mOptionMap2);

        // Both labels are added after the option boxes, so both explanations follow the
        // classification choice; Gravity.CENTER is passed as their alignment.
        simpleSettingsData.addLabel(getString(R.string.fm_and_em_explanation), Gravity.CENTER);
        simpleSettingsData.addLabel(getString(R.string.day_and_night_explanation), Gravity.CENTER);

        Intent intent = new Intent(this, SimpleSettingsView.class);
        intent.putExtra("simpleSettingsViewData", simpleSettingsData);
        return new ListItem(getString(R.string.time_input), (String) null, intent);
    }

    /**
     * Clock view page: a collection box of three entries, then a clock type option with values 0,
     * 1 and 2.
     */
    private ListItem getClockViewSetting() {
        SimpleSettingsData simpleSettingsData = new SimpleSettingsData(getString(R.string.clockview));

        Map<String, String> mCollectionMap = new LinkedHashMap<String, String>();
        mCollectionMap.put(getString(R.string.clockview_date), getString(R.string.setting_clockview_date));
        mCollectionMap.put(getString(R.string.show_daystatus), getString(R.string.setting_show_daystatus));
        mCollectionMap.put(getString(R.string.clockview_saytime), getString(R.string.setting_clockview_saytime));
        simpleSettingsData.addCollectionBox(getString(R.string.settings_show_title), mCollectionMap);

        Map<String, Integer> mOptionMap = new LinkedHashMap<String, Integer>();
        mOptionMap.put(getString(R.string.analog), 0);
        mOptionMap.put(getString(R.string.digital), 1);
        mOptionMap.put(getString(R.string.analog_and_digital), 2);
        simpleSettingsData.addOptionBox(getString(R.string.clock), getString(R.string.setting_calendar_clock_view_clocktype), mOptionMap);

        Intent intent = new Intent(this, SimpleSettingsView.class);
        intent.putExtra("simpleSettingsViewData", simpleSettingsData);
        return new ListItem(getString(R.string.clockview), (String) null, intent);
    }

    /**
     * Month view page: a one-entry collection box followed by a label added through the overload
     * without a gravity argument.
     */
    private ListItem getMonthViewSetting() {
        SimpleSettingsData simpleSettingsData = new SimpleSettingsData(getString(R.string.monthview));

        Map<String, String> mCollectionMap = new LinkedHashMap<String, String>();
        mCollectionMap.put(getString(R.string.recurrentactivities), getString(R.string.setting_recurrentactivities));
        simpleSettingsData.addCollectionBox(getString(R.string.settings_show_title), mCollectionMap);

        simpleSettingsData.addLabel(getString(R.string.recurrentactivities2));

        Intent intent = new Intent(this, SimpleSettingsView.class);
        intent.putExtra("simpleSettingsViewData", simpleSettingsData);
        return new ListItem(getString(R.string.monthview), (String) null, intent);
    }

    /**
     * Week view page: 0 goes with the weekview_days_7 label and 1 with weekview_days_5, then a
     * two-way choice between time and image, then a collection box of two entries.
     */
    private ListItem getWeekViewSetting() {
        SimpleSettingsData simpleSettingsData = new SimpleSettingsData(getString(R.string.weekview));

        Map<String, Integer> mOptionMap = new LinkedHashMap<String, Integer>();
        mOptionMap.put(getString(R.string.weekview_days_7), 0);
        mOptionMap.put(getString(R.string.weekview_days_5), 1);

        simpleSettingsData.addOptionBox(getString(R.string.weekview_days_caption), getString(R.string.setting_weekview_days_caption), mOptionMap);

        Map<String, Integer> mOptionMap2 = new LinkedHashMap<String, Integer>();
        mOptionMap2.put(getString(R.string.weekview_show_time), 0);
        mOptionMap2.put(getString(R.string.image), 1);
        simpleSettingsData.addOptionBox(getString(R.string.weekview_show_caption), getString(R.string.setting_weekview_show_caption), mOptionMap2);

        Map<String, String> mCollectionMap = new LinkedHashMap<String, String>();
        mCollectionMap.put(getString(R.string.weekview_recurrent), getString(R.string.setting_weekview_recurrent));
        mCollectionMap.put(getString(R.string.weekview_free), getString(R.string.setting_weekview_free));
        simpleSettingsData.addCollectionBox(getString(R.string.settings_show_title), mCollectionMap);

        Intent intent = new Intent(this, SimpleSettingsView.class);
        intent.putExtra("simpleSettingsViewData", simpleSettingsData);
        return new ListItem(getString(R.string.weekview), (String) null, intent);
    }

    /**
     * Add timer page: three checkboxes, then a timer type option with values 0, 1 and 2.
     */
    private ListItem getStartTimerSetting() {
        SimpleSettingsData simpleSettingsData = new SimpleSettingsData(getString(R.string.addtimer));

        simpleSettingsData.addCheckbox(getString(R.string.picktimer), getString(R.string.setting_picktimer));
        simpleSettingsData.addCheckbox(getString(R.string.choose_picture), getString(R.string.setting_choose_picture));
        simpleSettingsData.addCheckbox(getString(R.string.nametimer), getString(R.string.setting_nametimer));

        Map<String, Integer> mOptionMap2 = new LinkedHashMap<String, Integer>();
        mOptionMap2.put(getString(R.string.timer_1_99), 0);
        mOptionMap2.put(getString(R.string.timer_1_999), 1);
        mOptionMap2.put(getString(R.string.timer_hm), 2);
        simpleSettingsData.addOptionBox(getString(R.string.timertype), getString(R.string.setting_timertype), mOptionMap2);

        Intent intent = new Intent(this, SimpleSettingsView.class);
        intent.putExtra("simpleSettingsViewData", simpleSettingsData);
        return new ListItem(getString(R.string.addtimer), (String) null, intent);
    }

    private ListItem getBaseActivitySettings() {
        Intent intent = new Intent(this, BaseActivitiesSettingsView.class);
        String captionTitle = getString(R.string.baseactivities);

        return new ListItem(captionTitle, (String) null, intent);
    }

    private ListItem getBaseTimerSettings() {
        Intent intent = new Intent(this, BaseTimerSettingsView.class);
        String captionTitle = getString(R.string.basetimers);

        return new ListItem(captionTitle, (String) null, intent);
    }

    private ListItem getAlarmSoundSettings() {
        Intent intent = new Intent(this, AlarmSoundSettingsView.class);
        return new ListItem(getString(R.string.alarmsound), (String) null, intent);
    }

    private ListItem getCategorySetting() {
        Intent intent = new Intent(this, CategorySettingsView.class);
        return new ListItem(getString(R.string.category_setting), (String) null, intent);
    }

    /**
     * Alarm view page: a one-entry collection box for the snooze button. Its option box stores 0
     * for the full-screen label and 1 for the notification label under the
     * setting_use_alarm_notification key.
     */
    private ListItem getAlarmViewSetting() {
        SimpleSettingsData simpleSettingsData = new SimpleSettingsData(getString(R.string.alarm_sound_view));

        Map<String, String> mCollectionMap = new LinkedHashMap<String, String>();
        mCollectionMap.put(getString(R.string.snoozebutton), getString(R.string.setting_snoozebutton));
        simpleSettingsData.addCollectionBox(getString(R.string.settings_show_title), mCollectionMap);

        Map<String, Integer> mOptionMap = new LinkedHashMap<String, Integer>();
        mOptionMap.put(getString(R.string.alarm_view_settings_alarm_type_full_screen), 0);
        mOptionMap.put(getString(R.string.alarm_view_settings_alarm_type_notification), 1);
        simpleSettingsData.addOptionBox(getString(R.string.alarm_view_settings_alarm_type_title), getString(R.string.setting_use_alarm_notification), mOptionMap);

        Intent intent = new Intent(this, SimpleSettingsView.class);
        intent.putExtra("simpleSettingsViewData", simpleSettingsData);
        return new ListItem(getString(R.string.alarm_sound_view), (String) null, intent);
    }

    private ListItem getAboutView() {
        Intent intent = new Intent(this, AboutSettingView.class);
        return new ListItem(getString(R.string.abouthandi), (String) null, intent);
    }
    
    private ListItem getLogSettingsView() {
        Intent intent = new Intent(this, LogSettingsView.class);
        return new ListItem(getString(R.string.log_settings_title), (String) null, intent);
    }
    
    private ListItem getTTSSettingMenu() {
        Intent intent = new Intent(this, TTSSettingsMenu.class);
        return new ListItem(getString(R.string.speech), (String) null, intent);
    }
    
    /**
     * The label is the log-out text, one space, then the value of ConfigSettings.WHALE_USER_NAME,
     * read each time the menu is built.
     */
    private ListItem createLogOutItem() {
        String textString = getString(R.string.log_out) + " " + ConfigSettings.WHALE_USER_NAME.get();

        // The item carries LOGOUT_RESULT_ID and a null Intent. Its id is what the list screen
        // hands back and onActivityResult checks before calling logOut.
        return new ListItem(textString, LOGOUT_RESULT_ID, null);

    }
    
    /**
     * Added first in initSettingsView, so code protection is the top row of the menu.
     */
    private ListItem getCodeProtectionView() {
        return new ListItem(getString(R.string.code_protection_setting_title), (String) null, 
                new Intent(this, CodeProtectSettingView.class));
    }
}
