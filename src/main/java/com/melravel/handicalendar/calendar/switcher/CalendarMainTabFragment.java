/*
 * Base for the calendar tab fragments: it takes the day to show from the fragment arguments or
 * saved state, builds a six-button toolbar once the host activity is attached, and maps each
 * button index to navigation, speech toggling, the calendar menu or the today/now action.
 * Subclasses supply updateView, goForward, goBack and goToToday. Date changes go through
 * setHandiDate, which stores a copy, calls updateView and then notifies the host listener. The
 * host must implement CalendarMainTabFragmentListener, which is checked in onActivityCreated, and
 * the toolbar and listener are only set from that point on. While speech mode is on, tapping an
 * activity speaks it instead of opening it.
 */
package com.melravel.handicalendar.calendar.switcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.calendar.ActivityView;
import com.melravel.handicalendar.calendar.CalendarMenuView;
import com.melravel.handicalendar.calendarbase.model.ActivityInstance;
import com.melravel.handicalendar.common.helpers.HandiDate;
import com.melravel.handicalendar.common.log.Logg;
import com.melravel.handicalendar.shared.util.HandiPreferences;
import com.melravel.handicalendar.shared.util.TTSTimeout;
import com.melravel.handicalendar.shared.util.TextSpeaker;
import com.melravel.handicalendar.shared.util.ToggleSpeakListener;
import com.melravel.handicalendar.shared.widgets.Toolbar;
import com.melravel.handicalendar.util.CalendarTtsUtil;

/**
 * A base {@link Fragment} subclass for the fragments that are the main tab views, {@link TimePillarTabFragment},
 * {@link AgendaTabFragment}, {@link WeekTabFragment}, {@link MonthTabFragment}. <p/> Activities that create an instance of this fragment must implement
 * the {@link CalendarMainTabFragmentListener} interface to handle interaction events.
 */
public abstract class CalendarMainTabFragment extends Fragment implements Toolbar.OnToolbarClickListener, ToggleSpeakListener,
        TextSpeaker.OnTextSpeakComplete {
    /**
     * Request codes for the two screens started for result; onActivityResult handles both the same
     * way.
     */
    private final static int REQUEST_CODE_CALENDAR_MENU = 101;
    private final static int REQUEST_CODE_ACTIVITY_VIEW = 102;

    /**
     * Stored forward-scroll value meaning the forward button is shown; it is also the default when
     * nothing is stored, and any other value hides the button.
     */
    private final static int SHOW_FRWD_BUTTON_UNLIMITED = 2;
    private CalendarMainTabFragmentListener mListener;
    private HandiPreferences mSettings;
    private HandiDate mCurrentDate;
    private Toolbar mToolbar;

    /**
     * Flipped by toggleSpeak; decides whether onSingleClick speaks an activity or opens it.
     */
    private boolean mIsSpeechActivated = false;
    /**
     * This and mBrowseDaysBackwards are re-read in every onStart, so preference changes made on
     * other screens apply when the tab returns.
     */
    private int mForwardButtonSetting;
    private boolean mBrowseDaysBackwards;
    private TTSTimeout mTtsTimeout;

    /**
     * All fragments that extends this class should implement this method and update all the things in the abstract fragment
     */
    public abstract void updateView();

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns null; subclasses call this first and then inflate their own view. Saved state is
        // read after arguments, so a restored day overrides the argument day; mCurrentDate is only
        // set here when one of the two bundles is present.
        mSettings = new HandiPreferences(getContext());
        Bundle args = getArguments();
        mTtsTimeout = new TTSTimeout(this);
        if (args != null) {
            mCurrentDate = new HandiDate(args.getLong("handiCalendarViewDayToDisplay"));
        }
        if (savedInstanceState != null) {
            mCurrentDate = new HandiDate(savedInstanceState.getLong("handiCalendarViewDayToDisplay"));
        }
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentActivity activity = getActivity();
        // A host that does not implement the listener fails here with a ClassCastException naming
        // both types.
        if (!(activity instanceof CalendarMainTabFragmentListener)) {
            throw new ClassCastException(
                    activity.getClass().getSimpleName() + " should implement " + CalendarMainTabFragmentListener.class.getSimpleName());
        }
        mListener = (CalendarMainTabFragmentListener) activity;

        // The toolbar is looked up in the subclass layout; without it no buttons are set up and
        // getToolbar returns null.
        mToolbar = (Toolbar) getView().findViewById(R.id.toolbar);
        if (mToolbar != null) {
            mToolbar.setOnClickListener(this);
            initToolbar();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved as epoch milliseconds under the same key that onCreateView reads back.
        outState.putLong("handiCalendarViewDayToDisplay", mCurrentDate.getDateTimeInMs());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results from the two known screens are handled. A missing extra falls back to
        // the current time, the time is cleared so the comparison is by day, and setHandiDate runs
        // only when the day differs, so returning to the same day neither redraws nor notifies the
        // host.
        if ((requestCode == REQUEST_CODE_CALENDAR_MENU || requestCode == REQUEST_CODE_ACTIVITY_VIEW) && resultCode == Activity.RESULT_OK) {
            long epoch = data.getLongExtra("handiCalendarViewDayToDisplay", System.currentTimeMillis());
            HandiDate date = new HandiDate(epoch);
            date.clearTime();
            if (!(mCurrentDate.equals(date))) {
                setHandiDate(date);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Defaults are the unlimited forward setting and back browsing allowed.
        mForwardButtonSetting = getHandiPreferences().getInt(R.string.setting_calendarview_scrolldaysfwd, SHOW_FRWD_BUTTON_UNLIMITED);
        mBrowseDaysBackwards = getHandiPreferences().getBoolean(R.string.setting_calendarview_scrolldaysbwd, true);
    }

    @Override
    public void onToolbarClick(Toolbar toolbar, int btnIndex) {
        // Indices follow the order in initToolbar: 0 back, 1 speech, 2 menu, 3 today/now, 4
        // subclass hook, 5 forward; any other index is passed to Logg.logAndCrasch.
        switch (btnIndex) {
            case 0:
                goBack();
                break;
            case 1:
                toggleSpeak();
                break;
            case 2:
                startCalendarMenu();
                break;
            case 3:
                gotoTodayOrNow();
                break;
            case 4:
                onBtn5Pressed();
                break;
            case 5:
                goForward();
                break;
            default:
                Logg.logAndCrasch(String.format("[%s][onTbBottomClick] unknown button %s", getClass().getSimpleName(), btnIndex));
                break;
        }
    }

    @Override
    public void toggleSpeak() {
        // Uses mToolbar directly, so it requires onActivityCreated to have found the toolbar. The
        // host is told of the new state before the icon and timeout change.
        mIsSpeechActivated = !mIsSpeechActivated;
        if (mListener != null) {
            mListener.onIsSpeakSelectedChanged(mIsSpeechActivated);
        }
        if (mIsSpeechActivated) {
            mToolbar.changeIcon(1, R.drawable.btn_tts_pressed);
            mTtsTimeout.start();
        } else {
            mToolbar.changeIcon(1, R.drawable.btn_tts_active);
            mTtsTimeout.stop();
        }
    }

    @Override
    public void onTextSpeakComplete() {
        // NOTE: Stub.
    }

    /**
     * Hook for toolbar button index 4; empty unless a subclass overrides it.
     */
    protected void onBtn5Pressed() {
        // Do nothing.. This is a stub..
    }

    /**
     * Reached from gotoTodayOrNow when the current day is already today; empty by default.
     */
    protected void goToNow() {
        // Do nothing.. This is a stub..
    }

    protected abstract void goForward();

    protected abstract void goBack();

    protected abstract void goToToday();

    /**
     * Button 0 shows a previous-day arrow when back browsing is allowed, otherwise a plain back
     * icon; MonthTabFragment replaces this with month icons.
     */
    protected void updateBackOrCancelButton() {
        if (isAllowedBrowseBack()) {
            getToolbar().changeIcon(0, R.drawable.btn_prev_day_pressed);
        } else {
            getToolbar().changeIcon(0, R.drawable.btn_back_pressed);
        }
    }

    protected int getForwardButtonSetting() {
        return mForwardButtonSetting;
    }

    /**
     * True only when the stored setting equals SHOW_FRWD_BUTTON_UNLIMITED.
     */
    protected boolean showBrowseForwardButton() {
        return mForwardButtonSetting == SHOW_FRWD_BUTTON_UNLIMITED;
    }

    protected boolean isAllowedBrowseBack() {
        return mBrowseDaysBackwards;
    }

    protected Toolbar getToolbar() {
        return mToolbar;
    }

    protected HandiDate getCurrentDate() {
        return mCurrentDate;
    }

    public void setCurrentDate(HandiDate currentDate) {
        // Rebuilt from milliseconds so the stored date is a separate object from the caller's,
        // then the subclass redraws through updateView.
        mCurrentDate = new HandiDate(currentDate.getDateTimeInMs());
        updateView();
    }

    protected HandiPreferences getHandiPreferences() {
        return mSettings;
    }

    protected CalendarMainTabFragmentListener getListener() {
        return mListener;
    }

    protected void setHandiDate(HandiDate handiDate) {
        // The view is updated before the host hears of the change.
        setCurrentDate(handiDate);
        if (mListener != null) {
            mListener.onDateChanged(handiDate);
        }
    }

    protected void onSingleClick(ActivityInstance activityInstance) {
        if (mIsSpeechActivated) {
            // In speech mode the activity is spoken and the timeout restarted; otherwise the
            // timeout and any ongoing speech are stopped before the activity screen opens for
            // result.
            String text = CalendarTtsUtil.activityTtsString(activityInstance, getContext(), false, false);
            TextSpeaker.getInstance().speakText(text, this);
            mTtsTimeout.start();
        } else {
            mTtsTimeout.stop();
            TextSpeaker.getInstance().stopSpeaker();
            startActivityView(activityInstance);
        }
    }

    protected boolean showMenuButton() {
        // The menu button is shown if at least one of the six menu entries is enabled; each
        // defaults to enabled, so it hides only when all six are turned off.
        boolean addActivity = mSettings.getBoolean(R.string.setting_calendarmenu_addactivity, true);
        boolean monthView = mSettings.getBoolean(R.string.setting_calendarmenu_monthview, true);
        boolean weekView = mSettings.getBoolean(R.string.setting_calendarmenu_weekview, true);
        boolean addTimer = mSettings.getBoolean(R.string.setting_calendarmenu_addtimer, true);
        boolean clockView = mSettings.getBoolean(R.string.setting_calendarmenu_clock, true);
        boolean searchActivity = mSettings.getBoolean(R.string.setting_calendarmenu_searchactivity, true);
        return addActivity || monthView || weekView || addTimer || clockView || searchActivity;
    }

    protected boolean showSpeakButton() {
        // Speech button is hidden unless TTS is turned on in the settings.
        return mSettings.getBoolean(R.string.setting_use_TTS, false);
    }

    private void initToolbar() {
        // Button slots match the indices in onToolbarClick; only button 1 gets a visibility flag
        // here, and subclasses later swap icons and visibility.
        mToolbar.setNbrOfButtons(6);
        mToolbar.addButton(0, R.drawable.btn_prev_day_pressed);
        mToolbar.addButton(1, R.drawable.btn_tts_inactive, showSpeakButton());
        mToolbar.addButton(2, R.drawable.btn_menu_active);
        mToolbar.addButton(3, R.drawable.btn_now_pressed);
        mToolbar.addButton(4, R.drawable.btn_zoom_pressed);
        mToolbar.addButton(5, R.drawable.btn_next_day_pressed);
    }

    private void startCalendarMenu() {
        Intent intent = new Intent(getContext(), CalendarMenuView.class);
        // Sends the current day as milliseconds; the chosen day comes back under the display-day
        // key read in onActivityResult.
        intent.putExtra("currentDate", mCurrentDate.getDateTimeInMs());
        startActivityForResult(intent, REQUEST_CODE_CALENDAR_MENU);
    }

    private void startActivityView(ActivityInstance activityInstance) {
        Intent intent = new Intent(getContext(), ActivityView.class);
        intent.putExtra("se.melravel.handicalendar.BaseActivityView.ACTIVITY_TO_DISPLAY", activityInstance);
        startActivityForResult(intent, REQUEST_CODE_ACTIVITY_VIEW);
    }

    private void gotoTodayOrNow() {
        // If today is already shown, the goToNow hook runs. Otherwise mCurrentDate is reset to
        // midnight today and the host is notified directly, without updateView, so the subclass's
        // goToToday must do the redraw.
        if (mCurrentDate.isToday()) {
            goToNow();
        } else {
            mCurrentDate = new HandiDate();
            mCurrentDate.clearTime();
            if (mListener != null) {
                mListener.onDateChanged(mCurrentDate);
            }
            goToToday();
        }
    }

    /**
     * This interface must be implemented by activities that contain this fragment to allow an interaction in this fragment to be communicated to the
     * activity and potentially other fragments contained in that activity.
     */
    public interface CalendarMainTabFragmentListener {
        /**
         * Called from setHandiDate and gotoTodayOrNow after the shown day changes.
         */
        void onDateChanged(HandiDate date);

        /**
         * MonthTabFragment calls this with -1 when back browsing is disabled and the back button
         * is pressed.
         */
        void onFinish(int result);

        void onIsSpeakSelectedChanged(boolean isSpeechActivated);
    }
}
