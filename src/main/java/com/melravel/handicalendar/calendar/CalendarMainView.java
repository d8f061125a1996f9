/*
 * Hosts the main calendar: a ViewPager of tab fragments linked to a TabLayout, under a caption
 * that shows the current day and sets the tab colours and icons. The day comes from the launching
 * intent, is replaced by saved state on recreation, and has its time cleared. Fragments get it as
 * arguments when attached, and through setCurrentDate when a tab is selected or a new activity
 * moves the date. They report back through the listener methods, and each date change refreshes
 * the caption.
 */
package com.melravel.handicalendar.calendar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.calendar.switcher.CalendarMainTabFragment;
import com.melravel.handicalendar.calendar.switcher.CalendarSwitchAdapter;
import com.melravel.handicalendar.calendar.switcher.CalendarViewPager;
import com.melravel.handicalendar.common.helpers.HandiDate;
import com.melravel.handicalendar.shared.other.ResultOkOnBackHwKeyClick;
import com.melravel.handicalendar.shared.util.HandiPreferences;
import com.melravel.handicalendar.shared.views.RootView;
import com.melravel.handicalendar.widget.CalendarCaption;
import com.google.android.material.tabs.TabLayout;

public class CalendarMainView extends RootView implements CalendarMainTabFragment.CalendarMainTabFragmentListener,
        CalendarCaption.CalendarCaptionListener {

    /**
     * Key for the day as a long in milliseconds, used for intent extras in and out, saved state
     * and fragment arguments.
     */
    public static final String DAY_TO_VIEW_IN_MS = "handiCalendarViewDayToDisplay";
    private static final String CURRENT_TAB = "handiCalendarView.CURRENT_TAB";
    private static final int REQUEST_CODE_ACTIVITY_VIEW = 104;

    private ViewPager mCalendarViewPager;
    private CalendarSwitchAdapter mCalendarSwitchAdapter;
    private CalendarCaption mCaption;
    /**
     * Initialised to now so it is never null, even for a fragment attached before onCreate reads
     * the intent and saved state.
     */
    private HandiDate mCurrentDate = new HandiDate();
    private int mCurrentTabIndex = 0;
    private TabLayout mCalendarTabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        drawLayout(R.layout.activity_calendar_main_view);

        mCaption = (CalendarCaption) findViewById(R.id.caption);
        mCaption.setCalendarCaptionListener(this);

        Intent intent = getIntent();
        if (intent.hasExtra(DAY_TO_VIEW_IN_MS)) {
            long dateInMs = intent.getLongExtra(DAY_TO_VIEW_IN_MS, System.currentTimeMillis());
            mCurrentDate = new HandiDate(dateInMs);
        }
        // Saved state wins over the intent; tab and date are restored together, and
        // onSaveInstanceState always writes both.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(CURRENT_TAB)) {
                mCurrentTabIndex = savedInstanceState.getInt(CURRENT_TAB);
                long dateInMs = savedInstanceState.getLong(DAY_TO_VIEW_IN_MS);
                mCurrentDate = new HandiDate(dateInMs);
            }
        }
        // Cleared after either source, and onActivityResult clears the returned date too, so the
        // equals check there compares days rather than instants.
        mCurrentDate.clearTime();
        // Must run before updateCaption, which uses the mCalendarTabLayout set up here.
        initCalendarSwitcher();
        updateCaption();

        setHwKeyHandler(new ResultOkOnBackHwKeyClick(this));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(CURRENT_TAB, mCurrentTabIndex);
        outState.putLong(DAY_TO_VIEW_IN_MS, mCurrentDate.getDateTimeInMs());

    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        Bundle bundle = new Bundle();
        bundle.putLong(DAY_TO_VIEW_IN_MS, mCurrentDate.getDateTimeInMs());
        fragment.setArguments(bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateCaption();
    }

    @Override
    public void onDateChanged(HandiDate newDate) {
        this.mCurrentDate = newDate;
        updateCaption();
    }

    @Override
    public void onIsSpeakSelectedChanged(boolean selected) {
        mCaption.setIsSpeakSelected(selected);
    }

    @Override
    public void onFinish(int result) {
        setResult(result);
        finish();
    }

    @Override
    public void onCreateActivity() {
        long currentDate = mCurrentDate.getDateTimeInMs();
        Intent addActivity = new Intent(this, SelectAddActivityWizard.class);
        addActivity.putExtra("currentDate", currentDate);
        startActivityForResult(addActivity, REQUEST_CODE_ACTIVITY_VIEW);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_ACTIVITY_VIEW && resultCode == RESULT_OK) {
            long newDateInMs = data.getLongExtra(DAY_TO_VIEW_IN_MS, System.currentTimeMillis());
            HandiDate newDate = new HandiDate(newDateInMs);
            newDate.clearTime();
            // Only a different day changes anything, and only the visible page's fragment is told;
            // other pages catch up in onTabSelected. Without a fragment for that page,
            // mCurrentDate still changes but the caption is left as it was.
            if (!mCurrentDate.equals(newDate)) {
                mCurrentDate = newDate;
                CalendarMainTabFragment fragment = (CalendarMainTabFragment) mCalendarSwitchAdapter.getFragment(mCalendarViewPager.getCurrentItem());
                if (fragment != null) {
                    fragment.setCurrentDate(mCurrentDate);
                    fragment.updateView();
                    updateCaption();
                }
            }
        }
    }

    @Override
    protected void applyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        int insetHeight = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars()).top;
        View statusBarReplacement = view.findViewById(R.id.status_bar_replacement);
        ViewGroup.LayoutParams layoutParams = statusBarReplacement.getLayoutParams();
        layoutParams.height = insetHeight;
        statusBarReplacement.setLayoutParams(layoutParams);
        super.applyWindowInsets(view, windowInsetsCompat);
    }

    private void initCalendarSwitcher() {
        mCalendarViewPager = (CalendarViewPager) findViewById(R.id.calendar_view_pager);
        mCalendarTabLayout = (TabLayout) findViewById(R.id.calendar_tab_layout);
        mCalendarSwitchAdapter = new CalendarSwitchAdapter(getSupportFragmentManager());

        mCalendarViewPager.setAdapter(mCalendarSwitchAdapter);
        mCalendarTabLayout.setupWithViewPager(mCalendarViewPager);
        // The restored tab, or 0 on a fresh start.
        mCalendarViewPager.setCurrentItem(mCurrentTabIndex);
        
        mCalendarTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
            
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
            
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int tabPosition = tab.getPosition();
                mCurrentTabIndex = tabPosition;
                mCalendarViewPager.setCurrentItem(tab.getPosition());
                CalendarMainTabFragment fragment = (CalendarMainTabFragment) mCalendarSwitchAdapter.getFragment(tab.getPosition());
                if (fragment != null) {
                    fragment.setCurrentDate(mCurrentDate);
                    fragment.updateView();
                }
            }
        });
    }

    private void updateCaption() {
        if (mCaption != null) {
            // The caption's colours are read after update, so the tab strip's background and
            // indicator match the day just shown.
            mCaption.update(mCurrentDate);
            mCalendarTabLayout.setBackgroundColor(mCaption.getCurrentBackgroundColorDark());
            mCalendarTabLayout.setSelectedTabIndicatorColor(mCaption.getCurrentBackgroundColor());
            updateTabIcons();
        }
    }

    protected boolean showSpeakButton() {
        return HandiPreferences.getBoolean(this, R.string.setting_use_TTS, false);
    }
    
    private void updateTabIcons() {
        // Tab positions 0 to 3 are fixed to the time pillar, agenda, week and month icons, so the
        // adapter's page order must match.
        if(mCaption.isDarkTheme()) {
            mCalendarTabLayout.getTabAt(0).setIcon(R.drawable.ic_timepillar_dark);
            mCalendarTabLayout.getTabAt(1).setIcon(R.drawable.ic_agenda_dark);
            mCalendarTabLayout.getTabAt(2).setIcon(R.drawable.ic_week_dark);
            mCalendarTabLayout.getTabAt(3).setIcon(R.drawable.ic_month_dark);
        } else {
            mCalendarTabLayout.getTabAt(0).setIcon(R.drawable.ic_timepillar_light);
            mCalendarTabLayout.getTabAt(1).setIcon(R.drawable.ic_agenda_light);
            mCalendarTabLayout.getTabAt(2).setIcon(R.drawable.ic_week_light);
            mCalendarTabLayout.getTabAt(3).setIcon(R.drawable.ic_month_light);
        }
    }
    
    @Override
    protected boolean isExpandedToolbar() {
        return true;
    }

}
