/*
 * Lets the user pick a date from a month grid and returns it in milliseconds under
 * DATE_PICKER_RESULT. Intent extras choose the caption, the preselected date (now by default), the
 * toolbar layout and end-date mode. In end-date mode the month uses MonthEndDateAdapter bounded by
 * FIRST_VALID_DATE, and the chosen day is returned at 23:59:59. In that mode the today button can
 * also turn into a no-end-date button that returns Long.MAX_VALUE. The month view reports month
 * changes and selections through the observer callbacks, and updateToolbar keeps button icons and
 * visibility in step with mSelectedDate and the shown month after each selection or toolbar click.
 */
package com.melravel.handicalendar.shared.views.pickers;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.common.helpers.HandiDate;
import com.melravel.handicalendar.shared.data.MonthEndDateAdapter;
import com.melravel.handicalendar.shared.data.MonthViewAdapter;
import com.melravel.handicalendar.shared.util.HandiPreferences;
import com.melravel.handicalendar.shared.util.StringsUtil;
import com.melravel.handicalendar.shared.views.MessageView;
import com.melravel.handicalendar.shared.views.RootView;
import com.melravel.handicalendar.shared.widgets.Caption;
import com.melravel.handicalendar.shared.widgets.MonthView;
import com.melravel.handicalendar.shared.widgets.Toolbar;

public class DateInputView extends RootView implements MonthView.MonthViewObserver {

    public final static String TOOLBAR_TYPE = "handiDateToolbarType";
    public final static String PRE_SELECTED_DATE = "handiDatePreSelected";
    public final static String DATE_PICKER_RESULT = "handiDatePickerResult";
    public final static String END_DATE_MODE = "handiEndDateMode";
    public final static String FIRST_VALID_DATE = "handiFirstValidDate";
    public final static String DATE_INPUT_TITLE = "handiDateInputTitle";
    /**
     * Toolbar layouts read from TOOLBAR_TYPE; buttons use slot 0 cancel or back, 1 previous month,
     * 2 today, 3 next month and 4 OK.
     */
    public final static int TOOLBAR_NEXT_BACK = 0;
    public final static int TOOLBAR_OK_CANCEL = 1;
    public final static int TOOLBAR_NEXT_CANCEL = 2;

    private TextView mMonthTitle;
    private MonthView mMonthView;
    private boolean mIsEndDateMode = false;
    /**
     * Earliest allowed end date; it changes from its default only when end-date mode receives
     * FIRST_VALID_DATE.
     */
    private HandiDate mFirstValidDate = new HandiDate();
    private int mTodayDrawable = R.drawable.btn_today_pressed;

    /**
     * The currently chosen day; OK returns it, and updateToolbar compares it with today and with
     * the first valid date.
     */
    private HandiDate mSelectedDate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        drawLayout(R.layout.date_input_view);

        mMonthTitle = (TextView) findViewById(R.id.title);

        mMonthView = (MonthView) findViewById(R.id.month_view);
        mMonthView.setMonthViewObserver(this);

        Intent intent = getIntent();
        Caption caption = (Caption) findViewById(R.id.caption);
        if (intent.hasExtra(DATE_INPUT_TITLE)) {
            caption.setTitle(intent.getStringExtra(DATE_INPUT_TITLE));
        } else {
            caption.setTitle(R.string.date_input_view_title);
        }
        mIsEndDateMode = intent.getBooleanExtra(END_DATE_MODE, mIsEndDateMode);

        long preSelectedDate = intent.getLongExtra(PRE_SELECTED_DATE, System.currentTimeMillis());
        mSelectedDate = new HandiDate(preSelectedDate);
        if (mIsEndDateMode) {
            if (intent.hasExtra(FIRST_VALID_DATE)) {
                long firstValidDate = intent.getLongExtra(FIRST_VALID_DATE, System.currentTimeMillis());
                mFirstValidDate = new HandiDate(firstValidDate);
                mTodayDrawable = R.drawable.btn_today_pressed;
            }
            mMonthView.setMonthAdapter(new MonthEndDateAdapter(this, mSelectedDate, mFirstValidDate));
        } else {
            mMonthView.setMonthAdapter(new MonthViewAdapter(this, mSelectedDate));
        }

        // Sets the month title for the preselected date, since no month change has been reported
        // yet.
        onChangedMonth(mSelectedDate);

        if (mIsEndDateMode) {
            int todayDrawable;
            // Button 2 starts with the no-end-date icon when the preselected day equals the first
            // valid day, compared by day of year and year; button 1 is added with false, and
            // updateToolbar later shows it once the shown month is past the first valid month.
            if (mSelectedDate.getDayOfYear() == mFirstValidDate.getDayOfYear()
                    && mSelectedDate.getYear() == mFirstValidDate.getYear()) {
                todayDrawable = R.drawable.tb_btn_no_end_date;
            } else {
                todayDrawable = mTodayDrawable;
            }
            mToolbar.addButton(0, R.drawable.btn_back_pressed);
            mToolbar.addButton(1, R.drawable.btn_prev_month_pressed, false);
            mToolbar.addButton(2, todayDrawable);
            mToolbar.addButton(3, R.drawable.btn_next_month_pressed);
            mToolbar.addButton(4, R.drawable.btn_ok_pressed);
        } else {
            // Without TOOLBAR_TYPE the OK/cancel layout is used; the next-cancel and unknown types
            // give the same buttons, and only next-back puts a back icon in slot 0.
            int toolbarType = TOOLBAR_OK_CANCEL;
            if (intent.hasExtra(TOOLBAR_TYPE)) {
                toolbarType = intent.getExtras().getInt(TOOLBAR_TYPE, toolbarType);
            }

            if (toolbarType == TOOLBAR_NEXT_BACK) {
                mToolbar.addButton(0, R.drawable.btn_back_pressed);
                mToolbar.addButton(4, R.drawable.btn_ok_pressed);
            } else if (toolbarType == TOOLBAR_NEXT_CANCEL) {
                mToolbar.addButton(0, R.drawable.btn_cancel_pressed);
                mToolbar.addButton(4, R.drawable.btn_ok_pressed);
            } else {
                mToolbar.addButton(0, R.drawable.btn_cancel_pressed);
                mToolbar.addButton(4, R.drawable.btn_ok_pressed);
            }
            mToolbar.addButton(1, R.drawable.btn_prev_month_pressed);
            mToolbar.addButton(2, R.drawable.btn_today_pressed, !mSelectedDate.isToday());
            mToolbar.addButton(3, R.drawable.btn_next_month_pressed);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Reads the day color and holiday settings again on every start, so changes made while
        // this view was hidden appear after the redraw.
        boolean displayDayColor = HandiPreferences.getBoolean(this, R.string.setting_daycolor, false);
        boolean showHolidays = HandiPreferences.getBoolean(this, R.string.setting_showholidays, false);

        mMonthView.getAdapter().setShowHolidays(showHolidays);
        mMonthView.getAdapter().setDisplayDayColor(displayDayColor);
        mMonthView.forceRedraw();
    }

    @Override
    public void onChangedMonth(HandiDate month) {
        String monthName = month.format(getResources().getString(R.string.month_widget_date_format));
        mMonthTitle.setText(StringsUtil.capitalizeString(monthName));
    }

    @Override
    public void onDateSelected(HandiDate date) {
        this.mSelectedDate = date;
        updateToolbar();
    }

    private void finishSucessfully(HandiDate dateTime) {
        // Clears the time first; in end-date mode the day moves to 23:59:59 so the end date covers
        // that whole day, and choosing the first valid day itself shows the end-date warning and
        // keeps this view open.
        dateTime.clearTime();
        if (mIsEndDateMode) {
            dateTime.setTime(23, 59, 59);
            if (mFirstValidDate.isAtSameDayAs(dateTime)) {
                Intent intent = new Intent(this, MessageView.class);
                MessageView.MessageViewData msgVData = new MessageView.MessageViewData(R.string.recurring_end_date_warning,
                        MessageView.MessageViewData.NO_IMAGE, MessageView.TOOLBAR_OK);
                intent.putExtra("messageViewData", msgVData);
                startActivity(intent);
                return;
            }
        }
        finishSucessfully(dateTime.getDateTimeInMs());
    }

    /**
     * Returns the date in milliseconds with RESULT_OK; Long.MAX_VALUE here means no end date.
     */
    private void finishSucessfully(long dateTimeInMs) {
        Intent intent = new Intent();
        intent.putExtra(DATE_PICKER_RESULT, dateTimeInMs);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onToolbarClick(Toolbar toolbar, int button) {
        switch (button) {
            case 4:
                finishSucessfully(mSelectedDate);
                break;
            case 2:
                // In end-date mode, slot 2 returns no end date when the selected day is the first
                // valid day and that month is shown; otherwise it moves the selection to
                // mFirstValidDate, which keeps its default value outside end-date mode.
                // updateToolbar runs after every button, including ones that finish.
                if (mIsEndDateMode && mFirstValidDate.isAtSameDayAs(mSelectedDate)
                        && mMonthView.getYearMonth() == mFirstValidDate.getYearMonth()) {
                    finishSucessfully(Long.MAX_VALUE);
                } else {
                    mSelectedDate = mFirstValidDate.getCopy();
                    mMonthView.setSelectedDay(mSelectedDate);
                }
                break;
            case 3:
                mMonthView.goForwardOneMonth();
                break;
            case 1:
                mMonthView.goBackwardOneMonth();
                break;
            case 0:
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
        updateToolbar();
    }

    /**
     * Example in end-date mode: selecting the first valid day while its month is shown swaps slot
     * 2 to the no-end-date icon, and moving to a later month brings the today icon back along with
     * the previous-month button, which stays hidden at or before the first valid month. Outside
     * end-date mode the today button hides only when today is selected and its month is shown.
     */
    private void updateToolbar() {
        if (mIsEndDateMode) {
            // The full day and the shown month are compared.
            if (mFirstValidDate.isAtSameDayAs(mSelectedDate)
                    && mMonthView.getYearMonth() == mSelectedDate.getYearMonth()) {
                mToolbar.changeIcon(2, R.drawable.tb_btn_no_end_date);
            } else {
                mToolbar.changeIcon(2, mTodayDrawable);
            }
            if (mMonthView.getYearMonth() > mFirstValidDate.getYearMonth()) {
                mToolbar.setButtonVisibility(1, true);
            } else {
                mToolbar.setButtonVisibility(1, false);
            }
        } else {
            if (!mSelectedDate.isToday() || mMonthView.getYearMonth() != mSelectedDate.getYearMonth()) {
                mToolbar.setButtonVisibility(2, true);
            } else {
                mToolbar.setButtonVisibility(2, false);
            }
        }
    }
}
