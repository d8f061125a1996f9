/*
 * Numeric time entry widget: a keypad feeds digits into up to four digit boxes, and the value
 * comes back in milliseconds. The active TimePickerState is chosen by setAlarmType. It decides how
 * digits are accepted, shown, converted and spoken, for minute-only timers, hour-and-minute
 * timers, or a clock time that follows the system 12/24-hour setting. All states share the outer
 * fields: mInput (the typed digits read as one decimal number), mSequence (how far entry has got)
 * and the mBoxes views. After each key press or setTime call, the listener receives getTime and
 * whether entry is complete.
 */
package com.melravel.handicalendar.shared.widgets;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.common.baseapplication.RootProject;
import com.melravel.handicalendar.common.helpers.HandiDate;
import com.melravel.handicalendar.common.log.Logg;
import com.melravel.handicalendar.shared.util.TextSpeaker;
import com.melravel.handicalendar.shared.util.TtsUtil;

public class TimeInputLayout extends RelativeLayout implements TimeInputPicker,
        Keyboard.OnKeyboardClickListener {

    /**
     * The ordinal of each constant is what setAlarmType receives, so reordering the constants
     * changes which mode callers get.
     */
    public enum AlarmType {Timer_0_99, Timer_0_999, Timer_hours, Clock};
    /**
     * Progress through digit entry: None means no digits yet, and each later constant marks one
     * more accepted digit. Entry is complete when mSequence reaches the state's mMax.
     */
    private enum AlarmState {None, First, Second, Third, Fourth;
        /**
         * Returns the following constant, or null when already at Fourth.
         */
        public static AlarmState nextState(AlarmState state) {
            if(state.ordinal()<values().length-1) {
                return values()[state.ordinal()+1];
            } else {
                return null;
            }
        }
        /**
         * Returns the preceding constant, or null at None; minute timers use it to step mMax down
         * from Fourth.
         */
        public static AlarmState prevState(AlarmState state) {
            if(state.ordinal()>0) {
                return values()[state.ordinal()-1];
            } else {
                return null;
            }
        }
    };

    private final static int KEYBOARD_COLUMNS = 5;

    private OnTimeChangedListener mOnTimeChangedListener;

    /**
     * Read only inside setAlarmType, so it must be set before that call to affect the info label.
     */
    private boolean mShowTimeInfo;
	/**
	 * Index i holds the digit worth 10^i of mInput, so mBoxes[0] is the ones digit and is backed
	 * by the time4 view.
	 */
	protected TextView mBoxes[] = new TextView[4];

    private boolean mIsClockTypeAm;
    /**
     * Mode-specific logic; never null after construction because initLayout selects the
     * hour-and-minute timer.
     */
    private TimePickerState mState;

    /**
     * Shared by every state; reset to None by clear and by setAlarmType.
     */
    private AlarmState mSequence = AlarmState.None;

    private TextView mColon;

    /**
     * When true, TimerState.getResult returns the computed time even if no digits were entered.
     */
    private boolean mNoInputResult;

    //This is the outData
    private long mInput = 0;

    public TimeInputLayout(Context context) {
		this(context, null);
	}

	public TimeInputLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TimeInputLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLayout();
	}

	/**
     * States whether a 12-hour clock time is AM; when it is not, 12 hours are added to the clock time.
     */
    public void setClockTypeAm(boolean value) {
        mIsClockTypeAm = value;
    }

    /**
     * An ordinal outside AlarmType throws ArrayIndexOutOfBoundsException before any state is
     * replaced.
     */
    public void setAlarmType(int alarmTypeOrdinal) {
        AlarmType alarmType = AlarmType.values()[alarmTypeOrdinal];
        String info = "";
        switch (alarmType) {
            case Timer_0_99:
                // Both minute modes share one class; the AlarmType argument sets its digit count
                // and upper bound.
                mState = new Timer0_999State(getContext(), AlarmType.Timer_0_99);
                info = getContext().getString(R.string.minutes);
                break;
            case Timer_0_999:
                mState = new Timer0_999State(getContext(), AlarmType.Timer_0_999);
                info = getContext().getString(R.string.minutes);
                break;
            case Timer_hours:
                mState = new TimerHoursMinutesState(getContext());
                info = getContext().getString(R.string.hours) + " : " + getContext().getString(R.string.minutes);
                break;
            case Clock:
                mState = new ClockState(getContext());
                info = getContext().getString(R.string.hours) + " : " + getContext().getString(R.string.minutes);
                break;
            default:
                Logg.logAndCrasch("TimeInputView: Wrong State Input: "+alarmType);
                break;
        }
        if (mShowTimeInfo) {
            ((TextView) findViewById(R.id.time_info)).setText(info);
            findViewById(R.id.time_info).setVisibility(VISIBLE);
        } else {
            findViewById(R.id.time_info).setVisibility(GONE);
        }

        // Reset so the first key press in the new mode counts as the first digit.
        mSequence = AlarmState.None;
    }

    private void initLayout() {
		// Inflates into this view itself; the lookups below find views from that layout.
		inflate(getContext(), R.layout.time_input_layout, this);
		mBoxes[3] = (TextView) findViewById(R.id.time1);
		mBoxes[2] = (TextView) findViewById(R.id.time2);
		mBoxes[1] = (TextView) findViewById(R.id.time3);
		mBoxes[0] = (TextView) findViewById(R.id.time4);
        mColon = (TextView) findViewById(R.id.colon);
		Keyboard keyboard = (Keyboard) findViewById(R.id.keyboard);
		keyboard.setOnKeyboardClickListener(this);
        keyboard.setKeyboardKeyLayout(R.array.keyboard_numbers, KEYBOARD_COLUMNS);
        setAlarmType(AlarmType.Timer_hours.ordinal());
        mSequence = AlarmState.None;
    }

    /**
     * Set if the time info should be visible or not
     */
    public void setShowTimeInfo(boolean value) {
        mShowTimeInfo = value;
    }

    @Override
    public void setTime(long time) {

        // -1 means no time: the display is left unchanged and the listener is not notified.
        if (time != -1) {
            // The system 12/24-hour setting decides how ClockState shows the hour.
            boolean is24Hours = DateFormat.is24HourFormat(RootProject.getContext());
            mState.setIndata(time, is24Hours, mIsClockTypeAm);
            timeHasChanged();
        }
    }

    @Override
    public long getTime() {
        return mState.getResult();
    }

    /**
     * Callers notify the listener themselves; clearing alone sends nothing.
     */
    private void clear() {
        mInput = 0;
        mBoxes[3].setText("");
        mBoxes[2].setText("");
        mBoxes[1].setText("");
        mBoxes[0].setText("");
        mSequence = AlarmState.None;
    }

    @Override
    public void onKeyboardClick(char key) {


        // Upper-cased so a lower-case c also clears.
        key = Character.toUpperCase(key);

        if(key == 'C')
        {
            clear();
        } else {
            try {

                boolean is24Hours = DateFormat.is24HourFormat(RootProject.getContext());
                // Only digit keys parse. Any other key throws, is caught below and leaves the
                // entry as it was.
                long numberPressed = Integer.parseInt(String.valueOf(key));
                mState.checkIndata(numberPressed, is24Hours);

            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
        }

        // The listener is told after every key, including clears and ignored keys.
        timeHasChanged();
    }

    private void timeHasChanged() {
        if (mOnTimeChangedListener != null) {
            // The time comes from getTime, so an incomplete entry can arrive as -1, or as
            // Long.MIN_VALUE for the clock.
            mOnTimeChangedListener.onTimeChanged(TimeInputLayout.this, getTime(), mState.hasBeenFilled());
        }
    }

    @Override
    public void speakResult() {
        mState.speakResult();
    }

    @Override
    public boolean isClockTypeAm() {
        return mIsClockTypeAm;
    }

    @Override
    public boolean hasBeenFilled() {
        return mState.hasBeenFilled();
    }

    /**
     * setIndata loads a millisecond value into the boxes, checkIndata takes one typed digit,
     * getTime converts mInput to milliseconds, and getResult adds the empty or incomplete markers.
     */
    private interface TimePickerState {

        void setIndata(long indata, boolean is24Hours, boolean isClockTypeAm);

        void checkIndata(long indata, boolean is24Hours);

        void speakResult();

        long getTime(boolean is24hours, boolean isClockTypeAm);
        long getResult();

        boolean hasBeenFilled();
    }

    /**
     * Minutes-only timer with two or three digits; mInput is a plain minute count.
     */
    private class Timer0_999State extends TimerState {
        public Timer0_999State(Context context, AlarmType alarmType) {
            super(context);
            int boxesToHide;
            if(alarmType == AlarmType.Timer_0_99) {
                mMaxvalue = 5940000;
                boxesToHide = 2;
            } else {
                mMaxvalue = 59940000;
                boxesToHide = 1;
            }
            // Each step lowers mMax by one and hides the box at the new index. For Timer_0_99, two
            // steps hide boxes 3 and 2 and leave mMax at Second, so entry completes after two
            // digits.
            while(boxesToHide-- > 0) {
                mMax = AlarmState.prevState(mMax);
                mBoxes[mMax.ordinal()].setVisibility(View.GONE); //Dont touch mSequence here
            }
            mColon.setVisibility(View.GONE);
        }

        @Override
        public void setIndata(long indata, boolean is24hours, boolean isClockTypeAm) {
            // Values below one minute or above mMaxvalue clear the entry; any other value is shown
            // as a complete entry.
            if(indata > mMaxvalue || indata < HandiDate.MINUTE_IN_MS) { //Outside min and max
                mInput = 0;
                mSequence = AlarmState.None;
            } else {
                mSequence = mMax;
                // Integer division drops any seconds.
                mInput = indata / HandiDate.MINUTE_IN_MS;
                mBoxes[2].setText(String.valueOf(mInput/100L%10L));
                mBoxes[1].setText(String.valueOf(mInput/10L%10L));
                mBoxes[0].setText(String.valueOf(mInput%10L));
            }
        }

        @Override
        public long getTime(boolean is24hours, boolean isClockTypeAm) {
            return mInput * HandiDate.MINUTE_IN_MS;
        }

        @Override
        public void speakResult() {
            TextSpeaker.getInstance().speakText(TtsUtil.minutesTtsString(mContext, (int) mInput));
        }
    }

    /**
     * Hours and minutes timer: the four digits read as HHMM, so mInput 1230 means 12 h 30 min.
     */
    private class TimerHoursMinutesState extends TimerState {

        public TimerHoursMinutesState(Context context) {
            super(context);
            mMaxvalue = 362340000;
        }

        @Override
        public void setIndata(long indata, boolean is24hours, boolean isClockTypeAm) {
            if(indata > mMaxvalue || indata < HandiDate.MINUTE_IN_MS) { //Outside min and max
                mInput = 0;
                mSequence = AlarmState.None;
            } else {
                mSequence = mMax;
                long hours = indata / HandiDate.HOUR_IN_MS;
                long minutes = (indata%HandiDate.HOUR_IN_MS)/ HandiDate.MINUTE_IN_MS;
                // Each 100 hours moves one hour into the minutes field: 100 h 39 min becomes
                // 99 h 99 min, shown as 9999.
                long extraHours = hours / 100;
                // Below 100 hours extraHours is 0, so 5 h 7 min gives 507.
                mInput = 100*(hours-extraHours)+(minutes+(extraHours*60));
                mBoxes[3].setText(String.valueOf(mInput / 100 / 10));
                mBoxes[2].setText(String.valueOf(mInput / 100 % 10));
                mBoxes[1].setText(String.valueOf(mInput / 10 % 10));
                mBoxes[0].setText(String.valueOf(mInput % 10));
            }
        }

        @Override
        public long getTime(boolean is24hours, boolean isClockTypeAm) {
            // Minute digits above 59 are simply added on: 1290 gives 12 h plus 90 min.
            return (mInput / 100) * HandiDate.HOUR_IN_MS + (mInput % 100)* HandiDate.MINUTE_IN_MS;
        }

        @Override
        public void speakResult() {
            long hours = mInput / 100;
            long minutes = mInput % 100;
            TextSpeaker.getInstance().speakText(
                    TtsUtil.hoursAndMinutesAndSecondsTtsString(mContext, (int) hours, (int) minutes, 0));
        }
    }

    /**
     * Shared digit entry for the timer modes: digits append to mInput and scroll left through the
     * boxes until mMax digits are in.
     */
    private abstract class TimerState implements TimePickerState {

        /**
         * ClockState keeps this default; the timer subclasses replace it.
         */
        protected int mMaxvalue = 86340000;
        /**
         * Digit count at which entry is complete; the minute timers lower it.
         */
        protected AlarmState mMax = AlarmState.Fourth; //By default
        protected Context mContext;

        public TimerState(Context context) {
            super();
            mContext = context;
        }

        @Override
        public void checkIndata(long indata, boolean is24Hours) {
            // A key after a complete entry starts a new entry instead of adding another digit.
            if(mSequence == mMax) { //At the end
                clear();
            }
            // Appends the digit in decimal: mInput 12 followed by key 3 gives 123.
            mInput *= 10;
            mInput += indata;
            String nbr;
            // Cases fall through on purpose, so every box up to the current count is rewritten and
            // earlier digits shift one box left. Example: from None, key 4 shows 4; key 5 at First
            // makes mInput 45, so box 1 gets 4 and box 0 gets 5.
            switch (mSequence) {
                case Third:
                    nbr = Long.toString(mInput / 1000);
                    mBoxes[3].setText(nbr);
                case Second:
                    nbr = Long.toString(mInput / 100 % 10);
                    mBoxes[2].setText(nbr);
                case First:
                    nbr = Long.toString(mInput / 10 % 10);
                    mBoxes[1].setText(nbr);
                case None:
                    nbr = Long.toString(mInput % 10);
                    mBoxes[0].setText(nbr);
                    break;
                default:
                    clear();
                    mSequence = AlarmState.nextState(mSequence);
                    return;
            }
            mSequence = AlarmState.nextState(mSequence);
        }

        @Override
        public long getResult() {
            boolean is24Hours = DateFormat.is24HourFormat(RootProject.getContext());
            long time = getTime(is24Hours, mIsClockTypeAm);
            if (mNoInputResult) {
                return time;
            }

            if (mSequence == AlarmState.None || mInput == 0) {
                time = -1;
            }

            return time;
        }

        @Override
        public boolean hasBeenFilled() {
            return mSequence == mMax;
        }

        @Override
        public abstract void speakResult();
    }

    /**
     * Clock time entry: HHMM digits are checked one at a time against 12- or 24-hour rules and
     * converted to milliseconds from the start of the day.
     */
    private class ClockState extends TimerState {

        public ClockState(Context context) {
            super(context);
        }

        @Override
        public void setIndata(long indata, boolean is24Hours, boolean isClockTypeAm) {
            // The range is only enforced with the 24-hour setting; in 12-hour mode any value is
            // loaded.
            if((indata > mMaxvalue || indata < 0) && is24Hours) { //Outside min and max
                mInput = 0;
                mSequence = AlarmState.None;
            } else {
                long hours = indata / HandiDate.HOUR_IN_MS;
                long minutes = (indata%HandiDate.HOUR_IN_MS)/ HandiDate.MINUTE_IN_MS;
                mSequence = mMax;
                // Converts to a 12-hour display: 0 and 12 show as 12, and 13 to 23 show as 1 to
                // 11. For example, 15:05 shows 0305 with mInput 305.
                if (!is24Hours) {
                    long tempHours = hours%12;
                    if (tempHours == 0) {
                        hours = 12;
                    } else if (hours > 12) {
                        hours = tempHours;
                    }
                }
                mInput = 100*hours+minutes;
                mBoxes[3].setText(String.valueOf(hours / 10));
                mBoxes[2].setText(String.valueOf(hours % 10));
                mBoxes[1].setText(String.valueOf(minutes / 10));
                mBoxes[0].setText(String.valueOf(minutes % 10));
            }
        }
        
        /**
         * Writes the digit only when it lies within minvalue to maxvalue inclusive. The caller
         * appends it only on true, so a rejected key changes nothing.
         */
        private boolean validateHourClock(long indata, TextView boxTextView, int minvalue, int maxvalue) {
            if(indata < minvalue || indata > maxvalue) { //It was a faulty input from the keyboard
                return false;
            } else {
                boxTextView.setText(Long.toString(indata));
                return true;
            }
        }

        @Override
        public void checkIndata(long indata, boolean is24Hours) {

            // Fourth is mMax for the clock, so a key after a full entry starts over.
            if(mSequence == AlarmState.Fourth) { //At the end
                clear();
            }
            boolean addInput = false;
            switch (mSequence) {
                // First hour digit: 0 to 2 in 24-hour mode, 0 or 1 in 12-hour mode.
                case None: //First box
                    if (is24Hours) {
                        addInput = validateHourClock(indata, mBoxes[3], 0, 2);
                    } else {
                        addInput = validateHourClock(indata, mBoxes[3], 0, 1);
                    }
                    break;
                case First: //second hour box
                    // In 12-hour mode the second hour digit allows 10 to 12 after a 1 and 1 to 9
                    // after a 0. In 24-hour mode minDigit is ignored and 0 to 3 is allowed after a 2,
                    // otherwise 0 to 9.
                    int minDigit = 0, maxDigit = 9;
                    // At this point mInput holds only the first hour digit.
                    if (mInput==2) {
                        minDigit = 1;
                        maxDigit = 3;
                    } else if(!is24Hours && mInput==1) {
                        maxDigit = 2;
                    } else {
                        minDigit = 1;
                    }
                    if (is24Hours) {
                        addInput = validateHourClock(indata, mBoxes[2], 0, maxDigit);
                    } else {
                        addInput = validateHourClock(indata, mBoxes[2], minDigit, maxDigit);
                    }
                    break;
                case Second: //Minute boxes
                    // Tens of minutes must be 0 to 5.
                    if(indata < 0 || indata > 5) { //It was a faulty input from the keyboard
                        addInput = false;
                    } else {
                        mBoxes[1].setText(Long.toString(indata));
                        addInput = true;
                    }
                    break;
                // The ones digit of the minutes accepts any digit.
                case Third:
                    mBoxes[0].setText(Long.toString(indata));
                    addInput = true;
                    break;
                default:
                    clear();
                    break;
            }

            // Only accepted digits advance mSequence. For example, in 24-hour mode after a 2, keys
            // 4 to 9 are ignored.
            if (addInput) {
                mInput *= 10;
                mInput += indata;
                mSequence = AlarmState.nextState(mSequence);
            }
        }

        @Override
        public long getTime(boolean is24hours, boolean isClockTypeAm) {
            long mins = mInput % 100;
            long hours = 0;
            // Example: mInput 130 without AM gives 13 h 30 min, while 24-hour entries are used as
            // typed.
            if (is24hours || isClockTypeAm) {
                hours = mInput / 100;
            } else {
                hours = (mInput / 100) + 12;
            }
            return hours * HandiDate.HOUR_IN_MS + mins * HandiDate.MINUTE_IN_MS;
        }

        @Override
        public long getResult() {
            boolean is24Hours = DateFormat.is24HourFormat(RootProject.getContext());
            long time = getTime(is24Hours, mIsClockTypeAm);
            if (mSequence == AlarmState.None) {
                time = -1;
            } else if (mSequence != AlarmState.Fourth) {
                time = Long.MIN_VALUE;
            }

            return time;
        }

        @Override
        public void speakResult() {
            boolean is24Hours = DateFormat.is24HourFormat(RootProject.getContext());
            // Starts from a date with its time cleared and adds the entered offset, so the value
            // can be spoken as a clock reading.
            HandiDate date = new HandiDate();
            date.clearTime();
            date.addMilliseconds((int) getTime(is24Hours, mIsClockTypeAm));
            TextSpeaker.getInstance().speakText(
                    TtsUtil.clockTimeTtsString(mContext, date, false, TtsUtil.DIGITAL_CLOCK, false));
        }
    }

    @Override
    public void setOnTimeChangedListener(OnTimeChangedListener onTimeSetListener) {
        // Holds a single listener; a new one replaces the previous one.
        mOnTimeChangedListener = onTimeSetListener;
    }
}
