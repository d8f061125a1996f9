/*
 * Shows one day's activities in a zoomable time column and keeps that view current while the
 * screen is visible. `onCreateView` finds the `ZoomLayout`, and `onActivityCreated` then connects
 * it to an `ActivitiesByTimeAdapter`, restores the saved zoom scale and prepares the refresh
 * `Handler`. `onResume`, the browse and now/today actions all go through `updateView`, which loads
 * the day, scrolls to the present clock time when asked and schedules the next refresh. That
 * scheduled runnable calls `goToNow`, which runs `updateView` again, so refreshes form a chain
 * that `onPause` stops. The zoom button steps through five scales and saves each choice.
 */
package com.melravel.handicalendar.calendar.switcher;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.calendarbase.model.ActivityInstance;
import com.melravel.handicalendar.common.helpers.HandiDate;
import com.melravel.handicalendar.data.ActivitiesByTimeAdapter;
import com.melravel.handicalendar.shared.other.OnSingleClickListener;
import com.melravel.handicalendar.widget.ZoomLayout;

public class TimePillarTabFragment extends CalendarMainTabFragment implements OnSingleClickListener,
        View.OnTouchListener {

    /**
     * Name of the private preferences file that stores the chosen zoom scale; the key inside it
     * comes from a string resource.
     */
    private static final String TIME_COLUMN_PREFERENCES = "se.melravel.handicalendar.calendar.switcher.TimePillarFragment.TIME_COLUMN_PREFERENCES";
    /**
     * Compared with `getForwardButtonSetting()` in `hasScrolledLessThanSixDays` to enable the
     * forward-button limit.
     */
    private static final int HIDE_FRWD_BUTTON_6_DAYS = 1;
    /**
     * Hour height in dp, converted to pixels by `dpToPx` before `ZoomLayout` receives it.
     */
    private static final float DEFAULT_HOUR_HEIGHT = 101f;
    /**
     * Added to today's date to get the forward-browse limit, so the extra forward-button case
     * holds while the shown date is earlier than five days from now.
     */
    private static final int NUM_OF_DAYS_TO_ADD = 5;

    private ActivitiesByTimeAdapter mActivityAdapter;
    private ZoomLayout mZoomLayout;
    /**
     * Starts at -1 and holds the adapter's last first-active index, so `updateView` can tell when
     * it changed and re-scroll.
     */
    private int mPrevFirstActiveAct = -1;
    private SharedPreferences mSharedPrefs;
    private float mScale = 1;
    /**
     * Filled from the five dimen resources in `initScaleSteps`, ordered from `scale_down1` to
     * `scale_up2`.
     */
    private float[] mScaleSteps = new float[5];
    private int mScaleIndex;
    private Handler mUpdateHandler;
    private Runnable mUpdateRunnable;
    /**
     * Set by any touch on the column and reset when `updateView` scrolls; it decides whether the
     * now button is shown.
     */
    private boolean mHasScrolledVertically;
    private boolean mWillDisplayNewDate;
    /**
     * True from `onActivityCreated` until the first `onResume` has finished; while true,
     * `needsUpdate` returns false.
     */
    private boolean mFirstTimeUpdate;

    public static TimePillarTabFragment getNewInstance() {

        return new TimePillarTabFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.fragment_time_pillar_tab, container, false);

        mZoomLayout = (ZoomLayout) v.findViewById(R.id.zoom_layout);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // Must be assigned before `getScaleFromPref` below reads from it.
        mSharedPrefs = getContext().getSharedPreferences(TIME_COLUMN_PREFERENCES, Context.MODE_PRIVATE);

        mActivityAdapter = new ActivitiesByTimeAdapter(getContext(), false);
        mZoomLayout.setAdapter(mActivityAdapter);
        mZoomLayout.setOnSingleClickListener(this);
        mZoomLayout.setOnTouchListener(this);
        mFirstTimeUpdate = true;

        int defaultHourHeight = mZoomLayout.dpToPx(DEFAULT_HOUR_HEIGHT);
        mZoomLayout.setDefaultHourHeight(defaultHourHeight);
        // The scale has to be read before `initScaleSteps`, which matches `mScale` against the
        // steps to choose `mScaleIndex`.
        mScale = getScaleFromPref();
        initScaleSteps();

        mUpdateHandler = new Handler();
        // Posted by `makeUpdatePost`; `goToNow` ends in another `makeUpdatePost`, so each run
        // schedules the next.
        mUpdateRunnable = new Runnable() {

            @Override
            public void run() {

                goToNow();
            }
        };
    }

    @Override
    public void onResume() {

        super.onResume();

        // `needsUpdate()` is evaluated while `mFirstTimeUpdate` is still true, so the first resume
        // loads without forcing and scrolls to now. Later resumes force a reload only when needed
        // and do not scroll.
        updateView(needsUpdate(), mFirstTimeUpdate);
        mFirstTimeUpdate = false;

        // At scale 1 nothing is posted; any other scale is applied through the view's message
        // queue, followed by a scroll to the current time.
        if (mScale != 1) {
            mZoomLayout.post(new Runnable() {

                @Override
                public void run() {

                    mZoomLayout.zoom(mScale);
                    HandiDate now = new HandiDate();
                    scrollToTime(now);
                }
            });
        }

        updateToolbar();
        mWillDisplayNewDate = false;
    }

    @Override
    public void onPause() {

        super.onPause();

        // Removes the pending refresh so nothing reloads while paused; the next `onResume`
        // schedules a new one through `updateView`.
        mUpdateHandler.removeCallbacks(mUpdateRunnable);
    }

    @Override
    public void onSingleClick(View v, long id, int position) {

        onSingleClick((ActivityInstance) mActivityAdapter.getItem(position));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Every touch, taps included, counts as scrolling. Returning false leaves the event to
        // `ZoomLayout`.
        mHasScrolledVertically = true;
        updateToolbar();
        return false;
    }

    @Override
    public void onTextSpeakComplete() {

        // -1 clears the highlighted item once speech has finished.
        mZoomLayout.setSelectedItem(-1);
    }

    @Override
    protected void goBack() {

        // Steps back one day on a copy, so the held date changes only through `setHandiDate`;
        // otherwise the listener, if any, is told to finish with `RESULT_CANCELED`.
        if (isAllowedBrowseBack()) {
            HandiDate date = this.getCurrentDate().getCopy();
            date.addDays(-1);
            setHandiDate(date);
            updateView(false, true);
        } else if (this.getListener() != null) {
            this.getListener().onFinish(Activity.RESULT_CANCELED);
        }
    }

    @Override
    protected void goForward() {

        HandiDate date = this.getCurrentDate().getCopy();
        date.addDays(1);
        setHandiDate(date);
        updateView(false, true);
    }

    @Override
    protected void goToNow() {

        // Reloads the currently held date and scrolls to the present time; the date itself is not
        // changed here.
        updateView(false, true);
        updateToolbar();
    }

    @Override
    protected void goToToday() {

        updateView(false, true);
        updateToolbar();
    }

    @Override
    public void updateView() {

        updateView(false, true);
    }

    @Override
    protected void onBtn5Pressed() {

        // Wraps from the last step to the first. From the default index 2, successive presses give
        // 3, 4, 0, 1, 2.
        mScaleIndex = (mScaleIndex + 1) % mScaleSteps.length;
        mScale = mScaleSteps[mScaleIndex];
        saveNewScaleToPref();
        mZoomLayout.zoom(mScale);
    }

    /**
     * Sets toolbar slots 1, 2, 4 and 5 here; slot 3 is handled by `updateTodayNowButton`.
     */
    protected void updateToolbar() {

        updateBackOrCancelButton();
        updateTodayNowButton();
        getToolbar().changeIcon(1, R.drawable.btn_tts_active);
        getToolbar().setButtonVisibility(1, showSpeakButton());
        getToolbar().changeIcon(2, R.drawable.btn_menu_active);
        getToolbar().setButtonVisibility(2, showMenuButton());
        getToolbar().changeIcon(4, R.drawable.btn_zoom_pressed);
        getToolbar().changeIcon(5, R.drawable.btn_next_day_pressed);
        getToolbar().setButtonVisibility(5, showBrowseForwardButton());
    }

    private boolean needsUpdate() {

        // Evaluated before the `&&`, so the adapter check also runs on the first update, when the
        // result is discarded.
        boolean hasNewOrUpdatedActivities = mActivityAdapter.checkForNewOrUpdatedActivities(!getCurrentDate().isToday());
        return !mFirstTimeUpdate && (mWillDisplayNewDate || hasNewOrUpdatedActivities);
    }

    private void updateView(boolean tvungenUppdatering, boolean isNeedsToScrollToCurrentTime) {

        // The range runs from the held date to 1 ms before the same moment a day later. For a held
        // date at midnight that is 00:00:00.000 to 23:59:59.999.
        HandiDate dagsDatum = getCurrentDate();

        HandiDate nästaDag = new HandiDate(dagsDatum.getDateTimeInMs());
        nästaDag.addDays(1);
        nästaDag.addMilliseconds(-1);

        mActivityAdapter.setDate(dagsDatum, nästaDag, tvungenUppdatering);

        int activeActivity = mActivityAdapter.getFirstActiveActivity();
        // A change in the first active activity re-scrolls even when the caller did not ask for a
        // scroll.
        boolean needsViewPortChange = activeActivity != mPrevFirstActiveAct;
        mPrevFirstActiveAct = activeActivity;

        if (isNeedsToScrollToCurrentTime || needsViewPortChange) {
            // A copy of the shown day whose time is set from the current moment, so browsing to
            // another day still lands on the present clock time.
            HandiDate dagensNuvarande = new HandiDate(dagsDatum.getDateTimeInMs());

            dagensNuvarande.setTime(new HandiDate().getTimeInMs());

            mHasScrolledVertically = false;
            scrollToTime(dagensNuvarande);
            updateToolbar();
        }

        // Every `updateView` schedules the next refresh, whichever path called it.
        makeUpdatePost();
    }

    private void postDelayed(long update) {

        mUpdateHandler.postDelayed(mUpdateRunnable, update);
    }

    private void scrollToTime(HandiDate dagensNuvarande) {

        HandiDate scrollDate = new HandiDate(getCurrentDate().getDateTimeInMs());

        // Five minutes
        scrollDate.addMilliseconds(300000);

        // Targets more than five minutes after the held date are moved back five minutes, leaving
        // a little of the past visible: 14:30 scrolls to 14:25, while 00:03 stays at 00:03.
        if (dagensNuvarande.getDateTimeInMs() > scrollDate.getDateTimeInMs()) {
            dagensNuvarande.addMilliseconds(-300000);
        }

        int minuter = dagensNuvarande.getTimeAsMinutes();

        mZoomLayout.scrollToTime(minuter);
    }

    /**
     * The delay is the smallest of: the time until next midnight, the time until each activity
     * still running ends, and the time until three minutes after each activity that ended within
     * the last three minutes. At 10:00, an activity that ended at 09:59 gives 180000 - 60000 =
     * 120000 ms, so the refresh runs at 10:02.
     */
    private void makeUpdatePost() {
        HandiDate now = new HandiDate();

        HandiDate dayEnd = new HandiDate();

        dayEnd.addDays(1);
        dayEnd.setTime(0, 0);

        long nowMs = now.getDateTimeInMs();

        long updateRunnableDelay = dayEnd.getDateTimeInMs() - nowMs;

        for (int i = 0; i < mActivityAdapter.getCount(); i++) {

            ActivityInstance activityInstance = (ActivityInstance) mActivityAdapter.getItem(i);
            // End time is the start plus the duration, both in milliseconds.
            long activityEndTime = activityInstance.getInstanceStartDate() + activityInstance.getDuration();

            long delayUntilEndTime = activityEndTime - nowMs;

            if (delayUntilEndTime > 0) {

                if (delayUntilEndTime < updateRunnableDelay) {
                    updateRunnableDelay = delayUntilEndTime;
                }

            } else { // ACTIVITY ENDED

                // Three minutes after the end
                long delayUntilThreeMinutesAfterEnd = 180000L - Math.abs(delayUntilEndTime);

                if (delayUntilThreeMinutesAfterEnd > 0 && delayUntilThreeMinutesAfterEnd < updateRunnableDelay) {
                    updateRunnableDelay = delayUntilThreeMinutesAfterEnd;
                }
            }
        }

        postDelayed(updateRunnableDelay);
    }

    private float getScaleFromPref() {

        // Falls back to scale 1 when no scale has been saved.
        return mSharedPrefs.getFloat(getString(R.string.time_column_view_prefered_scale), 1);
    }

    protected void updateTodayNowButton() {

        // Three cases: another day shows the today icon; today after a touch shows the now icon;
        // today without a touch hides slot 3.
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

    private void initScaleSteps() {
        int[] scales = { R.dimen.scale_down1, R.dimen.scale_down2, R.dimen.scale_default, R.dimen.scale_up1,
                R.dimen.scale_up2 };
        // Index 2 is the `scale_default` entry, used when the saved scale matches no step.
        mScaleIndex = 2;
        TypedValue scaleVal = new TypedValue();

        for (int i = 0; i < scales.length; i++) {
            this.getResources().getValue(scales[i], scaleVal, true);
            mScaleSteps[i] = scaleVal.getFloat();
            // Floats are compared with a tolerance because a resource value and a stored float may
            // differ slightly.
            if (Math.abs(mScaleSteps[i] - mScale) < 0.0001f) {
                mScaleIndex = i;
            }
        }

    }

    @Override
    protected boolean showBrowseForwardButton() {

        // Visible when the base class allows it, or when the setting equals
        // `HIDE_FRWD_BUTTON_6_DAYS` and the shown date is earlier than today plus
        // `NUM_OF_DAYS_TO_ADD` days.
        return super.showBrowseForwardButton()
                || (hasScrolledLessThanSixDays());
    }

    private boolean hasScrolledLessThanSixDays() {
        HandiDate scrollLimitDate = new HandiDate();
        scrollLimitDate.addDays(NUM_OF_DAYS_TO_ADD);
        return getForwardButtonSetting() == HIDE_FRWD_BUTTON_6_DAYS && getCurrentDate().isEarlierThan(scrollLimitDate);
    }

    private void saveNewScaleToPref() {
        SharedPreferences.Editor editor = mSharedPrefs.edit();
        editor.putFloat(getString(R.string.time_column_view_prefered_scale), mScale);
        // `commit` writes synchronously on the calling thread, so the scale is stored before
        // zooming.
        editor.commit();
    }
}
