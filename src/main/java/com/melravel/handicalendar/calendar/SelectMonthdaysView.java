/*
 * Lets the user pick days of the month in a seven-column grid and returns them as an int bitmask
 * in which bit i stands for day i+1. onCreate sets up the toolbar and caption, then posts drawDays
 * so the grid is built once its width is measured. drawDays creates the 31 day views and then
 * applies the incoming mask through setDefaultSelection. Taps toggle a day's selected state. OK
 * encodes the selected days back into a mask, or opens a message view when none is chosen; Back
 * cancels.
 */
package com.melravel.handicalendar.calendar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.shared.views.MessageView;
import com.melravel.handicalendar.shared.views.RootView;
import com.melravel.handicalendar.shared.widgets.Caption;
import com.melravel.handicalendar.shared.widgets.Toolbar;

public class SelectMonthdaysView extends RootView implements View.OnClickListener {
	public static final String SELECT_MONTHDAYSVIEW_RESULT = "handiSelectMonthdaysViewResult";
	public static final String RECURRING_DAYS = "handiRecurringDays";
	private static final int COLUMNS = 7;
	private static final int DAYS_IN_MONTH = 31;
	private TextView[] mDays = new TextView[DAYS_IN_MONTH];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		drawLayout(R.layout.aa_wizard_month_view);

		if (mToolbar != null) {
			mToolbar.addButton(0, R.drawable.btn_back_pressed);
			mToolbar.addButton(4, R.drawable.btn_ok_pressed);
		}

		Caption caption = (Caption) findViewById(R.id.caption);
		caption.setTitle(R.string.setperiod);
		caption.setIcon(R.drawable.add_activity_icn);

		final LinearLayout parent = (LinearLayout) findViewById(R.id.month_grid);
		// Posting defers the build until after layout, so getMeasuredWidth in drawDays returns the
		// real grid width instead of zero.
		parent.post(new Runnable() {
			public void run() {
				drawDays(parent);
			}
		});
	}

	private void drawDays(final LinearLayout parent) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		// Cells are square and the leftover pixels center each row, e.g. a width of 1000 gives
		// 142-pixel cells, remainder 6 and a left padding of 3.
		int width = parent.getMeasuredWidth() / COLUMNS;
		int remainder = parent.getMeasuredWidth() % COLUMNS;
		int leftPadding = remainder / 2;

		LinearLayout.LayoutParams dayParams = new LinearLayout.LayoutParams(
				width, width);

		LinearLayout linearLayout = null;
		for (int i = 0; i < mDays.length; ++i) {
			// A new row starts every seven days and the previous row is attached only then, so the
			// last partial row (days 29 to 31) is attached after the loop.
			if ((i % COLUMNS == 0)) {
				if (linearLayout != null)
					parent.addView(linearLayout);
				linearLayout = new LinearLayout(this);
				linearLayout.setLayoutParams(params);
				linearLayout.setPadding(leftPadding, 0, 0, 0);
			}
			TextView day = (TextView) View.inflate(this, R.layout.aa_wizard_month_day, null);
			day.setText(String.valueOf(i + 1));
			day.setOnClickListener(this);
			day.setLayoutParams(dayParams);
			mDays[i] = day;
			linearLayout.addView(day);
		}
		parent.addView(linearLayout);

		// Must run after every mDays entry exists, because setDefaultSelection indexes the array
		// directly.
		setDefaultSelection();
	}

	@Override
	public void onToolbarClick(Toolbar view, int button) {
		switch (button) {
		case 0:
			setResult(RESULT_CANCELED);
			finish();
			break;
		// Button 4 is the OK button added in onCreate; button 0 is Back.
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
			data.putExtra(SELECT_MONTHDAYSVIEW_RESULT, getRecurringDays());
			setResult(RESULT_OK, data);
			finish();
			break;
		default:
			break;
		}
	}

	private void setDefaultSelection() {
		Intent intent = getIntent();
		// A mask of 0 or a missing extra leaves every day unselected.
		int recurringDays = intent.getIntExtra(RECURRING_DAYS, 0);
		if (recurringDays == 0)
			return;
		// The binary string is read right to left, e.g. 5 gives "101", so i=0 selects mDays[2]
		// (day 3) and i=2 selects mDays[0] (day 1).
		String binary = Integer.toBinaryString(recurringDays);
		for (int i = 0; i < binary.length(); ++i) {
			if (binary.charAt(i) == '1') {
				mDays[binary.length() - i - 1].setSelected(true);
			}
		}
	}

	private boolean checkSelection() {
		for (TextView weekDay : mDays) {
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

		// Walking from day 31 down to day 1 and shifting before each add puts day i+1 at bit i,
		// matching setDefaultSelection, e.g. days 1 and 3 build 1, 10, 101 = 5.
		for (int i = mDays.length - 1; i >= 0; --i) {
			days = days << 1;
			if (mDays[i].isSelected()) {
				days++;
			}
		}
		return days;
	}

	@Override
	public void onClick(View v) {
		// Toggle the clicked day
		for (int i = 0; i < mDays.length; ++i) {
			// Each day view is distinct, so at most one entry matches and is toggled.
			if (v.equals(mDays[i])) {
				mDays[i].setSelected(!mDays[i].isSelected());
			}
		}
	}
}
