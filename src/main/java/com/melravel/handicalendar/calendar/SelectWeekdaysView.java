/*
 * Lets the user choose weekdays for a recurring entry, with an all-days checkbox and an
 * every-other-week checkbox. The result is a 14-bit mask covering two consecutive weeks: bits 0 to
 * 6 are Monday to Sunday of the first week and bits 7 to 13 are the same days of the second.
 * setDefaultSelection decodes an incoming mask into the day views and checkboxes. getRecurringDays
 * encodes the selection, and with every-other-week checked it fills only the half chosen by the
 * start date's week parity. OK refuses an empty selection by opening a message view.
 */
package com.melravel.handicalendar.calendar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.common.helpers.HandiDate;
import com.melravel.handicalendar.shared.views.MessageView;
import com.melravel.handicalendar.shared.views.RootView;
import com.melravel.handicalendar.shared.widgets.Caption;
import com.melravel.handicalendar.shared.widgets.Toolbar;

public class SelectWeekdaysView extends RootView implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	public static final String SELECT_WEEKDAYSVIEW_RESULT = "handiSelectWeekdaysViewResult";
	public static final String RECURRING_DAYS = "handiRecurringDays";
	public static final String START_DATE = "handiRecurringStartDate";
	private static final int DAYS_IN_WEEK = 7;
	/**
	 * Index order is Monday to Sunday, which is also each day's bit position within a week.
	 */
	private static final int[] WEEK_DAY_ID = {R.id.weekday_monday, R.id.weekday_tuesday,
			R.id.weekday_wednesday, R.id.weekday_thursday, R.id.weekday_friday,
			R.id.weekday_saturday, R.id.weekday_sunday};
	/**
	 * Seven zeros, used to detect an empty week in the 14-character padded mask.
	 */
	private static final String EMPTY_WEEK = "0000000";
	private TextView[] mWeekDays = new TextView[DAYS_IN_WEEK];
	private CheckBox mAllDays, mOtherWeek;
	private long mStartDate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		drawLayout(R.layout.aa_wizard_week_view);

		if (mToolbar != null) {
			mToolbar.addButton(0, R.drawable.btn_back_pressed);
			mToolbar.addButton(4, R.drawable.btn_ok_pressed);
		}

		for (int i = 0; i < mWeekDays.length; ++i) {
			mWeekDays[i] = (TextView) findViewById(WEEK_DAY_ID[i]);
			mWeekDays[i].setOnClickListener(this);
		}
		Caption caption = (Caption) findViewById(R.id.caption);
		caption.setTitle(R.string.setperiod);
		caption.setIcon(R.drawable.add_activity_icn);
		mAllDays = (CheckBox) findViewById(R.id.all_days);
		mAllDays.setOnCheckedChangeListener(this);
		mOtherWeek = (CheckBox) findViewById(R.id.otherWeek);
		mOtherWeek.setOnCheckedChangeListener(this);
		// Without a start date the current time is used for the week parity.
		mStartDate = getIntent().getLongExtra(START_DATE, System.currentTimeMillis());

		setDefaultSelection();
	}

	@Override
	public void onToolbarClick(Toolbar view, int button) {
		switch (button) {
		case 0:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case 4:
			if (!checkSelection()) {
				Intent myIntent = new Intent(this, MessageView.class);
				MessageView.MessageViewData msgViewData = new MessageView.MessageViewData(R.string.perioderror,
						MessageView.MessageViewData.NO_IMAGE, MessageView.TOOLBAR_OK);
				myIntent.putExtra("messageViewData", msgViewData);
				startActivity(myIntent);
				return;
			}
			Intent data = new Intent();
			data.putExtra(SELECT_WEEKDAYSVIEW_RESULT, getRecurringDays());
			setResult(RESULT_OK, data);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Toggling a single day does not update the all-days checkbox.
		v.setSelected(!v.isSelected());
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checking sets every day and unchecking clears every day.
		if (buttonView.equals(mAllDays)) {
			for (TextView weekDay : mWeekDays) {
				weekDay.setSelected(mAllDays.isChecked());
			}
		}
	}

	private void setDefaultSelection() {
		Intent intent = getIntent();
		int recurringDays = intent.getIntExtra(RECURRING_DAYS, 0);
		if (recurringDays == 0)
			return;

		String binary = Integer.toBinaryString(recurringDays);
		// Padding to 14 characters makes character index 0 correspond to bit 13.
		while (binary.length() < 2 * DAYS_IN_WEEK) {
			binary = "0" + binary;
		}
		boolean alldays = true;
		// Days are read from the second week (bits 7 to 13) unless it is empty, in which case they
		// come from the first week, e.g. a mask of 1 pads to "00000000000001", so startDay is 7
		// and i=7 reads charAt(13) and selects Monday.
		int startDay = (binary.startsWith(EMPTY_WEEK) ? DAYS_IN_WEEK : 0);
		for (int i = startDay; i < startDay + DAYS_IN_WEEK; ++i) {
			TextView weekDay = (TextView) findViewById(WEEK_DAY_ID[i - startDay]);
			if (binary.charAt(2 * startDay + (DAYS_IN_WEEK - 1) - i) == '1') {
				weekDay.setSelected(true);
			} else {
				alldays = false;
			}
		}
		mAllDays.setChecked(alldays);
		// One empty week means the pattern alternates weeks, so the every-other-week box is
		// checked.
		if (binary.startsWith(EMPTY_WEEK) || binary.endsWith(EMPTY_WEEK)) {
			mOtherWeek.setChecked(true);
		}
	}

	private boolean checkSelection() {
		for (TextView weekDay : mWeekDays) {
			if (weekDay.isSelected()) {
				return true;
			}
		}
		return false;
	}

	private int getRecurringDays() {
		// start from the last bit and add set on days
		// each rotation shift left one step.
		int days = 0;
		// With every-other-week checked, an even start week fills only bits 0 to 6 and an odd one
		// fills only bits 7 to 13; unchecked, both weeks get the same days.
		boolean fixPrevWeek = (new HandiDate(mStartDate)).isEvenWeek();
		boolean updateFirstWeek = !mOtherWeek.isChecked() || fixPrevWeek;
		boolean updateSeconWeek = !mOtherWeek.isChecked() || !fixPrevWeek;

		// E.g. with only Monday selected and every-other-week unchecked, bits 0 and 7 are set,
		// giving 129.
		for (int i = 2 * DAYS_IN_WEEK - 1; i >= 0; --i) {
			days = days << 1;
			if (((i < DAYS_IN_WEEK) && updateFirstWeek)
					|| ((i >= DAYS_IN_WEEK) && updateSeconWeek)) {
				if (mWeekDays[i % DAYS_IN_WEEK].isSelected()) {
					days++;
				}
			}
		}
		return days;
	}
}
