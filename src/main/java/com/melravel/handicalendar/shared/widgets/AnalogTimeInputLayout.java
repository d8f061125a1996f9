/*
 * Combines the AnalogClockPicker with hour and minute toggles, minus and plus step buttons, a
 * two-state period toggle and two text fields into a time-of-day input. The clock holds only a
 * 12-hour value. A DayClassification (AM/PM or day/night) turns that value into a time within 24
 * hours and a displayed hour, and the period toggle switches its state. Clock changes update the
 * text fields and are forwarded with the full time to the outside TimeInputPicker listener. The
 * views must be found and mDayClassification set before the clock listener is attached, because
 * attaching it fires it at once.
 */
package com.melravel.handicalendar.shared.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.common.helpers.HandiDate;
import com.melravel.handicalendar.shared.util.TextSpeaker;
import com.melravel.handicalendar.shared.util.TtsUtil;

public class AnalogTimeInputLayout extends RelativeLayout implements TimeInputPicker, View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private AnalogClockPicker mAnalogClock;
	private ToggleButton mHourButoon, mMinuteButoon, mDayClassificationButoon;
	private TextView mHourText, mMinuteText;
	private TimeInputPicker.OnTimeChangedListener mOnTimeChangedListener;
	private TextSpeaker mSpeaker = TextSpeaker.getInstance();
	/**
	 * Converts between the clock's 12-hour value and the time of day; setDayClassification
	 * replaces it.
	 */
	private DayClassification mDayClassification;
	
	private static class AmPmClassification implements DayClassification {

		private enum PeriodType {
			Am, Pm
		};
		
		private PeriodType mPeriodOfDay;

		@Override
		public void setDayPeriodFromTime(long time) {
			// Reduced to the time within one day; times at or past 43,200,000 ms (12 hours) count as Pm.
			time = time % (24 * 60 * 60 * 1000);
			if (time >= 12 * 60 * 60 * 1000) {
				mPeriodOfDay = PeriodType.Pm;
			} else {
				mPeriodOfDay = PeriodType.Am;
			}
		}
		
		@Override
		public void setDayPeriod(int value) {
			// Index 0 is Am and 1 is Pm; any other value throws ArrayIndexOutOfBoundsException.
			mPeriodOfDay = PeriodType.values()[value];
		}

		@Override
		public boolean isSecondDayPeriod() {
			return (mPeriodOfDay == PeriodType.Pm);
		}

		@Override
		public int getHourOfDay(int hour) {
			// Pm maps clock hours 0 to 11 to 12 to 23; a displayed 15 switched to Am gives 15 % 12
			// = 3.
			if (mPeriodOfDay == PeriodType.Pm) {
				return (hour + 12) % 24;
			} else {
				return hour % 12;
			}
		}

		@Override
		public long getTimeOfDay(long timeWithoudDayPeriod) {
			long millisecondsInHalfDay = 12 * 60 * 60 * 1000;
			// Pm adds 12 hours: clock 3:00 (10,800,000 ms) gives 54,000,000 ms, that is 15:00.
			return (mPeriodOfDay == PeriodType.Pm) ? (millisecondsInHalfDay + timeWithoudDayPeriod) % (millisecondsInHalfDay * 2)
					: timeWithoudDayPeriod;
		}

		@Override
		public int getFirstDayPeriodResource() {
			return R.string.am;
		}

		@Override
		public int getSecondDayPeriodResource() {
			return R.string.pm;
		}
	}
	
	/**
	 * Day runs from 06:00 up to but excluding 18:00; every other time is Night.
	 */
	private static class DayNightClassification implements DayClassification {
		private enum PeriodType {
			Day, Night
		};
		
		private static final int NIGHT_START_HOUR = 18;
        private static final int DAY_START_HOUR = 6;
		private static final int MILLISECONDS_IN_HOUR = 60 * 60 * 1000;
        private static final int DAY_START_MS = DAY_START_HOUR * MILLISECONDS_IN_HOUR;
        private static final int NIGHT_START_MS = NIGHT_START_HOUR * MILLISECONDS_IN_HOUR;
        private static final int MILLISECONDS_IN_DAY = 24 * MILLISECONDS_IN_HOUR;
        private static final int HALF_DAY_IN_MS = MILLISECONDS_IN_DAY / 2;

		private PeriodType mPeriodOfDay;


		@Override
		public void setDayPeriodFromTime(long time) {
            time = time%MILLISECONDS_IN_DAY;
			if (time >= DAY_START_MS && time < NIGHT_START_MS) {
				mPeriodOfDay = PeriodType.Day;
			} else {
				mPeriodOfDay = PeriodType.Night;
			}
		}

		@Override
		public boolean isSecondDayPeriod() {
			return (mPeriodOfDay == PeriodType.Night);
		}

		@Override
		public int getHourOfDay(int hour) {
			if (mPeriodOfDay == PeriodType.Day) {
                // Day keeps hours 6 to 17 and moves the rest by 12, so 3 gives 15 and 20 gives 8.
                // Night moves hours 6 to 17 by 12, so 8 gives 20 and 15 gives 3, and keeps the
                // rest.
                if(hour < DAY_START_HOUR)
                    return  (hour + 12)  %24;
                else if(hour >= NIGHT_START_HOUR)
                    return (hour - 12)%24;
            }else if (hour >= DAY_START_HOUR && hour < NIGHT_START_HOUR) {
                return (hour + 12) % 24;
            }
            return hour;
		}
		
        @Override
        public void setDayPeriod(int value) {
            mPeriodOfDay = PeriodType.values()[value];
        }

		@Override
		public long getTimeOfDay(long millisecondsOfThisDay) {
			// Uses the same mapping in milliseconds: under Day, clock 3:00 gives 15:00 and 8:00
			// stays; under Night, 8:00 gives 20:00 and 3:00 stays.
			if (mPeriodOfDay == PeriodType.Day) {
                if(millisecondsOfThisDay < DAY_START_MS)
                    return  millisecondsOfThisDay + HALF_DAY_IN_MS;
                else if(millisecondsOfThisDay >= NIGHT_START_MS)
                    return millisecondsOfThisDay - HALF_DAY_IN_MS;
            }else if (millisecondsOfThisDay >= DAY_START_MS && millisecondsOfThisDay < NIGHT_START_MS) {
				// The modulo wraps results past one day, for example 15:00 becomes 3:00.
				return (millisecondsOfThisDay + HALF_DAY_IN_MS) % MILLISECONDS_IN_DAY;
			}
            return millisecondsOfThisDay;

		}

		@Override
		public int getFirstDayPeriodResource() {
			return R.string.day;
		}

		@Override
		public int getSecondDayPeriodResource() {
			return R.string.night;
		}		
	}

	public AnalogTimeInputLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLayout();
	}

	public AnalogTimeInputLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AnalogTimeInputLayout(Context context) {
		this(context, null);
	}

	@Override
	public void onClick(View v) {
		// Any other button routed here steps forward.
		if (v.getId() == R.id.minus_button)
			mAnalogClock.moveCounterClockwise();
		else
			mAnalogClock.moveClockwise();
	}

    private interface DayClassification {
        void setDayPeriodFromTime(long timeOfCurrentDay);
        void setDayPeriod(int index);
        boolean isSecondDayPeriod();
        int getHourOfDay(int hour);
        long getTimeOfDay(long timeInMs);
        int getFirstDayPeriodResource();
        int getSecondDayPeriodResource();
    }
	
	/**
	 * The time is first read through the old classification, so the period survives the switch:
	 * clock 3:00 under Pm is 15:00, which day/night then marks as Day. Any displayMode other than
	 * 0 selects day/night.
	 */
	public void setDayClassification(int displayMode) {
		long presentedTime = mAnalogClock.getTime();
		if (mDayClassification != null) {
			presentedTime = mDayClassification.getTimeOfDay(mAnalogClock.getTime());
		}

		if (displayMode == 0) {
			mDayClassification = new AmPmClassification();
		} else {
            mDayClassification = new DayNightClassification();
		}
		// The unchecked toggle shows the first period and the checked toggle the second.
		mDayClassificationButoon.setTextOff(getContext().getString(mDayClassification.getFirstDayPeriodResource()));
		mDayClassificationButoon.setTextOn(getContext().getString(mDayClassification.getSecondDayPeriodResource()));

		mDayClassification.setDayPeriodFromTime(presentedTime);

		// setChecked notifies onCheckedChanged only when the state changes, and that handler
		// reformats the hour text.
		mDayClassificationButoon.setChecked(mDayClassification.isSecondDayPeriod());
	}

	public void setTime(long timeInMillisecounds) {
		// The clock keeps only the time modulo 12 hours, so the period is derived here from the
		// full value.
		mAnalogClock.setTime(timeInMillisecounds);
		mDayClassification.setDayPeriodFromTime(timeInMillisecounds);
		mDayClassificationButoon.setChecked(mDayClassification.isSecondDayPeriod());
	}

	public long getTime() {
		// The result lies between 0 and 24 hours.
		return mDayClassification.getTimeOfDay(mAnalogClock.getTime());
	}

	public void setOnTimeChangedListener(TimeInputPicker.OnTimeChangedListener l) {
		mOnTimeChangedListener = l;
	}

	@Override
	public void speakResult() {
        long time = getTime();

        HandiDate timespeak = new HandiDate();
        timespeak.clearTime();
        // The int cast holds because getTime stays below one day (86,400,000 ms).
        timespeak.addMilliseconds((int) (time));

        mSpeaker.speakText(TtsUtil.clockTimeTtsString(getContext(), timespeak, false, TtsUtil.ANALOG_AND_DIGITAL_CLOCK, true));
	}

	@Override
	public boolean isClockTypeAm() {
		// Fixed answer for every instance.
		return false;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		if (button.getId() == R.id.time_classification) {
			// The displayed hour is the two-digit text from getFormattedTime, mapped again under
			// the new period; for example, "03" switched to Pm shows "15".
			int hour = Integer.parseInt(mHourText.getText().toString());
			mDayClassification.setDayPeriod((isChecked) ? 1 : 0);
			mHourText.setText(getFormattedTime(mDayClassification.getHourOfDay(hour)));
		} else if (button.getId() == R.id.hour_button) {
			// Unchecking the hour button switches to minutes, and the minute branch does the
			// opposite, so the two buttons act as a pair.
			setCheckedHours(isChecked);
		} else {
			setCheckedHours(!isChecked);
		}
	}

	private void initLayout() {
		View.inflate(getContext(), R.layout.analog_time_input_layout, this);

		// Set before the clock listener is attached, because attaching fires it and it reads this
		// field and both text views.
		mDayClassification = new AmPmClassification();
		mHourText = (TextView) findViewById(R.id.hour_textt);
		mMinuteText = (TextView) findViewById(R.id.minutess_text);

		mAnalogClock = (AnalogClockPicker) findViewById(R.id.analog_clocks);
		mAnalogClock.setOnTimeChangedListener(new AnalogClockPicker.OnTimeChangedListener() {

			@Override
			public void onTimeChanged(AnalogClockPicker view, int hourOfDay, int minute) {
				mHourText.setText(getFormattedTime(mDayClassification.getHourOfDay(hourOfDay)));
				mMinuteText.setText(getFormattedTime(minute % 60));
				timeHasChanged();
			}
		});

		mHourButoon = (ToggleButton) findViewById(R.id.hour_button);
		mHourButoon.setChecked(true);
		mHourButoon.setOnCheckedChangeListener(this);

		mMinuteButoon = (ToggleButton) findViewById(R.id.minute_button);
		mMinuteButoon.setOnCheckedChangeListener(this);

		Button mMinusButton = (Button) findViewById(R.id.minus_button);
		mMinusButton.setOnClickListener(this);

		Button mPlusButton = (Button) findViewById(R.id.plus_button);
		mPlusButton.setOnClickListener(this);

		mDayClassificationButoon = (ToggleButton) findViewById(R.id.time_classification);
		mDayClassificationButoon.setOnCheckedChangeListener(this);

		// Starts at the current time; mDayClassificationButoon must already be found, since
		// setTime sets its state.
		setTime(new HandiDate().getTimeInMs());
		setCheckedHours(true);
	}

	/**
	 * Setting both toggles re-enters onCheckedChanged only for a toggle whose state really
	 * changes; that call comes back here with the same value and then stops, since nothing changes
	 * further.
	 */
	private void setCheckedHours(boolean isChecked) {
		mHourButoon.setChecked(isChecked);
		mMinuteButoon.setChecked(!isChecked);
		int activeColor = getResources().getColor(R.color.analog_input_active);
		if (isChecked) {
			mAnalogClock.setSelectedType(AnalogClockPicker.SelectedHandType.Hour);
			mHourText.setTextColor(activeColor);
			mHourText.setTypeface(null, Typeface.BOLD);
			mMinuteText.setTextColor(Color.WHITE);
			mMinuteText.setTypeface(null, Typeface.NORMAL);
			mMinuteButoon.setTypeface(null, Typeface.NORMAL);
			mHourButoon.setTypeface(null, Typeface.BOLD);
		} else {
			mAnalogClock.setSelectedType(AnalogClockPicker.SelectedHandType.Minute);
			mHourText.setTextColor(Color.WHITE);
			mHourText.setTypeface(null, Typeface.NORMAL);
			mMinuteText.setTextColor(activeColor);
			mMinuteText.setTypeface(null, Typeface.BOLD);
			mMinuteButoon.setTypeface(null, Typeface.BOLD);
			mHourButoon.setTypeface(null, Typeface.NORMAL);
		}
	}
	
	private static String getFormattedTime(int time) {
		// Zero-pads to two digits, so 5 gives "05".
		return String.format("%02d", time);
	}
	
	private void timeHasChanged() {
		if(mOnTimeChangedListener != null)
			mOnTimeChangedListener.onTimeChanged(this, getTime(), true);
	}

	@Override
	public boolean hasBeenFilled() {
		// Always reports filled, since the clock always holds a time.
		return true;
	}
}
