/*
 * Builds the calendar menu from per-item settings, shows it through BaseListView, and opens the
 * screen for the chosen item id. Screens that can change the calendar day (add activity, add
 * timer) hand their result straight to this view's caller, and this view then finishes. The others
 * are started with RESULT_REFRESH so the list is rebuilt when they come back cancelled. Leaving
 * the list other than by choosing an item or asking for a refresh closes the menu.
 */
package com.melravel.handicalendar.calendar;

import android.content.Intent;
import android.os.Bundle;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.settings.SettingsMenuView;
import com.melravel.handicalendar.shared.data.ListItem;
import com.melravel.handicalendar.shared.other.WizardHwKeyClick;
import com.melravel.handicalendar.shared.util.HandiPreferences;
import com.melravel.handicalendar.shared.views.BaseListView;
import com.melravel.handicalendar.shared.views.RootView;
import com.melravel.handicalendar.shared.widgets.Caption;

import java.util.ArrayList;

public class CalendarMenuView extends RootView {

    public static final String CURRENT_DATE = "currentDate";

    private static final int REQUEST_CODE_CAN_UPDATE_CALENDAR_VIEW_DATE = 101;
    private static final int HANDI_LIST_ACTIVITY_RESULT_CODE = 1001;
    private static final int DEFAULT_DATE = -1;
    // Used both as request code and as result code asking for a list refresh
    private static final int RESULT_REFRESH = 128;
    /**
     * Day passed by the caller under CURRENT_DATE, or DEFAULT_DATE (-1) when none was given; only
     * a real value is forwarded to the add-activity wizard.
     */
    private Long mStartDate;
    private HandiPreferences mSettings;

    // Menu items
    private static final int MENU_ADD_ACTIVITY = 0;
    private static final int MENU_ADD_TIMER = 3;
    private static final int MENU_CLOCK = 4;
    private static final int MENU_SEARCH_ACTIVITY = 5;
    private static final int MENU_BASE_ACTIVITIES = 6;
    private static final int MENU_BASE_TIMERS = 7;
    private static final int MENU_SETTINGS = 8;
    private static final int MENU_EXIT = 9;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mStartDate = getIntent().getLongExtra(CalendarMenuView.CURRENT_DATE, DEFAULT_DATE);
        mSettings = new HandiPreferences(this);
        // On recreation the list is not started again; the BaseListView already running still
        // delivers its result here.
        if (savedInstanceState == null) {
            setList();
        }

    }

    private void setList() {
        // Each optional item is shown when its setting is missing.
        boolean addActivity = mSettings.getBoolean(R.string.setting_calendarmenu_addactivity, true);
        boolean addTimer = mSettings.getBoolean(R.string.setting_calendarmenu_addtimer, true);
        boolean clock = mSettings.getBoolean(R.string.setting_calendarmenu_clock, true);
        boolean searchActivity = mSettings.getBoolean(R.string.setting_calendarmenu_searchactivity, true);
        boolean baseActivities = mSettings.getBoolean(R.string.setting_calendarmenu_baseactivities, true);
        boolean baseTimers = mSettings.getBoolean(R.string.setting_calendarmenu_basetimers, true);

        ArrayList<ListItem> menuItems = new ArrayList<ListItem>();
        if (addActivity) {
            menuItems.add(new ListItem(R.string.addactivity, R.drawable.add_activity_icn, MENU_ADD_ACTIVITY));
        }
        if (addTimer) {
            menuItems.add(new ListItem(R.string.addtimer, R.drawable.timer_icn, MENU_ADD_TIMER));
        }
        if (clock) {
            ListItem clockItem = new ListItem(R.string.clock, MENU_CLOCK);
            // clock widget type
            clockItem.setWidget(ListItem.WIDGET_CLOCK);
            menuItems.add(clockItem);
        }
        if (searchActivity) {
            menuItems.add(new ListItem(R.string.searchactivity, R.drawable.search_activity_icn, MENU_SEARCH_ACTIVITY));
        }
        if (baseActivities) {
            menuItems.add(new ListItem(R.string.baseactivities, R.drawable.baseactivities_icn, MENU_BASE_ACTIVITIES));
        }
        if (baseTimers) {
            menuItems.add(new ListItem(R.string.basetimers, R.drawable.basetimers_icn, MENU_BASE_TIMERS));
        }

         // Always added, whatever the settings above say.
         menuItems.add(new ListItem(R.string.settings, R.drawable.handi_settings_icn, MENU_SETTINGS));

        Intent list = new Intent(this, BaseListView.class);
        list.putExtra("handiBaseListViewCaptionIcon", R.drawable.menu_icn);
        list.putExtra("handiBaseListViewCaptionTitle", R.string.calendarmenu);
        list.putExtra("handiBaseListViewCaptionStyle", Caption.USER_MODE);
        list.putExtra("handiBaseListViewItems", menuItems);
        list.putExtra("handiBaseListViewToolbarType", BaseListView.TOOLBAR_NEXT_BACK);
        list.putExtra("handiForceAbsHandiListViewUpdate", true);
        startActivityForResult(list, HANDI_LIST_ACTIVITY_RESULT_CODE);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from the add-activity and add-timer screens, including any new day for the
        // calendar, pass through unchanged and the menu closes; the later branches exclude this
        // request code, so no return is needed.
        if (requestCode == REQUEST_CODE_CAN_UPDATE_CALENDAR_VIEW_DATE) {
            setResult(resultCode, data);
            finish();
        }
        if (requestCode == HANDI_LIST_ACTIVITY_RESULT_CODE) {
            // RESULT_REFRESH rebuilds the list so changed settings are read again; any other
            // non-OK result, such as back, closes the menu.
            if (resultCode != RESULT_OK) {
                if (resultCode == RESULT_REFRESH) {
                    setList();
                    return;
                }
                finish();
                return;
            }
            // -1 matches no menu id, so nothing is opened when the extra is missing.
            int result = data.getIntExtra("handiBaseListViewResult", -1);
            if (result == MENU_ADD_ACTIVITY) {
                Intent intent = new Intent(this, SelectAddActivityWizard.class);
                // The caller's day is forwarded only when one was supplied; otherwise the wizard
                // gets no CURRENT_DATE extra.
                if(mStartDate!= DEFAULT_DATE)
                    intent.putExtra(CURRENT_DATE, mStartDate);
                startActivityForResult(intent, REQUEST_CODE_CAN_UPDATE_CALENDAR_VIEW_DATE);
            } else if (result == MENU_ADD_TIMER) {
                Intent intent = new Intent(this, AddTimerWizard.class);
                intent.putExtra("se.melravel.shared.views.RootView.SETTINGS_MODE", 1000);
                startActivityForResult(intent, REQUEST_CODE_CAN_UPDATE_CALENDAR_VIEW_DATE);
            } else if (result == MENU_CLOCK) {
                Intent intent = new Intent(this, CalendarClockView.class);
                startActivityForResult(intent, RESULT_REFRESH);
            } else if (result == MENU_SEARCH_ACTIVITY) {
                // Handler passed to the search view in the rootViewHardwareClickHandler extra; it
                // names CalendarMainView by its class name.
                WizardHwKeyClick hwKeyClickHandler = new WizardHwKeyClick(R.string.search_activity_wizard_cancel, R.drawable.search_activity_icn,
                        CalendarMainView.class.getName());
                Intent intent = new Intent(this, SearchActivityView.class);
                intent.putExtra("rootViewHardwareClickHandler", hwKeyClickHandler);
                startActivityForResult(intent, RESULT_REFRESH);
            }
            // A second if chain, but the ids are distinct, so at most one branch across both
            // chains runs.
            if (result == MENU_BASE_ACTIVITIES) {
                Intent baseActivities = new Intent(this, BaseActivitiesView.class);
                startActivityForResult(baseActivities, RESULT_REFRESH);
            } else if (result == MENU_BASE_TIMERS) {
                Intent baseTimers = new Intent(this, BaseTimersView.class);
                startActivityForResult(baseTimers, RESULT_REFRESH);
            } else if (result == MENU_SETTINGS) {
                Intent intent = new Intent(this, SettingsMenuView.class);
                startActivityForResult(intent, RESULT_REFRESH);
            } else if (result == MENU_EXIT) {
                finish();
            }
        } else if (requestCode != REQUEST_CODE_CAN_UPDATE_CALENDAR_VIEW_DATE && resultCode == RESULT_CANCELED) {
            setList();
        }
    }
}
