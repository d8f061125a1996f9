/*
 * Month tab: shows a MonthView grid with a title and feeds it from a MonthActivityAdapter built
 * for the current date once the activity is attached. Forward and back move the selected date by
 * one month and pass it through setHandiDate, so the host is notified. Day taps come back through
 * MonthViewObserver.onDateSelected. After each change the toolbar is rebuilt with month icons,
 * button 4 hidden, and the today button shown only when another day is selected. Display
 * preferences are re-read and the grid redrawn in every onStart.
 */
package com.melravel.handicalendar.calendar.switcher;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.common.helpers.HandiDate;
import com.melravel.handicalendar.data.MonthActivityAdapter;
import com.melravel.handicalendar.shared.util.StringsUtil;
import com.melravel.handicalendar.shared.widgets.MonthView;

public class MonthTabFragment extends CalendarMainTabFragment implements MonthView.MonthViewObserver {
    private MonthView mMonthView;
    private TextView mMonthTitle;
    private MonthActivityAdapter mAdapter;

    /**
     * Creates the fragment without an arguments bundle.
     */
    public static MonthTabFragment getNewInstance() {
        return new MonthTabFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base call loads preferences, the date and the TTS timeout; its null return is
        // ignored.
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_month_tab, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        mMonthView = (MonthView) view.findViewById(R.id.calendar_month_view);
        mMonthTitle = (TextView) view.findViewById(R.id.calendar_month_title);
        mMonthView.setMonthViewObserver(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Uses the date set in the base onCreateView; the title is filled directly for that first
        // date.
        mAdapter = new MonthActivityAdapter(getContext(), getCurrentDate());
        mMonthView.setMonthAdapter(mAdapter);
        onChangedMonth(getCurrentDate());
        mMonthView.setShowHolidays(getHandiPreferences().getBoolean(R.string.setting_weekview_free, true));
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart follows onActivityCreated, so mAdapter exists here; forceRedraw applies the
        // changed flags.
        boolean showDayColours = getHandiPreferences().getBoolean(R.string.setting_daycolor, false);
        mAdapter.setDisplayDayColor(showDayColours);
        boolean showRecurringActivities = getHandiPreferences().getBoolean(R.string.setting_recurrentactivities, false);
        mAdapter.setDisplayRecurring(showRecurringActivities);
        mMonthView.forceRedraw();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on resume because the base onStart may have re-read the forward and back
        // settings.
        updateToolbar();
    }

    @Override
    public void onChangedMonth(HandiDate date) {
        mMonthTitle.setText(StringsUtil.capitalizeString(date.format(getResources().getString(R.string.month_widget_date_format))));
    }

    @Override
    public void onDateSelected(HandiDate handiDate) {
        setHandiDate(handiDate);
        updateToolbar();
    }

    @Override
    public void updateView() {
        // A copy is passed so the view does not share the stored date object.
        setSelected(getCurrentDate().getCopy());
        updateToolbar();
    }

    @Override
    protected void goForward() {
        // Works on a copy; for example 15 March becomes 15 April. The view selection moves first,
        // then setHandiDate stores the day, redraws via updateView and notifies the host.
        HandiDate newSelectedDate = getCurrentDate().getCopy();
        newSelectedDate.addMonth(1);
        mMonthView.setSelectedDay(newSelectedDate);
        setHandiDate(newSelectedDate);
        updateToolbar();
    }

    @Override
    protected void goBack() {
        // With back browsing disabled the button leaves the calendar by calling onFinish(-1)
        // instead.
        if (isAllowedBrowseBack()) {
            HandiDate newSelectedDate = getCurrentDate().getCopy();
            newSelectedDate.addMonth(-1);
            mMonthView.setSelectedDay(newSelectedDate);
            setHandiDate(newSelectedDate);
            updateToolbar();
        } else if (getListener() != null) {
            getListener().onFinish(-1);
        }
    }

    @Override
    protected void goToToday() {
        // gotoTodayOrNow has already set the current date to today before calling this, so this
        // selects today in the grid.
        setSelected(getCurrentDate().getCopy());
        updateToolbar();
    }

    protected void updateBackOrCancelButton() {
        if (isAllowedBrowseBack()) {
            getToolbar().changeIcon(0, R.drawable.btn_prev_month_pressed);
        } else {
            getToolbar().changeIcon(0, R.drawable.btn_back_pressed);
        }
    }

    protected void updateTodayNowButton() {
        // Button 3 becomes a today button when the selected day is not today and is hidden on
        // today.
        if (!this.getCurrentDate().isToday()) {
            getToolbar().changeIcon(3, R.drawable.btn_today_pressed);
            getToolbar().setButtonVisibility(3, true);
        } else {
            getToolbar().setButtonVisibility(3, false);
        }
    }

    protected void updateToolbar() {
        updateBackOrCancelButton();
        getToolbar().changeIcon(2, R.drawable.btn_menu_active);
        getToolbar().setButtonVisibility(2, showMenuButton());
        updateTodayNowButton();
        // Button 4 is always hidden on this tab, so the onBtn5Pressed hook is never reached here.
        getToolbar().setButtonVisibility(4, false);
        getToolbar().changeIcon(5, R.drawable.btn_next_month_pressed);
        // The next-month button shows only for the unlimited forward setting.
        getToolbar().setButtonVisibility(5, showBrowseForwardButton());
    }

    private void setSelected(HandiDate handiDate) {
        mMonthView.setSelectedDay(handiDate);
    }
}
