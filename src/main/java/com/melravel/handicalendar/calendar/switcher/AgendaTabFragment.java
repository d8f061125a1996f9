/*
 * Shows one day's activities in a scrolling list that can be browsed a day at a time, with toolbar
 * buttons that follow the date and the scroll state. updateView loads the day's range into the
 * adapter, selects the first active activity when forced or when that activity changes, and then
 * schedules a refresh through a Handler. The refresh is set for the next activity end, three
 * minutes after a recent end, or midnight, whichever comes first. The posted runnable calls
 * updateView again, so refreshes keep going until onPause removes the callback. onResume reloads
 * data only when needsUpdate says so.
 */
package com.melravel.handicalendar.calendar.switcher;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.calendarbase.model.ActivityInstance;
import com.melravel.handicalendar.common.helpers.HandiDate;
import com.melravel.handicalendar.data.CalendarActivityAdapter;
import com.melravel.handicalendar.shared.other.OnSingleClickListener;
import com.melravel.handicalendar.shared.widgets.HandiScrollList;

public class AgendaTabFragment extends CalendarMainTabFragment implements
        OnSingleClickListener, View.OnTouchListener {
	/**
	 * Added to the current date to get the limit used by hasScrolledLessThanSixDays.
	 */
	private static final int NUM_OF_DAYS_TO_ADD = 5;
	/**
	 * Forward-button setting value under which the next-day button stays visible while the shown
	 * date is before that limit.
	 */
	private static final int HIDE_FRWD_BUTTON_6_DAYS = 1;
	private CalendarActivityAdapter mActivityAdapter;
	private HandiScrollList mHandiList;
    private Handler mUpdateHandler;
    private Runnable mUpdateRunnable;
    private boolean mHasScrolledVertically;
    private boolean mWillDisplayNewDate;
    private boolean mFirstTimeUpdate;
    /**
     * The adapter also reports -1 when no activity is active, so a day with none does not count as
     * a change.
     */
    private int mPrevFirstActiveAct = -1;

    public static AgendaTabFragment getNewInstance() {
        return new AgendaTabFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.fragment_agenda_tab, container, false);
        mHandiList = (HandiScrollList) root.findViewById(R.id.agenda_list);

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivityAdapter = new CalendarActivityAdapter(getContext(), false);
        mHandiList.setAdapter(mActivityAdapter);
        mHandiList.setOnSingleClickListener(this);
        mHandiList.setOnListTouchedListener(this);
        mHandiList.setMarginLeftRight(0);
        mFirstTimeUpdate = true;
        mUpdateHandler = new Handler();
        // The timed refresh reloads data but does not force selection, so the list only jumps when
        // the first active activity has changed.
        mUpdateRunnable = new Runnable() {
            @Override
            public void run() {
                updateView(true, false);
                updateToolbar();
            }
        };
    }

    @Override
    public void onStart() {
        super.onStart();

        // Clears any selected item when the adapter has content.
        if (!mActivityAdapter.isEmpty()) {
            mActivityAdapter.selectItem(-1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume forces selection, while needsUpdate returns false because
        // mFirstTimeUpdate is still set; both flags are reset afterwards.
        updateView(needsUpdate(), mFirstTimeUpdate);
        mFirstTimeUpdate = false;
        mWillDisplayNewDate = false;
        updateToolbar();
    }

    @Override
    public void onPause() {
        super.onPause();
        mUpdateHandler.removeCallbacks(mUpdateRunnable);
    }

    @Override
    public void onSingleClick(View v, long id, int position){
        onSingleClick((ActivityInstance) mActivityAdapter.getItem(position));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A touch counts as a vertical scroll only on today with expired activities; returning
        // false lets the list still handle the touch.
        if (isVerticallyScrollable()) {
            mHasScrolledVertically = true;
            updateToolbar();
        }
        return false;
    }

    @Override
    public void onTextSpeakComplete() {
        mActivityAdapter.selectItem(-1);
    }

    public boolean isVerticallyScrollable() {
        if (!getCurrentDate().isToday()) {
            return false;
        }
        return (mActivityAdapter.hasExpiredActivities());
    }

    @Override
    protected void goForward() {
        HandiDate date = getCurrentDate().getCopy();
        date.addDays(1);
        setHandiDate(date);
        updateView(false, true);
    }

    @Override
    protected boolean showBrowseForwardButton() {
        // E.g. with the setting equal to HIDE_FRWD_BUTTON_6_DAYS and a shown date four days ahead,
        // the date is earlier than now plus five days, so the button shows.
        return super.showBrowseForwardButton() || hasScrolledLessThanSixDays();
    }

    private boolean hasScrolledLessThanSixDays() {
        final HandiDate sixDaysFromNow = new HandiDate();
        sixDaysFromNow.addDays(NUM_OF_DAYS_TO_ADD);
        return getForwardButtonSetting() == HIDE_FRWD_BUTTON_6_DAYS && getCurrentDate().isEarlierThan(sixDaysFromNow);
    }

    @Override
    protected void goBack() {
        // When browsing back is not allowed, Back closes through the listener with RESULT_OK
        // instead of changing the date.
        if (isAllowedBrowseBack()) {
            HandiDate date = getCurrentDate().getCopy();
            date.addDays(-1);
            setHandiDate(date);
            updateView(false, true);
        } else {
            if (getListener() != null) {
                getListener().onFinish(Activity.RESULT_OK);
            }
        }
    }

    @Override
    protected void goToToday() {
        updateView(false, true);
        updateToolbar();
    }

    @Override
    protected void goToNow() {
        updateView(false, true);
        updateToolbar();
    }

    @Override
    public void updateView() {
        updateView(false, true);
    }

    public void updateView(boolean needsUpdate, boolean forceSelectFirstActive) {
        HandiDate fromDate = getCurrentDate();
        // The range spans fromDate up to one millisecond before the same time on the next day.
        HandiDate toDate = new HandiDate(fromDate.getDateTimeInMs());
        toDate.addDays(1);
        toDate.addMilliseconds(-1);
        mActivityAdapter.setDate(fromDate, toDate, needsUpdate);
        int firstActiveAct = mActivityAdapter.getFirstActiveActivity();
        // Comparing with the previous value detects when the first active activity moves on, e.g.
        // after one ends.
        boolean newActiveAct = firstActiveAct != mPrevFirstActiveAct;
        mPrevFirstActiveAct = firstActiveAct;
        if (forceSelectFirstActive || newActiveAct) {
            selectFirstActiveActivity();
            mHasScrolledVertically = false;
            updateToolbar();
        }
        makeUpdatePost();
    }

    private void postDelayed(long delayMs) {
        mUpdateHandler.postDelayed(mUpdateRunnable, delayMs);
    }

    /**
     * Button 1 is speak, 2 is menu, 3 is today/now, 4 is always hidden and 5 is next day.
     */
    private void updateToolbar() {
        updateBackOrCancelButton();
        getToolbar().changeIcon(1, R.drawable.btn_tts_active);
        getToolbar().setButtonVisibility(1, showSpeakButton());
        getToolbar().changeIcon(2, R.drawable.btn_menu_active);
        getToolbar().setButtonVisibility(2, showMenuButton());
        updateTodayNowButton();
        getToolbar().setButtonVisibility(4, false);
        getToolbar().changeIcon(5, R.drawable.btn_next_day_pressed);
        getToolbar().setButtonVisibility(5, showBrowseForwardButton());
	}

    private void updateTodayNowButton() {

        // A date other than today shows the today button, today after scrolling shows the now
        // button, and otherwise the button is hidden.
        if (!getCurrentDate().isToday()) {
            getToolbar().changeIcon(3, R.drawable.btn_today_pressed);
            getToolbar().setButtonVisibility(3, true);
        } else if (mHasScrolledVertically && getCurrentDate().isToday()) {
            getToolbar().changeIcon(3, R.drawable.btn_now_pressed);
            getToolbar().setButtonVisibility(3, true);
        } else {
            getToolbar().changeIcon(3, R.drawable.btn_now_pressed);
            getToolbar().setButtonVisibility(3, false);
        }
    }

    private void makeUpdatePost() {
        HandiDate now = new HandiDate();
        HandiDate nextDay = new HandiDate();
        nextDay.addDays(1);
        nextDay.setTime(0, 0);

        // The default delay runs to the next midnight, e.g. 3,600,000 ms at 23:00.
        long shortestTimeOut = nextDay.getDateTimeInMs() - now.getDateTimeInMs();
        long currentTime = now.getDateTimeInMs();

        for (int i = 0; i < mActivityAdapter.getActualCount(); i++) {
            ActivityInstance nextEvent = (ActivityInstance) mActivityAdapter.getItem(i);
            // Time left until this activity ends; a value of zero or less means it has already
            // ended.
            long timeDiff = nextEvent.getInstanceStartDate() + nextEvent.getDuration() - currentTime;

            if (timeDiff > 0) {
                if (timeDiff < shortestTimeOut) {
                    shortestTimeOut = timeDiff;
                }
            } else {
                // ended activities are rechecked within three minutes of their end
                long msUntilRecheck = 180000L - Math.abs(timeDiff);
                if (msUntilRecheck > 0 && msUntilRecheck < shortestTimeOut) {
                    shortestTimeOut = msUntilRecheck;
                }
            }

        }
        postDelayed(shortestTimeOut);
	}

    private boolean needsUpdate() {
        boolean needsUpdate = mActivityAdapter.checkForNewOrUpdatedActivities(!(getCurrentDate().isToday()));
        // The first update never counts as needing a reload, whatever the adapter reports.
        return !mFirstTimeUpdate && (mWillDisplayNewDate || needsUpdate);
    }

    private void selectFirstActiveActivity() {
        // The one-millisecond post on the list runs the selection after the current work finishes,
        // with adapter selection disabled while the list moves.
        mHandiList.postDelayed(new Runnable() {
            public void run() {
                mActivityAdapter.disableSelection();
                int firstActiveActivity = mActivityAdapter.getFirstActiveActivity();
                if (firstActiveActivity == -1) {
                    // On today with only expired activities, getCount() is used as the position;
                    // otherwise the first item is selected.
                    if (mActivityAdapter.hasExpiredActivities() && getCurrentDate().isToday()) {
                        firstActiveActivity = mActivityAdapter.getCount();
                    } else {
                        firstActiveActivity = 0;
                    }
                }
                mHandiList.setSelectedItem(firstActiveActivity);
                mActivityAdapter.enableSelection();
            }
        }, 1L);
    }
}
