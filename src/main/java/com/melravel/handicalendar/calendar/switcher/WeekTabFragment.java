/*
 * Shows one week of calendar activities as seven day columns under clickable weekday captions,
 * inside a scroll view whose up and down arrows fade in when more content lies above or below.
 * Lifecycle callbacks read display preferences and set caption backgrounds. updateWeek then
 * rebuilds every column, either as a stack of fixed-height tiles (fillColumn) or, in hour mode, as
 * a time-scaled WeekColumn (getColumn); both get their data from getActivityFromDate, which
 * queries ActivityDao, sorts the results and puts holiday entries in front. Navigation methods
 * move the shared current date and then call updateWeek and updateToolbar. The arrow logic reads
 * measured heights, so it runs in a Runnable posted to run after layout.
 */
package com.melravel.handicalendar.calendar.switcher;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.calendar.ActivityView;
import com.melravel.handicalendar.calendar.HolidayActivityView;
import com.melravel.handicalendar.calendarbase.dao.ActivityDao;
import com.melravel.handicalendar.calendarbase.model.ActivityInstance;
import com.melravel.handicalendar.common.baseapplication.RootProject;
import com.melravel.handicalendar.common.helpers.HandiDate;
import com.melravel.handicalendar.data.ActivityContainer;
import com.melravel.handicalendar.data.HolidayActivity;
import com.melravel.handicalendar.shared.util.Holidays;
import com.melravel.handicalendar.shared.util.ImageCache;
import com.melravel.handicalendar.shared.util.StringsUtil;
import com.melravel.handicalendar.shared.util.holidays.HolidayResourceItem;
import com.melravel.handicalendar.shared.widgets.ScrollViewOnScrollStoppedExtension;
import com.melravel.handicalendar.util.ActPastDayComparer;
import com.melravel.handicalendar.util.ActTodayAndFutureComparer;
import com.melravel.handicalendar.util.CategoryUtil;
import com.melravel.handicalendar.widget.CrossableImageView;
import com.melravel.handicalendar.widget.WeekCaption;
import com.melravel.handicalendar.widget.WeekColumn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WeekTabFragment extends CalendarMainTabFragment implements View.OnClickListener,
        ScrollViewOnScrollStoppedExtension.OnScrollStoppedListener, View.OnTouchListener {
    /**
     * Bundle key under which onSaveInstanceState stores the current date in milliseconds.
     */
    private static final String CURRENT_DATE_INSTANCE_STATE = "handiDateInstanceState";
    /**
     * Value of mSelected when no caption is highlighted; setSelected and updateTodayButton only
     * touch captions for indexes 0 to 6.
     */
    private static final int NO_WEEK_DAY_SELECTED = -1;

    /**
     * Fraction of the scroll view's measured height that onBtn5Pressed scrolls to when hour mode
     * is switched on; a measured height of 960 px gives a scroll of 280 px.
     */
    private static final double SCROLL_TO = (7.0 / 24.0);

    /**
     * Caption backgrounds indexed [color][weekday]. Row 0 is used when the day-color preference is
     * on and row 1 when it is off; columns follow the order of WEEK_CAPTION_IDS.
     */
    private static final int[][] DAY_BACK_BACKGROUNDS = {{R.drawable.week_monday_back, R.drawable.week_tuesday_back,
            R.drawable.week_wednesday_back, R.drawable.week_thursday_back, R.drawable.week_friday_back,
            R.drawable.week_saturday_back, R.drawable.week_sunday_back},
            {R.drawable.week_standard, R.drawable.week_standard, R.drawable.week_standard, R.drawable.week_standard,
                    R.drawable.week_standard, R.drawable.week_standard_saturday_back, R.drawable.week_standard_sunday_back}};

    /**
     * Same [color][weekday] layout as DAY_BACK_BACKGROUNDS, used for days that Holidays reports as
     * holidays while holiday display is enabled.
     */
    private static final int[][] HOLIDAY_BACK_BACKGROUNDS = {{R.drawable.week_monday_holiday,
            R.drawable.week_tuesday_holiday, R.drawable.week_wednesday_holiday, R.drawable.week_thursday_holiday,
            R.drawable.week_friday_holiday, R.drawable.week_saturday_holiday, R.drawable.week_sunday_holiday},
            {R.drawable.week_holiday, R.drawable.week_holiday, R.drawable.week_holiday, R.drawable.week_holiday, R.drawable.week_holiday,
                    R.drawable.week_holiday, R.drawable.week_holiday}};

    /**
     * Column view ids; index i is the day offset from the first day of the week, as used by
     * updateWeek.
     */
    private static final int[] WEEK_COL_IDS = new int[] {R.id.week_monday, R.id.week_tuesday, R.id.week_wednesday, R.id.week_thursday,
            R.id.week_friday, R.id.week_saturday, R.id.week_sunday};

    /**
     * Caption ids in the same order as WEEK_COL_IDS; each caption stores its index as a tag, and
     * onClick reads it back as the day offset.
     */
    private static final int[] WEEK_CAPTION_IDS = new int[] {R.id.week_caption_monday, R.id.week_caption_tuesday,
            R.id.week_caption_wednesday, R.id.week_caption_thursday, R.id.week_caption_friday, R.id.week_caption_saturday,
            R.id.week_caption_sunday};

    private LinearLayout mWeekContainer;
    private LinearLayout[] mWeeks = new LinearLayout[WEEK_COL_IDS.length];
    private TextView[] mWeekCaptions = new TextView[WEEK_CAPTION_IDS.length];
    private WeekCaption mCaption;
    private ImageView mUpArrow;
    private ImageView mDownArrow;
    private ScrollViewOnScrollStoppedExtension mScrollView;
    /**
     * Index of the highlighted caption, or NO_WEEK_DAY_SELECTED.
     */
    private int mSelected = NO_WEEK_DAY_SELECTED;
    /**
     * Set in onStart, so that only the first posted run after a start rebuilds the week.
     */
    private boolean mFirstTimeUpdate;
    /**
     * Height of the tallest day column, set by updateArrowValues and read by updateArrows to
     * decide whether the down arrow is needed.
     */
    private int mMaxWeekColumnHeight;
    /**
     * Scroll step used by the arrow thresholds: the height of the first tile, or 10 in hour mode.
     */
    private int mActivityHeight;
    /**
     * Set by startActivity and cleared in onCreateView and onResume, so repeated taps open only
     * one screen until the fragment resumes.
     */
    private boolean mWaitingForActivity;
    /**
     * Row index into the background tables: 0 when the day-color preference is on, 1 when it is
     * off.
     */
    private int mColor;
    private boolean mDisplayIcon = true;
    private boolean mDisplayRecurring = true;
    /**
     * In landscape, tiles are half as tall as the column width, and text tiles show the title
     * together with the time.
     */
    private boolean mInLandscape;
    private boolean mShowHolidays;
    /**
     * When true, each column is drawn as a WeekColumn timeline next to hour labels; toggled by
     * onBtn5Pressed.
     */
    private boolean mHourMode = false;
    private ImageCache mImageCache;
    private LinearLayout mWeekCaptionBorderSat;
    private LinearLayout mWeekCaptionBorderSun;
    private LinearLayout mWeekColumnSat;
    private LinearLayout mWeekColumnSun;
    /**
     * Hour label column, filled with 24 labels by updateHourCol and shown only in hour mode,
     * together with hoursExtra.
     */
    LinearLayout hours;
    LinearLayout hoursExtra;

    public static WeekTabFragment getNewInstance() {
        return new WeekTabFragment();
    }

    // 0 = passed, -1 = future, 1 = ongoing
    private static int getState(long startTime, long endTime) {
        // The end is checked first, so a range that has fully ended returns 0. For example,
        // yesterday's day range gives 0, tomorrow's gives -1 and today's gives 1.
        if (endTime < System.currentTimeMillis()) {
            return 0;
        }
        if (startTime > System.currentTimeMillis()) {
            return -1;
        }
        return 1;
    }

    /**
     * Shared styling for the title and time text in text tiles: 12 sp, centred, one line, cut with
     * an ellipsis at the end.
     */
    private static void setupActivityTextView(TextView tv) {
        tv.setTextSize(12);
        tv.setGravity(Gravity.CENTER);
        tv.setLines(1);
        tv.setEllipsize(TextUtils.TruncateAt.END);
    }

    /**
     * Compares the activity's end with the current time; fillColumn uses the result to pick the
     * pressed category color, and createImageView uses it to cross out the icon.
     */
    private static boolean hasPassed(ActivityContainer activCont) {
        long endTime = activCont.getInstanceEndDate();

        if (activCont.isFullDay()) {
            // The full-day end is a fixed 86,400,000 ms (HandiDate.DAY_IN_MS) after the instance
            // start.
            endTime = activCont.getInstanceStartDate() + HandiDate.DAY_IN_MS; // full day ends at midnight
        }

        return endTime < System.currentTimeMillis();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_week_tab, container, false);

        // Views are cached in the same order as the captions, so mWeeks[i] and mWeekCaptions[i]
        // always refer to the same day.
        for (int i = 0; i < WEEK_COL_IDS.length; i++) {
            mWeeks[i] = (LinearLayout) view.findViewById(WEEK_COL_IDS[i]);
        }

        mCaption = (WeekCaption) view.findViewById(R.id.caption);
        mScrollView = (ScrollViewOnScrollStoppedExtension) view.findViewById(R.id.scroller);
        mUpArrow = (ImageView) view.findViewById(R.id.arrow_up_image);
        mDownArrow = (ImageView) view.findViewById(R.id.arrow_down_image);
        hours = (LinearLayout) view.findViewById(R.id.hours);
        hoursExtra = (LinearLayout) view.findViewById(R.id.hours_extra);
        mWeekContainer = (LinearLayout) view.findViewById(R.id.week_container);

        mWeekCaptionBorderSat = (LinearLayout) view.findViewById(R.id.week_caption_border_saturday);
        mWeekCaptionBorderSun = (LinearLayout) view.findViewById(R.id.week_caption_border_sunday);
        mWeekColumnSat = (LinearLayout) view.findViewById(R.id.week_column_saturday);
        mWeekColumnSun = (LinearLayout) view.findViewById(R.id.week_column_sunday);

        mWaitingForActivity = false;

        // Must run before onStart, which sets the background of every entry in mWeekCaptions.
        setupWeekCaptions(view);

        createArrows(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The ImageCache is created here; createImageView depends on it when icons are drawn
        // during updateWeek.
        mImageCache = new ImageCache(getContext());
        // Orientation is read once here; it controls the tile height and the text layout in
        // fillColumn.
        mInLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        mScrollView.setOnTouchListener(this);
        mScrollView.setOnScrollStoppedListener(this);
        // A caption mode of 1 hides the Saturday and Sunday caption borders and columns; any other
        // value shows them.
        int displayWeekdayMode = getHandiPreferences().getInt(R.string.setting_weekview_days_caption, 0);
        int visiblity = displayWeekdayMode == 1 ? View.GONE : View.VISIBLE;
        
        mWeekCaptionBorderSat.setVisibility(visiblity);
        mWeekCaptionBorderSun.setVisibility(visiblity);
        mWeekColumnSat.setVisibility(visiblity);
        mWeekColumnSun.setVisibility(visiblity);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStart() {
        super.onStart();
        mFirstTimeUpdate = true;
        // Preferences are read again on every start, so changes made in settings apply when the
        // fragment returns.
        mShowHolidays = getHandiPreferences().getBoolean(R.string.setting_showholidays, false);
        mColor = getHandiPreferences().getBoolean(R.string.setting_daycolor, false) ? 0 : 1;
        mDisplayRecurring = getHandiPreferences().getBoolean(R.string.setting_weekview_recurrent, true);
        mDisplayIcon = getHandiPreferences().getInt(R.string.setting_weekview_show_caption, 1) == 1;

        // Computed the same way as mColor; used for the caption backgrounds below.
        int color = getHandiPreferences().getBoolean(R.string.setting_daycolor, false) ? 0 : 1;

        // Starts from midnight on the first day of the week and moves one day per caption, so
        // caption i is tested against day i.
        HandiDate currentDate = getCurrentDate().getCopy();
        currentDate.setToFirstDayOfWeek();
        currentDate.clearTime();

        for (int i = 0; i < WEEK_CAPTION_IDS.length; i++) {
            if (mShowHolidays && Holidays.getInstance().isHoliday(currentDate)) {
                mWeekCaptions[i].setBackgroundResource(HOLIDAY_BACK_BACKGROUNDS[color][i]);
            } else {
                mWeekCaptions[i].setBackgroundResource(DAY_BACK_BACKGROUNDS[color][i]);
            }

            currentDate.addDays(1);
        }

        // Posted so it runs after layout, when the scroll view's measured height is known; the
        // minimum height makes the week container fill the visible area. Only the first run after
        // onStart rebuilds the week.
        mScrollView.post(new Runnable() {

            @Override
            public void run() {
                updateHourCol();
                mWeekContainer.setMinimumHeight(mScrollView.getMeasuredHeight());
                if (mFirstTimeUpdate) {
                    updateWeek();
                    mFirstTimeUpdate = false;
                }
            }
        });

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        super.onResume();
        // Clears the launch guard so that a tap after returning can open a screen again.
        mWaitingForActivity = false;
        updateToolbar();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void startActivity(Intent intent) {
        // Stops duplicate view opening

        if (!mWaitingForActivity) {
            // The flag is set before the launch, and further calls are ignored until onResume
            // clears it.
            mWaitingForActivity = true;
            super.startActivity(intent);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View v) {
        // Activity tiles carry an ActivityContainer tag and captions carry a weekday index tag;
        // the tile tag is checked first.
        ActivityContainer activCont = (ActivityContainer) v.getTag(R.id.TAG_ACTIVITY_CONTAINER);
        Integer weekDay = (Integer) v.getTag(R.id.TAG_WEEK_CAPTION);

        if (activCont != null) {
            // Holiday entries open HolidayActivityView and activity instances open ActivityView; a
            // container that is neither is ignored.
            if (activCont.isHolidayActivity()) {
                Intent intent = new Intent(getContext(), HolidayActivityView.class);
                intent.putExtra("se.melravel.handicalendar.HolidayActivityView.ACTIVITY_TO_DISPLAY", activCont.getHolidayActivity());
                startActivity(intent);
            } else if (activCont.isActivityInstance()) {
                Intent intent = new Intent(getContext(), ActivityView.class);
                intent.putExtra("se.melravel.handicalendar.BaseActivityView.ACTIVITY_TO_DISPLAY", activCont.getActivityInstance());
                startActivity(intent);
            }
        } else if (weekDay != null) {
            // Moves the current date to the tapped day of the shown week: the first day plus the
            // caption index, so index 2 gives the third day. Columns are not rebuilt because the
            // week stays the same.
            HandiDate date = getCurrentDate().getCopy();
            date.setToFirstDayOfWeek();
            date.addDays(weekDay);
            setHandiDate(date);
            updateToolbar();
            setSelected(weekDay);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Lifting the finger starts the scroll view's stop detection, which later calls
        // onScrollStopped. Arrows are updated on every touch event, and returning false still lets
        // the scroll view handle the event.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            mScrollView.startScrollerTask();
        }
        updateArrows();
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onScrollStopped() {
        updateArrows();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves only the current date, as milliseconds.
        outState.putLong(CURRENT_DATE_INSTANCE_STATE, getCurrentDate().getDateTimeInMs());
    }

    @Override
    protected void goForward() {
        // Moves one week forward from the current date, then rebuilds the columns and the toolbar.
        HandiDate newHandiDate = getCurrentDate().getCopy();
        newHandiDate.addWeeks(1);
        setHandiDate(newHandiDate);

        updateWeek();

        updateToolbar();
    }

    @Override
    protected void goBack() {
        // When browsing back is not allowed, the date stays the same and the listener, if set, is
        // asked to finish with -1.
        if (isAllowedBrowseBack()) {
            HandiDate newHandiDate = getCurrentDate().getCopy();
            newHandiDate.addWeeks(-1);
            setHandiDate(newHandiDate);

            updateWeek();

            updateToolbar();
        } else {
            if(getListener() != null){
                getListener().onFinish(-1);
            }
        }
    }

    @Override
    protected void goToToday() {
        // Only redraws; this method does not change the current date itself.
        updateWeek();
        updateToolbar();
    }

    @Override
    public void updateView() {
        updateWeek();
        updateToolbar();
    }

    @Override
    protected void onBtn5Pressed() {
        // Toolbar slot 4 holds the hour-mode toggle, and its icon reflects the new mode.
        mHourMode = !mHourMode;
        getToolbar().changeIcon(4,
                mHourMode ? R.drawable.tb_btn_week_view_time_off : R.drawable.tb_btn_week_view_time_on);
        getToolbar().setButtonVisibility(4, true);
        updateHourCol();
        // Posted to the hour column so the rebuild and the scroll run after the new labels are
        // laid out; in hour mode the view then scrolls to SCROLL_TO of its height.
        hours.post(new Runnable() {

            @Override
            public void run() {
                updateWeek();
                if (mHourMode) {
                    mScrollView.scrollTo(0, (int) (mScrollView.getMeasuredHeight() * SCROLL_TO));
                }
            }
        });
    }

    /**
     * Toolbar slots: 0 back or previous week, 1 speak, 2 menu, 3 today, 4 hour-mode toggle, 5 next
     * week.
     */
    protected void updateToolbar() {
        updateBackOrCancelButton();
        getToolbar().changeIcon(1, R.drawable.btn_tts_active);
        getToolbar().setButtonVisibility(1, showSpeakButton());
        getToolbar().changeIcon(2, R.drawable.btn_menu_active);
        getToolbar().setButtonVisibility(2, showMenuButton());

        updateTodayNowButton();
        getToolbar().changeIcon(4,
                mHourMode ? R.drawable.tb_btn_week_view_time_off : R.drawable.tb_btn_week_view_time_on);
        getToolbar().setButtonVisibility(4, shouldShowBtn5());

        getToolbar().changeIcon(5, R.drawable.btn_next_week_pressed);
        getToolbar().setButtonVisibility(5, showBrowseForwardButton());
    }

    @Override
    protected void updateBackOrCancelButton() {
        // Matches goBack: the previous-week icon when browsing back is allowed, otherwise the
        // plain back icon.
        if (isAllowedBrowseBack()) {
            getToolbar().changeIcon(0, R.drawable.btn_prev_week_pressed);
        } else {
            getToolbar().changeIcon(0, R.drawable.btn_back_pressed);
        }

    }

    private void setupWeekCaptions(View v) {
        float weekCaptionHeight = getResources().getDimension(R.dimen.calendar_week_view_week_caption_height);
        // Sets the caption row height from a dimension resource.
        v.findViewById(R.id.week_caption).getLayoutParams().height = (int) weekCaptionHeight;

        // The label array must have at least seven entries; label i goes on caption i.
        String[] labels = getResources().getStringArray(R.array.weekdays_shortest);

        for (int i = 0; i < WEEK_CAPTION_IDS.length; i++) {
            mWeekCaptions[i] = (TextView) v.findViewById(WEEK_CAPTION_IDS[i]);
            mWeekCaptions[i].setText(labels[i]);
            mWeekCaptions[i].setOnClickListener(this);
            // This tag is the weekday index that onClick reads back.
            mWeekCaptions[i].setTag(R.id.TAG_WEEK_CAPTION, i);
            mWeekCaptions[i].setClickable(true);
        }
    }

    private void createArrows(View v) {
        mUpArrow = (ImageView) v.findViewById(R.id.arrow_up_image);
        mDownArrow = (ImageView) v.findViewById(R.id.arrow_down_image);

        // Makes this fragment receive touch and scroll-stopped callbacks, which drive
        // updateArrows.
        mScrollView.setOnTouchListener(this);
        mScrollView.setOnScrollStoppedListener(this);
    }

    private void setSelected(int weekDay) {
        // The range check skips the un-highlight step when the previous value is
        // NO_WEEK_DAY_SELECTED.
        if (mSelected >= 0 && mSelected < mWeekCaptions.length) {
            mWeekCaptions[mSelected].setSelected(false);
        }

        mSelected = weekDay;

        // updateTodayButton highlights caption mSelected and sets the today button from the
        // current date.
        HandiDate currentDate = getCurrentDate().getCopy();
        updateTodayButton(currentDate);
    }

    public void updateWeek() {

        // Returns early before onCreateView has bound the views.
        if (mCaption == null) {
            return;
        }

        HandiDate currentDate = getCurrentDate().getCopy();

        // update caption view
        setSelected(currentDate.getNormalizedWeekDay());
        // The caption gets its own copy because currentDate is then moved to the start of the
        // week.
        mCaption.update(currentDate.getCopy());
        currentDate.setToFirstDayOfWeek();
        currentDate.clearTime();

        // update week columns
        int rowHeightDp = 0;
        for (int i = 0; i < mWeeks.length; i++) {
            LinearLayout column = mWeeks[i];
            column.removeAllViews();

            // Each day spans from its midnight to 1 ms before the next midnight, for example
            // 00:00:00.000 to 23:59:59.999.
            HandiDate endTime = new HandiDate(currentDate.getDateTimeInMs());
            endTime.addDays(1);
            endTime.addMilliseconds(-1);

            if (mHourMode) {
                WeekColumn col = getColumn(currentDate.getDateTimeInMs(), endTime.getDateTimeInMs());
                column.addView(col);
            } else {
                // Tile height comes from the first column with a measured width: square in
                // portrait and half as tall in landscape, so a width of 120 gives 120 or 60. A
                // width of 0 is tried again on the next column.
                if (rowHeightDp == 0) {
                    rowHeightDp = column.getMeasuredWidth();
                    if (mInLandscape) {
                        rowHeightDp /= 2;
                    }

                }
                fillColumn(column, currentDate.getDateTimeInMs(), endTime.getDateTimeInMs(), rowHeightDp);
            }

            // Caption backgrounds are refreshed for the new week using mColor.
            if (mShowHolidays && Holidays.getInstance().isHoliday(currentDate)) {
                mWeekCaptions[i].setBackgroundResource(HOLIDAY_BACK_BACKGROUNDS[mColor][i]);
            } else {
                mWeekCaptions[i].setBackgroundResource(DAY_BACK_BACKGROUNDS[mColor][i]);
            }

            currentDate.addDays(1);
        }
        // Posted because the arrow values read measured heights, which are only valid after the
        // new views are laid out.
        mScrollView.post(new Runnable() {

            @Override
            public void run() {
                updateArrowValues();
                updateArrows();
            }
        });

    }

    private void updateTodayButton(HandiDate currentDate) {
        // With a valid selection, the caption is highlighted. For today the today button is
        // hidden; for a day outside this week it is shown; for another day of this week its
        // visibility is left as it is.
        if (mSelected >= 0 && mSelected < mWeekCaptions.length) {
            mWeekCaptions[mSelected].setSelected(true);

            if (currentDate.isToday()) {
                getToolbar().setButtonVisibility(3, false);
            } else if (!currentDate.isThisWeek()) {
                getToolbar().changeIcon(3, R.drawable.btn_today_pressed);
                getToolbar().setButtonVisibility(3, true);
            }
        } else {
            // With no valid selection, the button is only hidden when the date is in this week and
            // mSelected is negative.
            if (currentDate.isThisWeek()) {
                if (mSelected < 0) {
                    getToolbar().setButtonVisibility(3, false);
                }
            }
        }
    }

    private WeekColumn getColumn(long startTime, long endTime) {
        // The state sets both the sort order and the WeekColumn's look.
        int state = getState(startTime, endTime);
        List<ActivityContainer> activities = getActivityFromDate(startTime, endTime, state);
        WeekColumn weekColumn = new WeekColumn(getContext(), state);

        for (ActivityContainer activityContainer : activities) {
            if (!activityContainer.isFullDay()) { // Not show fullday activity in hour column
                // The offset is measured from the start of the day, so an activity starting at
                // 08:30 gives 30,600,000 ms.
                weekColumn.addActivity(
                        activityContainer.getInstanceStartDate() - startTime, activityContainer.getDuration(),
                        activityContainer);
            }
        }

        return weekColumn;
    }

    private void fillColumn(LinearLayout column, long startTime, long endTime, int rowHeight) {
        int state = getState(startTime, endTime);

        List<ActivityContainer> activityInstances = getActivityFromDate(startTime, endTime, state);

        for (ActivityContainer actCont : activityInstances) {

            int color;
            // Activities that have ended use the pressed category color.
            if (hasPassed(actCont)) {
                color = CategoryUtil.getPressedColorForActivity(actCont.getActivityInstance());
            } else {
                color = CategoryUtil.getColorForActivity(actCont.getActivityInstance());
            }
            // Show text instead of an image when icons are turned off or the activity has no icon
            View v;
            // Holiday entries use an image whenever they have an icon; regular activities use one
            // only while mDisplayIcon is set.
            if ((actCont.isHolidayActivity() || mDisplayIcon)
                    && !StringsUtil.isNullOrEmpty(actCont.getIcon())) {
                v = createImageView(actCont, color);
            } else {
                LinearLayout layout = new LinearLayout(getContext());
                layout.setOrientation(LinearLayout.VERTICAL);

                TextView headlineTextView = new TextView(getContext());
                TextView dateTextView = new TextView(getContext());
                setupActivityTextView(headlineTextView);
                setupActivityTextView(dateTextView);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);

                headlineTextView.setText(actCont.getTitle());

                // The system's 24-hour setting decides between the two time formats.
                String timeFormat = DateFormat.is24HourFormat(RootProject.getContext()) ? getString(R.string.time_format)
                        : getString(R.string.format_am_pm);

                HandiDate startTimeMelravel = new HandiDate(actCont.getInstanceStartDate());
                dateTextView.setText(startTimeMelravel.format(timeFormat));

                // Full-day entries show only the title. In landscape, an entry with a title shows
                // title and time with equal weight; otherwise it shows only the time.
                if (actCont.isFullDay()) {
                    layout.addView(headlineTextView);
                } else if (mInLandscape && !StringsUtil.isNullOrEmpty(actCont.getTitle())) {
                    layout.addView(headlineTextView, params);
                    layout.addView(dateTextView, params);
                } else {
                    layout.addView(dateTextView, params);
                }

                v = layout;
                v.setBackgroundColor(color);
            }

            v.setTag(R.id.TAG_ACTIVITY_CONTAINER, actCont);
            v.setOnClickListener(this);

            // Show checkbox view
            if (actCont.isActivityInstance() && actCont.getActivityInstance().isCheckable()) {
                RelativeLayout layout = new RelativeLayout(getContext());
                layout.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

                ImageView iv = new ImageView(getContext());
                iv.setImageResource(actCont.getActivityInstance().isSignedOff() ? R.drawable.weekview_checkbox_checked
                        : R.drawable.weekview_checkbox_unchecked);

                int imageViewHeightAndWidth = rowHeight / 3 + 2;
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(imageViewHeightAndWidth,
                        imageViewHeightAndWidth);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
                layout.addView(iv, layoutParams);
                v = layout;
            }

            // Each tile is 2 px wider than the column and rowHeight tall, and is followed by a 1
            // px black separator.
            v.setLayoutParams(new ViewGroup.LayoutParams(column.getMeasuredWidth() + 2, rowHeight));
            column.addView(v);

            View line = new View(getContext());
            line.setBackgroundColor(Color.BLACK);
            line.setLayoutParams(new ViewGroup.LayoutParams(column.getMeasuredWidth(), 1));
            column.addView(line);
        }

        // The whole column turns light grey once the end of the day has passed.
        if (endTime < System.currentTimeMillis()) {
            column.setBackgroundColor(Color.LTGRAY);
        } else {
            column.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    private View createImageView(ActivityContainer actCont, int color) {
        CrossableImageView imageView = new CrossableImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setAdjustViewBounds(true);

        // Holiday images load from a resource URI and are never crossed out; activity icons are
        // crossed out once the activity has passed, and their thumbnails come from ImageCache.
        if (actCont.isHolidayActivity()) {
            fillHolidayImage(actCont.getHolidayActivity(), imageView);
        } else {
            imageView.crossImage(hasPassed(actCont));
            imageView.setImageBitmap(mImageCache.decodeOrLoadThumbnail(actCont.getIcon()));
        }

        int padding = (int) getResources().getDimension(R.dimen.week_view_activity_image_padding);

        LinearLayout layout = new LinearLayout(getContext());
        layout.setPadding(padding, padding, padding, padding);
        layout.setGravity(Gravity.CENTER);
        layout.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        layout.setBackgroundColor(color);

        return layout;
    }

    private List<ActivityContainer> getActivityFromDate(long startTime, long endTime, int state) {
        // State 0 (the day has fully passed) uses the past-day ordering; other states use the
        // today-and-future ordering.
        boolean fadeActivity = state == 0;

        List<ActivityContainer> result = new ArrayList<ActivityContainer>();
        List<ActivityInstance> activityInstances = ActivityDao.getActivityInstancesBetweenDates(startTime, endTime,
                mDisplayRecurring);

        if (!fadeActivity) {
            Collections.sort(activityInstances, new ActTodayAndFutureComparer());
        } else {
            Collections.sort(activityInstances, new ActPastDayComparer());
        }
        HandiDate date = new HandiDate(startTime);

        for (ActivityInstance actInst : activityInstances) {
            result.add(new ActivityContainer(actInst));
        }
        // Holidays are added after sorting, so they come before the instances.
        showHoliDays(result, date);
        return result;
    }

    private void fillHolidayImage(HolidayActivity holidayActivity, ImageView iv) {
        iv.setImageURI(Uri.parse(holidayActivity.getIcon()));

        // Holidays get the holiday background color; other dates get the feast-day color.
        if (Holidays.getInstance().isHoliday(new HandiDate(holidayActivity.getInstanceStartDate()))) {
            iv.setBackgroundColor(getResources().getColor(R.color.holiday_background_color));
        } else {
            iv.setBackgroundColor(getResources().getColor(R.color.feastday_background_color));
        }
    }

    private void updateHourCol() {
        if (mHourMode) {
            hours.setVisibility(View.VISIBLE);
            hoursExtra.setVisibility(View.VISIBLE);
            hours.removeAllViews();
            // Each label has height 0 and weight 0.417, so the 24 labels share the column height
            // equally.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, (float) 0.417);
            for (int i = 0; i < 24; i++) {
                TextView timeTextView = new TextView(getContext());
                // Two-digit labels from 00 to 23.
                timeTextView.setText(String.format("%02d", i));
                timeTextView.setLayoutParams(layoutParams);
                timeTextView.setGravity(Gravity.CENTER);
                hours.addView(timeTextView);
            }
        } else {
            hours.setVisibility(View.GONE);
            hoursExtra.setVisibility(View.GONE);
        }
    }

    private void showHoliDays(List<ActivityContainer> result, HandiDate handiDate) {
        // Only in list mode; in hour mode no holiday entries are added.
        if (mShowHolidays && !mHourMode) {
            if (Holidays.getInstance().isFeastDay(handiDate)) {
                HolidayResourceItem item = Holidays.getInstance().getFeastDayResource(handiDate);
                if (item != null) {
                    HolidayActivity holidayActivity = createHolidayActivity(item, handiDate);
                    result.add(0, new ActivityContainer(holidayActivity));
                }
            }
            // Inserted at index 0 after the feast day, so when both apply the order is holiday,
            // feast day, then instances.
            if (Holidays.getInstance().isHoliday(handiDate)) {
                HolidayResourceItem item = Holidays.getInstance().getHolidayResource(handiDate);
                if (item != null) {
                    HolidayActivity holidayActivity = createHolidayActivity(item, handiDate);
                    result.add(0, new ActivityContainer(holidayActivity));
                }
            }
        }
    }

    private HolidayActivity createHolidayActivity(HolidayResourceItem item, HandiDate date) {
        String uriString = null;

        // A resource id of 0 means no image, and the icon stays null; otherwise an
        // android.resource URI is built from the package, type and entry names.
        if (item.bigImageResourceId != 0) {
            Uri uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getResources().getResourcePackageName(item.bigImageResourceId)
                    + '/' + getResources().getResourceTypeName(item.bigImageResourceId)
                    + '/' + getResources().getResourceEntryName(item.bigImageResourceId));
            uriString = uri.toString();
        }

        String title = getResources().getString(item.stringResourceID);

        // The entry starts at the given date, which updateWeek sets to midnight of the day.
        return new HolidayActivity(title, uriString, date.getDateTimeInMs());
    }

    private void updateArrows() {
        final int mScrollViewHeight = mScrollView.getHeight();
        final int currentScrollPosition = mScrollView.getScrollY();

        // The up arrow appears once the view has scrolled past one tile height; visibility is
        // checked first so that fades start only when the state changes.
        if (currentScrollPosition > mActivityHeight) {
            if (mUpArrow.getVisibility() == View.INVISIBLE) {
                mUpArrow.setVisibility(View.VISIBLE);
                Animation fadeIn = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
                mUpArrow.startAnimation(fadeIn);
            }
        } else {
            if (mUpArrow.getVisibility() == View.VISIBLE) {
                mUpArrow.setVisibility(View.INVISIBLE);
                Animation fadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
                mUpArrow.startAnimation(fadeOut);
            }
        }

        // The down arrow is shown when the columns are taller than the viewport and more than one
        // tile remains below. With columns of 1500, a viewport of 900 and tiles of 120, it shows
        // while scrollY is below 480.
        if (mMaxWeekColumnHeight > mScrollViewHeight
                && currentScrollPosition < (mMaxWeekColumnHeight - mScrollViewHeight - mActivityHeight)) {
            if (mDownArrow.getVisibility() == View.INVISIBLE) {
                mDownArrow.setVisibility(View.VISIBLE);
                Animation fadeIn = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
                mDownArrow.startAnimation(fadeIn);
            }
        } else {
            if (mDownArrow.getVisibility() == View.VISIBLE) {
                mDownArrow.setVisibility(View.INVISIBLE);
                Animation fadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
                mDownArrow.startAnimation(fadeOut);
            }
        }
    }

    private void updateArrowValues() {
        mMaxWeekColumnHeight = 0;
        mActivityHeight = 0;
        if (mHourMode) {
            // In hour mode, every column is one WeekColumn, so the first column's height is used
            // with a fixed 10 px step.
            mMaxWeekColumnHeight = mWeeks[0].getMeasuredHeight();
            mActivityHeight = 10;
        } else {
            for (LinearLayout column : mWeeks) {
                int colHeight = column.getMeasuredHeight();
                mMaxWeekColumnHeight = (colHeight > mMaxWeekColumnHeight) ? colHeight : mMaxWeekColumnHeight;
                // The first non-empty column gives the tile height; child 0 is always a tile,
                // because each tile is added before its separator.
                if (mActivityHeight == 0 && column.getChildCount() > 0) {
                    mActivityHeight = column.getChildAt(0).getMeasuredHeight();
                }
            }
        }
    }

    private boolean shouldShowBtn5() {
        // The hour-mode toggle is shown unless the preference is turned off; the default is true.
        return getHandiPreferences().getBoolean(R.string.setting_weekview_free, true);
    }

    protected void updateTodayNowButton() {
        // The today button appears whenever the current date is not today.
        if(!getCurrentDate().isToday()){    
            getToolbar().changeIcon(3, R.drawable.btn_today_pressed);
            getToolbar().setButtonVisibility(3, true);
        } else {
            getToolbar().setButtonVisibility(3, false);
        }
    }

}
