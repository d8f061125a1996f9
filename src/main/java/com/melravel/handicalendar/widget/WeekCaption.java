/*
 * Caption for a week view: the title is the start and end dates of the week, optionally preceded
 * by the week number, and the spoken text swaps the dash for a localized word. onAttachedToWindow
 * reads the month-symbol setting and the orientation into mDisplayWeekNumber and mInLandscape;
 * these choose the icon, multi-line mode and text size, and later titles read the same flags.
 */
package com.melravel.handicalendar.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.common.helpers.HandiDate;
import com.melravel.handicalendar.shared.util.ScreensUtil;

public class WeekCaption extends BaseCalendarCaption {
	
	private boolean mDisplayWeekNumber;
	private boolean mInLandscape;
	private static final String TO_SIGN = "-";

	public WeekCaption(final Context context,final AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void update(final HandiDate date) {
		super.update(date);
		updateText(date);
	}

	@Override
	protected void initLayout() {
		inflate(getContext(), R.layout.calendar_week_caption, this);
		super.initLayout();
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		refreshCaptionLayout();
	}
	
	@Override
	protected void setMonthSymbol(final HandiDate date) {
		HandiDate localDate;
		// Outside the current week, a copy moved to the week's first day supplies the month
		// symbol, leaving the caller's date untouched.
		if(!date.isThisWeek()) {
			// Outside this week the month symbol is taken from the first day of the week
			localDate = new HandiDate(date.getDateTimeInMs());
			localDate.setToFirstDayOfWeek();
		} else {
			localDate = date;
		}
		super.setMonthSymbol(localDate);
	}

	private void refreshCaptionLayout() {
		int monthSymbolSetting = mPref.getInt(R.string.setting_showmonthsymbol, SHOW_NOTHING);
		// The week number is shown only when the setting equals SHOW_WEEK_NUM.
		mDisplayWeekNumber = monthSymbolSetting == SHOW_WEEK_NUM;
		mInLandscape = Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation;
		setIcon(mInLandscape ? 0 : R.drawable.week_view_icn);
		useMultiLine(!mInLandscape && mDisplayWeekNumber);
		// Portrait with a week number uses multi-line mode and a text size taken from a dimension,
		// converted from pixels by ScreensUtil.
		if(!mInLandscape && mDisplayWeekNumber) {
			int textSizePx = ((int)getResources().getDimension(R.dimen.calendar_week_view_text_size));
			mTextField.setTextSize(ScreensUtil.convertPixelsToDp(textSizePx, getContext()));
		}
	}
	
	private void updateText(final HandiDate date) {
		// updateText changes the passed date: it is moved to the week's first day here, and
		// addWeekEnd adds 6 days. The start must be appended before the end for this reason, and
		// the caller's date ends on the week's last day.
		date.setToFirstDayOfWeek();
		final StringBuilder text = new StringBuilder();
		addWeekNumber(text, date);
		addWeekStart(text, date);
		addWeekEnd(text, date);
		final String title = text.toString();
		setTitle(title);
		// Replaces every "-" in the title, including any that come from the date formats.
		setSpeakerText(title.replace(TO_SIGN,getResources().getString(R.string.to)));
	}
	
	private void addWeekNumber(final StringBuilder text, final HandiDate date) {
		if(mDisplayWeekNumber) {
			Integer weekNumber = date.getWeekOfYear();
			text.append(getResources().getString(R.string.week));
			text.append(" ");
			text.append(weekNumber.toString());
			// Spaces in landscape, tabs in portrait.
			text.append(mInLandscape ? "   " : "\t\t\t");
		}
	}

	private void addWeekEnd(final StringBuilder text, final HandiDate date) {
		String endDateFormat = getResources().getString(R.string.week_view_end_date_format);
		// Example: a first day of Monday plus 6 days gives the Sunday that ends the week.
		date.addDays(6);
		text.append(date.format(endDateFormat));
	}

	private void addWeekStart(final StringBuilder text, final HandiDate date) {
		String startDateFormat = getResources().getString(R.string.week_view_start_date_format);
		text.append(date.format(startDateFormat));
		text.append(" ");
		text.append(TO_SIGN);
		text.append(" ");
	}
}
