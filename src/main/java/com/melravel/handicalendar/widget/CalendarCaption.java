/*
 * Day caption for the calendar: shows the formatted date, struck through on past days, along with
 * a month or holiday image and either an analogue clock or an add-activity button. When the
 * day-color setting is on, it also colors itself, its text and the window status bar by weekday.
 * update runs every step in turn from the date and the preferences, which are read anew on each
 * call. Taps on the image open a holiday view, and taps on the clock open a clock screen or speak
 * the time. The add button calls the registered listener, and tapping the date text speaks it.
 */
package com.melravel.handicalendar.widget;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.calendar.CalendarClockView;
import com.melravel.handicalendar.calendar.HolidayActivityView;
import com.melravel.handicalendar.common.helpers.HandiDate;
import com.melravel.handicalendar.data.HolidayActivity;
import com.melravel.handicalendar.shared.util.Holidays;
import com.melravel.handicalendar.shared.util.StringsUtil;
import com.melravel.handicalendar.shared.util.TextSpeaker;
import com.melravel.handicalendar.shared.util.TtsUtil;
import com.melravel.handicalendar.shared.util.holidays.HolidayResourceItem;
import com.melravel.handicalendar.shared.widgets.Clock;

public class CalendarCaption extends BaseCalendarCaption implements OnClickListener {

	public interface CalendarCaptionListener {
		public void onCreateActivity();
	}

	private boolean mDisplayClock;
	private boolean mIsSpeakSelected;

	private int mSundayTextColor;
	private int mDarkTextColor;
	private int mHolidayTextColor;

	private int mCurrWeekDay;

	private CalendarCaptionListener mListener;

	private Button mAddActivity;
	private Window mWindow;

	private Clock mClock;

	/**
	 * Weekday indices after the % 7 in setWeekDay; each matches that day's position in the two
	 * color arrays below.
	 */
	private static final int SUNDAY = 1;
	private static final int WEDNESDAY = 4;
	private static final int FRIDAY = 6;

	/**
	 * Indexed by mCurrWeekDay, so index 0 holds Saturday: a weekday value of 7 folds to 0, 1 is
	 * Sunday and 6 is Friday.
	 */
	private static final int[] DAY_BACK_COLORS = {
			R.color.color_saturday,	R.color.color_sunday, R.color.color_monday, R.color.color_tuesday, R.color.color_wednesday, R.color.color_thursday, R.color.color_friday };

	private static final int[] DAY_COLORS_DARK = {
			R.color.color_saturday_dark, R.color.color_sunday_dark, R.color.color_monday_dark, R.color.color_tuesday_dark,	R.color.color_wednesday_dark, R.color.color_thursday_dark, R.color.color_friday_dark };
	
	private int mWeekColorTextColor;

	public CalendarCaption(Context cont, AttributeSet attribs) {
		super(cont, attribs);
	}

	@Override
	protected void readXMLAttr(Context cont, AttributeSet attribs) {
		// Attributes are read by position in the Handi styleable; absent ones give 0, and an
		// absent background gives the no-image drawable.
		TypedArray a = getContext().obtainStyledAttributes(attribs, R.styleable.Handi);
		mBackgroundResourceId = a.getResourceId(29, R.drawable.img_no_image);
		mTextColor = a.getInt(7, 0);
		mSundayTextColor = a.getInt(6, 0);
		mDarkTextColor = a.getInt(4, 0);
		mHolidayTextColor = a.getInt(5, 0);
		mWeekColorTextColor = a.getInt(8, 0);
		a.recycle();
	}

	@Override
	protected void initLayout() {
		inflate(getContext(), R.layout.calendar_caption_layout, this);

		mMonthSymbol = (ImageView)findViewById(R.id.calendar_caption_month_symbol);
		mClock = (Clock)findViewById(R.id.calendar_caption_clock);
		mClock.setOnClickListener(this);
		mAddActivity = (Button)findViewById(R.id.calendar_caption_activity);
		mAddActivity.setBackgroundResource(R.drawable.btn_add);
		mAddActivity.setOnClickListener(this);

		mMonthSymbol.setOnClickListener(this);

		// The context must be an Activity, because its window is used for the status bar; any
		// other context fails this cast.
		mWindow = ((Activity) getContext()).getWindow();

		super.initLayout();
	}

	public void update(HandiDate date) {
		// The order matters. setWeekDay must run before the color steps, which index arrays by
		// mCurrWeekDay. setHolidaysSymbol runs after the colors and the speaker text, so a
		// holiday's colors, image and empty speaker text take effect.
		super.update(date);
		useMultiLine(false);
		setWeekDay(date);
		setBkAndTxtColors();
		setStrikedTextIfPastDay();
		setTextToField();
		setSpeakerTextIfNeeded();
		setHolidaysSymbol();
		setClock();
	}

	private void setSpeakerTextIfNeeded() {
		// With week numbers shown, speech reads the date plus the week number; an empty string
		// makes a text tap read the visible text instead.
		if (mPref.getInt(R.string.setting_showmonthsymbol, SHOW_NOTHING) == SHOW_WEEK_NUM) {
			mSpeakerText = mHandiDate.format(getResources().getString(R.string.calendar_view_date_format))
					+ " " + getContext().getResources().getString(R.string.week)
					+ mHandiDate.getWeekOfYear();
		} else {
			mSpeakerText = "";
		}
	}

	private void setClock() {
		// SHOW_ANALOGUE_CLOCK shows the clock, but only on today. SHOW_ACTIVITY shows the add button.
		// Any other value, including unset (-1), and SHOW_ANALOGUE_CLOCK on another day, hides both.
		int setting = mPref.getInt(R.string.settings_display_clock, -1);

		// Recomputed on each update, so a value set through displayClock lasts only until the next
		// update.
		if (!mHandiDate.isToday()) {
			displayClock(false);
		} else {
			displayClock(true);
		}
		if (mDisplayClock && setting == SHOW_ANALOGUE_CLOCK) {
			mClock.setVisibility(View.VISIBLE);
			mClock.setToDigitalClock(false);
			mAddActivity.setVisibility(View.GONE);
		} else if (setting == SHOW_ACTIVITY) {
			mClock.setVisibility(View.GONE);
			mAddActivity.setVisibility(View.VISIBLE);
		} else {
			mClock.setVisibility(View.GONE);
			mAddActivity.setVisibility(View.GONE);
		}
	}

	public void displayClock(boolean bool) {
		mDisplayClock = bool;
	}

	@Override
	public void onClick(View view) {
		// Taps on the month symbol act only on a holiday or feast day that has a resource, with
		// the holiday resource checked first; other taps on it do nothing.
		if (view.equals(mMonthSymbol) && isHoliday()) {
			HolidayResourceItem holidayResource = Holidays.getInstance().getHolidayResource(mHandiDate);
			if (holidayResource == null) {
				holidayResource = Holidays.getInstance().getFeastDayResource(mHandiDate);
			}
			if (holidayResource != null) {
				handleClickOnHolidaySymbol();
			} else if (view.equals(mClock)) {
				handleClickOnClock();
			}
		}
		// The add button does nothing until a listener is set.
		if (view.equals(mAddActivity) && mListener != null) {
			mListener.onCreateActivity();
		} else if (view.equals(mClock)) {
			handleClickOnClock();
		}
	}

	private void handleClickOnClock() {
		// With the clock setting on, a clock screen opens; otherwise the time of a newly built
		// HandiDate, not the shown date, is spoken as a digital-clock phrase.
		if (mPref.getBoolean(R.string.setting_calendarview_showclock, false)) {
			Intent intent = new Intent(getContext(),
					CalendarClockView.class);
			getContext().startActivity(intent);
		} else {
			TextSpeaker.getInstance().speakText(
					TtsUtil.clockTimeTtsString(getContext(), new HandiDate(),
							true, TtsUtil.DIGITAL_CLOCK, false));
		}

	}

	private boolean isHoliday() {
		return Holidays.getInstance().isHoliday(mHandiDate) || Holidays.getInstance().isFeastDay(mHandiDate);
	}


	private void handleClickOnHolidaySymbol() {
		HolidayResourceItem holidayResource = Holidays.getInstance().getHolidayResource(mHandiDate);
		if (holidayResource == null) {
			holidayResource = Holidays.getInstance().getFeastDayResource(mHandiDate);
		}
		if (holidayResource != null) {
			int imageResId = holidayResource.bigImageResourceId;
			String imageAsUri = Uri.parse(
					ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getResources().getResourcePackageName(imageResId)
					+ '/' + getResources().getResourceTypeName(imageResId)
					+ '/' + getResources().getResourceEntryName(imageResId)).toString();

			HolidayActivity holidayActivity = new HolidayActivity(getResources().getString(holidayResource.stringResourceID), imageAsUri, mHandiDate.getDateTimeInMs());
			Intent intent = new Intent(getContext(), HolidayActivityView.class);
			intent.putExtra("se.melravel.handicalendar.HolidayActivityView.ACTIVITY_TO_DISPLAY", holidayActivity);

			getContext().startActivity(intent);
		}
	}

	private void setHolidaysSymbol() {
		// A feast day's image is shown only with the holidays setting on; a holiday, checked after
		// it, replaces that image when both apply.
		boolean setting = mPref.getBoolean(R.string.setting_showholidays, false);

		if (setting && Holidays.getInstance().isFeastDay(mHandiDate)) {
			HolidayResourceItem feastDayResource = Holidays.getInstance().getFeastDayResource(mHandiDate);
			if (feastDayResource != null) {
				mMonthSymbol.setBackgroundColor(Color.TRANSPARENT);
				mMonthSymbol.setImageResource(feastDayResource.bigImageResourceId);
				mMonthSymbol.setVisibility(View.VISIBLE);
				setSpeakerText("");
			}
		}

		if (Holidays.getInstance().isHoliday(mHandiDate)) {
			HolidayResourceItem holidayResource = Holidays.getInstance().getHolidayResource(mHandiDate);
			if (holidayResource != null) {
				if (setting) {
					mMonthSymbol.setBackgroundColor(Color.TRANSPARENT);
					mMonthSymbol.setImageResource(holidayResource.bigImageResourceId);
					mMonthSymbol.setVisibility(View.VISIBLE);
					setSpeakerText("");
				}
				// Holiday colors apply even with the holidays setting off. With day colors on, the
				// holiday gets the weekday background and holiday text. Without them, it gets
				// holiday text on Wednesday and Friday and the Sunday text color on other days.
				if (mPref.getBoolean(R.string.setting_daycolor, false)) {
					setBackgroundColor(getContext().getResources().getColor(DAY_BACK_COLORS[mCurrWeekDay]));
					mTextField.setTextColor(mHolidayTextColor);
				} else {
					if(mCurrWeekDay == WEDNESDAY || mCurrWeekDay == FRIDAY) {
					setBackgroundResource(mBackgroundResourceId);
					mTextField.setTextColor(mHolidayTextColor);
					} else {
						setBackgroundResource(mBackgroundResourceId);
						mTextField.setTextColor(mSundayTextColor);
					}
				}
			}
		}
	}

	private void setTextToField() {
		String format = mHandiDate.format(getResources().getString(R.string.calendar_view_date_format));


		if (mPref.getInt(R.string.setting_showmonthsymbol, SHOW_NOTHING) == SHOW_WEEK_NUM) {
			Integer weekNum = mHandiDate.getWeekOfYear();

			// The week word and number follow the date only when the month-symbol setting asks for
			// week numbers.
			format += " " + getResources().getString(R.string.datestring_week)+ weekNum.toString();
		}
		mTextField.setText(StringsUtil.capitalizeString(format));
	}

	private void setStrikedTextIfPastDay() {
		// Setting the flag and then toggling it leaves the strike only on past days, whatever the
		// flag held from an earlier date.
		mTextField.setPaintFlags(mTextField.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		if (!mHandiDate.isPastDay()) {
			mTextField.setPaintFlags(mTextField.getPaintFlags() ^ Paint.STRIKE_THRU_TEXT_FLAG);
		}
	}

	private void setBkAndTxtColors() {
		// The current UI flags are kept, so only the light-status-bar bit is changed below.
		int systemUiVisibility = mWindow.getDecorView().getSystemUiVisibility();

		if (mPref.getBoolean(R.string.setting_daycolor, false)) {
			//Background
			mWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			mWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			mWindow.setStatusBarColor(getResources().getColor(DAY_BACK_COLORS[mCurrWeekDay]));
			//Text Color
			if (mCurrWeekDay == WEDNESDAY || mCurrWeekDay == FRIDAY) {
				// Wednesday and Friday get the dark text color and dark status-bar icons;
				// isDarkTheme reports the same two days.
				setBackgroundColor(getContext().getResources().getColor(DAY_BACK_COLORS[mCurrWeekDay]));

				mTextField.setTextColor(mDarkTextColor);
				mWindow.getDecorView().setSystemUiVisibility(systemUiVisibility | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

			} else {
				setBackgroundColor(getContext().getResources().getColor(DAY_BACK_COLORS[mCurrWeekDay]));
				mTextField.setTextColor(mWeekColorTextColor);

				mWindow.getDecorView().setSystemUiVisibility(systemUiVisibility & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			}
		} else {
			// Without day colors, Sunday uses its own text color and leaves the status bar as it
			// was; other days color it from the background resource.
			if (mCurrWeekDay == SUNDAY) {
				setBackgroundResource(mBackgroundResourceId);
				mTextField.setTextColor(mSundayTextColor);
			} else {
				setBackgroundResource(mBackgroundResourceId);
				mTextField.setTextColor(mTextColor);
				int color = getResources().getColor(mBackgroundResourceId);
				mWindow.setStatusBarColor(color);
			}
		}
	}

	public void showIconCorner(boolean bool) {
		// Sets only the add button; the clock step of the next update sets it again.
		if (bool) {
			mAddActivity.setVisibility(View.VISIBLE);
		} else {
			mAddActivity.setVisibility(View.GONE);
		}
	}

	private void setWeekDay(HandiDate date) {
		mCurrWeekDay = (mHandiDate.getWeekDay() % 7);
	}

	@Override
	public void setupTextClickListener() {
		mTextField.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps do nothing until speech is selected. While speaking, a tap stops the
				// speech; otherwise it speaks the speaker text or, if that is empty, the shown
				// text.
				if (mIsSpeakSelected) {
					if (TextSpeaker.getInstance().isSpeaking()) {
						TextSpeaker.getInstance().stopSpeaker();
					} else {
						TextSpeaker.getInstance().speakText(TextUtils.isEmpty(mSpeakerText) ? mTextField.getText().toString() : mSpeakerText);						
					}
				}
			}
		});
	}

	public void setIsSpeakSelected(boolean isSelected) {
		mIsSpeakSelected = isSelected;
	}
	
	public int getCurrentBackgroundColor() {
		// The plain background resource color without day colors, else the weekday color, matching
		// what setBkAndTxtColors applied.
		if(!showDayColor()) {
			return getContext().getResources().getColor(mBackgroundResourceId);
		} else {
			return getContext().getResources().getColor(DAY_BACK_COLORS[mCurrWeekDay]);
		}
	}

	/**
	 * Same choice as above, taken from the darker color set.
	 */
	public int getCurrentBackgroundColorDark() {
		if (!showDayColor()) {
			return getContext().getResources().getColor(R.color.tab_no_day_color_dark);
		} else {
			return getContext().getResources().getColor(DAY_COLORS_DARK[mCurrWeekDay]);
		}
	}

	public boolean isDarkTheme() {
		// True only with day colors on, on Wednesday or Friday, the days given dark text.
		if (!showDayColor()) {
			return false;
		} else {
			return mCurrWeekDay == FRIDAY || mCurrWeekDay == WEDNESDAY;
		}
	}


	public boolean showDayColor() {
		// Read from preferences on each call, so it follows a setting change without an update.
		return mPref.getBoolean(R.string.setting_daycolor, false);
	}

	public void setCalendarCaptionListener(CalendarCaptionListener listener) {
		mListener = listener;
	}

}
