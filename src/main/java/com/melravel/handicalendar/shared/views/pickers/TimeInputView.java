/*
 * An Android screen that lets the user enter either a timer length or a clock time and hands it
 * back to the calling screen as an activity result. onCreate reads the starting intent's extras to
 * set up the caption, the toolbar, the alarm type and both the digital and the analog layouts.
 * onStart reads the stored input-method preference, shows one layout through changeTimeInputLayout
 * and rebuilds the toolbar. mTimeInputPicker points at whichever layout is shown, and the toolbar
 * handlers and result methods read the time from it. Each time change calls configureToolbar
 * again.
 */
package com.melravel.handicalendar.shared.views.pickers;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.common.baseapplication.RootProject;
import com.melravel.handicalendar.shared.util.HandiPreferences;
import com.melravel.handicalendar.shared.views.MessageView;
import com.melravel.handicalendar.shared.views.RootView;
import com.melravel.handicalendar.shared.widgets.AnalogTimeInputLayout;
import com.melravel.handicalendar.shared.widgets.Caption;
import com.melravel.handicalendar.shared.widgets.Clock;
import com.melravel.handicalendar.shared.widgets.TimeInputLayout;
import com.melravel.handicalendar.shared.widgets.TimeInputPicker;
import com.melravel.handicalendar.shared.widgets.Toolbar;

public class TimeInputView extends RootView implements TimeInputPicker.OnTimeChangedListener {

    /**
     * Request code used when the too-long-timer message screen is started.
     */
    private static final int ERROR_INPUT = 5;
    private HandiPreferences mHandiPreferences;
    /**
     * One of TIMER_0_99, TIMER_0_999, TIMER_HOURS or CLOCK, set from the intent or from
     * preferences in configureAlarmtype.
     */
    private int mAlarmType;
    protected Caption mCaption;
    private Clock mClock;
    private Button mClockTypeButton;
    /**
     * Stays null unless the alarm type is CLOCK. A null value sends changeTimeInputLayout to the
     * digital branch.
     */
    private ClockInputType mClockInputType;
    private TimeInputLayout mTimeInputLayout;
    private AnalogTimeInputLayout mAnalogTimeInputLayout;
    private TimeInputPicker mTimeInputPicker;
    /**
     * When true, sendTimerResult returns the timer value without range checks.
     */
    private boolean mNoInputResult;

    /**
     * Values for the TIME_STATE extra, stored in mAlarmType.
     */
    public static final int TIMER_0_99 = 0;
    public static final int TIMER_0_999 = 1;
    public static final int TIMER_HOURS = 2;
    public static final int CLOCK = 3;

    public final static int TOOLBAR_OK_CANCEL = 1;
    public final static int TOOLBAR_OK_BACK = 2;
    public final static int TOOLBAR_NEXT_BACK = 3;
    public static final String TIME_INPUT_RESULT = "se.melravel.shared.timeinputview.InputResult";
    public static final String CLOCK_TYPE_INPUT_RESULT = "se.melravel.shared.timeinputview.ClockTypeResult";
    public static final String TIME_STATE = "se.melravel.shared.timeinputview.STATE";
    public static final String TOOLBAR_TYPE = "handiTimeToolbarType";
    public static final String SHOW_TIMEINFO = "se.melravel.shared.timeinputview.SHOW_TIMEINFO";
    public static final String TIME_INPUT = "se.melravel.shared.timeinputview.TIME";
    public static final String CAPTION_TITLE = "se.melravel.shared.timeinputview.CaptionTitle";
    public static final String CAPTION_ICON = "se.melravel.shared.timeinputview.Captionicon";
    public static final String CAPTION_CLOCK = "TimerInputCaptionClock";
    public static final String CLOCK_TYPE_INPUT = "se.melravel.shared.timeinputview.CLOCK_TYPE";
    public static final String NO_INPUT_RESULT = "se.melravel.shared.views.pickers.TimeInputView.NO_INPUT_RESULT";

    /**
     * The constant order matters: onStart turns the stored preference integer into a constant by
     * its ordinal, so stored values 0 to 3 map in this order.
     */
    private enum ClockInputType {
        DGITAL_CLOCK, ANALOG_CLOCK, DIGITAL_CLOCK_CHANGEABLE, ANALOG_CLOCK_CHANGEABLE
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The steps below run in this order because each one reads state set by an earlier step.
        // configureSettingsMode picks mCaption before configureCaptionBar uses it and looks up
        // mClock. The alarm type is set before the digital layout reads it.
        drawLayout(R.layout.time_picker_view);
        mHandiPreferences = new HandiPreferences(TimeInputView.this);
        final Intent startingIntent = getIntent();

        configureSettingsMode(startingIntent);

        configureCaptionBar(startingIntent);

        configureToolbar(startingIntent);

        configureAlarmtype(startingIntent);

        initTimeInputLayout(startingIntent);
        initAnalogTimeInputLayout(startingIntent);

        mNoInputResult = startingIntent.getBooleanExtra(NO_INPUT_RESULT, false);
    }

    @Override
    protected void onStart() {
        super.onStart();

        final int clock_type_input = mHandiPreferences.getInt(R.string.setting_time_input_view_method, 0);
        // The stored value must be 0 to 3. Any other value is outside the values() array.
        final ClockInputType userInputType = ClockInputType.values()[clock_type_input];

        // The preference is applied only for CLOCK input. Because mClockInputType starts as null,
        // the first onStart in CLOCK mode always copies it.
        if (mAlarmType == TimeInputView.CLOCK && userInputType != mClockInputType) {
            // Clock Input type has changed from last time
            mClockInputType = userInputType;
        }
        // Runs on every start, so a preference changed elsewhere while this screen was in the
        // background takes effect when the user returns.
        changeTimeInputLayout();
        configureToolbar();
    }

    @Override
    public void onTimeChanged(TimeInputPicker view, long clock, boolean hasBeenFilled) {
        configureToolbar();
    }

    private void initTimeInputLayout(final Intent startingIntent) {
        final boolean showTimeInfo = startingIntent.getBooleanExtra(TimeInputView.SHOW_TIMEINFO, false);
        // gets the input time. If it is -1 no time is set on the layout.
        long inputTime = startingIntent.getLongExtra(TIME_INPUT, -1);
        final boolean is24TimeFormat = android.text.format.DateFormat.is24HourFormat(RootProject.getContext());

        mTimeInputLayout = (TimeInputLayout) findViewById(R.id.time_input_digital);
        mTimeInputLayout.setShowTimeInfo(showTimeInfo);
        mTimeInputLayout.setAlarmType(mAlarmType);
        // The AM/PM button is set up only in 12-hour system format and only for CLOCK or
        // TIMER_HOURS. Otherwise mClockTypeButton stays null, and setToDigitalClock and
        // sendClockResult work without it.
        if (!is24TimeFormat && (mAlarmType != TIMER_0_99 && mAlarmType != TIMER_0_999)) {
            // Milliseconds to whole hours, for example 13:30 = 48,600,000 ms gives 13, which
            // selects PM.
            String correctClockType = getCorrectClockType(inputTime / (1000 * 60 * 60));
            mClockTypeButton = (Button) findViewById(R.id.clock_type_button);
            mClockTypeButton.setVisibility(View.VISIBLE);
            mTimeInputLayout.setClockTypeAm(getString(R.string.clock_am).equals(correctClockType));
            mClockTypeButton
                    .setText(mTimeInputLayout.isClockTypeAm() ? getString(R.string.clock_am) : getString(R.string.clock_pm));
            mClockTypeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The current state is read back from the button text, so the text and the
                    // layout's AM flag are flipped together to keep them in step.
                    final boolean isAm = mClockTypeButton.getText().equals(getString(R.string.clock_am));
                    final String clockTypeString = getString(isAm ? R.string.clock_pm : R.string.clock_am);
                    mClockTypeButton.setText(clockTypeString);
                    mTimeInputLayout.setClockTypeAm(!isAm);
                }
            });
        }

        if (inputTime != -1) {
            mTimeInputLayout.setTime(inputTime);
        }

        // Both init methods set the caption clock mode, and the analog one runs last. onStart then
        // sets the mode that actually matches the visible layout.
        setToDigitalClock(true);
    }

    /**
     * Maps a 0–24 hour count to the AM or PM label. 0 and 24 give AM, 12 gives PM, 1–11 give AM
     * and 13–23 give PM.
     */
    private String getCorrectClockType(long hours) {
        final String am = getString(R.string.clock_am);
        if (hours % 12 == 0) {
            return hours == 0 || hours == 24 ? getString(R.string.clock_am) : getString(R.string.clock_pm);
        }
        return hours > 12 ? getString(R.string.clock_pm) : am;
    }

    private void initAnalogTimeInputLayout(final Intent startingIntent) {
        long inputTime;
        inputTime = startingIntent.getLongExtra(TIME_INPUT, -1);
        mAnalogTimeInputLayout = (AnalogTimeInputLayout) findViewById(R.id.time_input_analog);
        if (inputTime != -1) {
            mAnalogTimeInputLayout.setTime(inputTime);
        }

        setToDigitalClock(false);
    }

    private void changeTimeInputLayout() {
        // The time already entered is carried over to the newly shown picker. -1 means no time was
        // entered, or no picker has been shown yet.
        final long previousTime = mTimeInputPicker != null ? mTimeInputPicker.getTime() : -1;
        // The analog layout is used only for CLOCK input with an analog input type. Timer types
        // and a null input type always get the digital layout.
        if (mAlarmType == CLOCK && (mClockInputType == ClockInputType.ANALOG_CLOCK || mClockInputType == ClockInputType.ANALOG_CLOCK_CHANGEABLE)) {
            final int dayClassificationTime = mHandiPreferences.getInt(R.string.setting_day_classification_method, 0);
            mTimeInputLayout.setVisibility(View.GONE);
            mAnalogTimeInputLayout.setVisibility(View.VISIBLE);
            mAnalogTimeInputLayout.setDayClassification(dayClassificationTime);
            mTimeInputPicker = mAnalogTimeInputLayout;
            setToDigitalClock(false);
        } else {
            mAnalogTimeInputLayout.setVisibility(View.GONE);
            mTimeInputLayout.setVisibility(View.VISIBLE);
            mTimeInputPicker = mTimeInputLayout;
            setToDigitalClock(true);
        }

        if (previousTime != -1) {
            mTimeInputPicker.setTime(previousTime);
        }
        // Registers this screen as the listener for the newly active picker, so onTimeChanged
        // keeps the toolbar in step with it.
        mTimeInputPicker.setOnTimeChangedListener(this);
    }

    /**
     * Switches the caption clock between digital and analog display. In 12-hour format it also
     * shows the AM/PM button only while the digital picker is in use.
     */
    private void setToDigitalClock(boolean val) {
        final boolean is24TimeFormat = android.text.format.DateFormat.is24HourFormat(RootProject.getContext());
        if (mClock != null) {
            mClock.setToDigitalClock(val);
        }

        if (!is24TimeFormat && mClockTypeButton != null) {
            mClockTypeButton.setVisibility(val ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Toolbar slot 1 holds the digital/analog switch, slot 3 the analog clear button and slot 2
     * the speak button. They are added or removed here from the current input type and fill state.
     */
    private void configureToolbar() {
        if (mAlarmType == CLOCK && mClockInputType ==  ClockInputType.DIGITAL_CLOCK_CHANGEABLE) {
            mToolbar.addButton(1, R.drawable.tb_btn_analog_clock);
            mToolbar.removeButton(3);
            // Only when the change button is enabled we should check if the
            // time has been filled or not.
            if (mTimeInputPicker.getTime() == -1 || mTimeInputPicker.hasBeenFilled()) {
                mToolbar.setButtonVisibility(1, true);
            } else {
                mToolbar.setButtonVisibility(1, false);
            }
        } else if (mAlarmType == CLOCK && mClockInputType == ClockInputType.ANALOG_CLOCK_CHANGEABLE) {
            mToolbar.addButton(1, R.drawable.tb_btn_digital_clock);
            mToolbar.addButton(3, R.drawable.tb_btn_analog_time_clear);
        } else {
            mToolbar.removeButton(1);
            mToolbar.removeButton(3);
        }
        if (mTimeInputPicker.hasBeenFilled()) {
            // The speak button appears only once a full time is entered. The text-to-speech
            // preference is passed along with it.
            mToolbar.addButton(2, R.drawable.btn_tts_active, showSpeakButton());
        } else {
            mToolbar.removeButton(2);
        }
    }
    private void configureSettingsMode(Intent startingIntent) {
        // A missing extra leaves mode at 1000, so the standard caption is used. An extra that is
        // present but not an int falls back to 101, the settings mode.
        int mode = 1000;
        if (getIntent().hasExtra("se.melravel.shared.views.RootView.SETTINGS_MODE")) {
            mode = startingIntent.getIntExtra("se.melravel.shared.views.RootView.SETTINGS_MODE", 101);
        }
        if (mode == 101) {
            // Hide the other caption and show the settings caption.
            findViewById(R.id.caption).setVisibility(View.GONE);
            mCaption = (Caption) findViewById(R.id.settingsCaption);
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.timer_picker_background);
            // This check always returns true, so the setBackground call is the one that runs.
            if (isJellyBeanDeviceAtLeast()) {
                layout.setBackground(getResources().getDrawable(R.color.settings_bg_color));
            } else {
                layout.setBackgroundDrawable(getResources().getDrawable(R.color.settings_bg_color));
            }
        } else {
            // Hide the Settings caption and show the standard caption.
            findViewById(R.id.settingsCaption).setVisibility(View.GONE);
            mCaption = (Caption) findViewById(R.id.caption);
        }
    }

    private void configureCaptionBar(Intent startingIntent) {
        // Draws the caption title for the activity.
        if (mCaption != null) {
            int captionTitle = startingIntent.getIntExtra(CAPTION_TITLE, R.string.time);
            mCaption.setTitle(captionTitle);
            // The extra decides whether the caption clock is displayed.
            boolean displayClock = startingIntent.getBooleanExtra(CAPTION_CLOCK, false);
            mCaption.displayClock(displayClock);
            // If the extra is set, set the picture for the activity
            final int pictureResId = startingIntent.getIntExtra(CAPTION_ICON, R.drawable.img_no_image);
            // The no-image resource doubles as the "no icon" marker, so only an explicitly passed
            // icon replaces the caption's default.
            if (pictureResId != R.drawable.img_no_image) {
                mCaption.setIcon(pictureResId);
            }
            // mClock is found only when a caption exists. Otherwise it stays null and
            // setToDigitalClock skips it.
            mClock = (Clock) findViewById(R.id.caption_clock);
        }
    }

    private void configureToolbar(Intent startingIntent) {

        // Slot 0 is the back or cancel button and slot 4 is OK. NEXT_BACK and OK_BACK currently
        // add the same two buttons.
        int toolbarType = startingIntent.getExtras().getInt(TOOLBAR_TYPE, TOOLBAR_OK_CANCEL);

        switch (toolbarType) {
        case TOOLBAR_NEXT_BACK:
            mToolbar.addButton(0, R.drawable.btn_back_pressed);
            mToolbar.addButton(4, R.drawable.btn_ok_pressed);
            break;
        case TOOLBAR_OK_BACK:
            mToolbar.addButton(0, R.drawable.btn_back_pressed);
            mToolbar.addButton(4, R.drawable.btn_ok_pressed);
            break;
        case TOOLBAR_OK_CANCEL:
        default:
            mToolbar.addButton(0, R.drawable.btn_cancel_pressed);
            mToolbar.addButton(4, R.drawable.btn_ok_pressed);
            break;
        }
    }

    private void configureAlarmtype(Intent startingIntent) {
        // An explicit TIME_STATE extra wins. If it is absent, the last stored timer type is used,
        // and both a missing and a stored -1 preference fall back to TIMER_HOURS.
        mAlarmType = startingIntent.getIntExtra(TimeInputView.TIME_STATE, -1);
        if (mAlarmType == -1) {
            // Try to find alarm_type type in shared preference.
            int previousInputType = mHandiPreferences.getInt(R.string.setting_timertype, TimeInputView.TIMER_HOURS);
            mAlarmType = previousInputType;
            if (previousInputType == -1) {
                mAlarmType = TimeInputView.TIMER_HOURS;
            }
        }
    }

    @Override
    public void onToolbarClick(Toolbar toolbar, int buttonId) {
        switch (buttonId) {
        case 0:
            setResult(RESULT_CANCELED);
            finish();
            break;
        case 1:
            // Slot 1 flips only between the two changeable modes. The layout and toolbar are then
            // rebuilt so the current time carries over to the new picker.
            if (mAlarmType == CLOCK && mClockInputType == ClockInputType.ANALOG_CLOCK_CHANGEABLE) {
                mClockInputType = ClockInputType.DIGITAL_CLOCK_CHANGEABLE;
            } else if (mAlarmType == CLOCK && mClockInputType == ClockInputType.DIGITAL_CLOCK_CHANGEABLE) {
                mClockInputType = ClockInputType.ANALOG_CLOCK_CHANGEABLE;
            }
            changeTimeInputLayout();
            configureToolbar();
            break;
        case 2:
            speakResult();
            break;
        case 4:
            sendResult();
            break;
        case 3:
            // Clearing returns -1 as the time. In sendClockResult, hours = -1 / 3,600,000 = 0 and
            // the remainder is -1, so the result is 0 + (-1) = -1.
            sendClockResult(-1);
            finish();
            break;

        default:
            break;
        }

    }

    private void sendResult() {
        // Clock times go through the AM/PM conversion, and every other type goes through the timer
        // range checks.
        if (mAlarmType == CLOCK) {
            sendClockResult(mTimeInputPicker.getTime());
        } else {
            sendTimerResult();
        }
    }

    private void sendTimerResult() {
        final long timerResult = mTimeInputPicker.getTime();
        if (!mNoInputResult) {
            // Without the no-input flag, a value below 1 ms (including -1 for no time) does
            // nothing and the screen stays open. A value of 24 hours (86,400,000 ms) or more opens
            // an error message instead of returning.
            if (timerResult < 1) {
                return;
            } else if (timerResult >= 86400000L) {
                Intent messageIntent = new Intent(this, MessageView.class);
                messageIntent.putExtra("messageViewData", new MessageView.MessageViewData(R.string.timererror_too_long, null, MessageView.TOOLBAR_OK));
                startActivityForResult(messageIntent, ERROR_INPUT);
                return;
            }
        }

        Intent result = new Intent();
        result.putExtra(TIME_INPUT_RESULT, timerResult);
        setResult(RESULT_OK, result);
        finish();
    }

    private void sendClockResult(final long rawResult) {
        // The AM/PM label always comes from the digital layout's flag, even when the analog picker
        // supplied the time.
        final boolean isAm = mTimeInputLayout.isClockTypeAm();
        long timerResult;
        String clockTypeResult;
        long hours = rawResult / (1000 * 60 * 60);
        // Despite its name, this holds the leftover milliseconds within the hour, not a minute
        // count.
        long minutes = rawResult % (1000 * 60 * 60);
        clockTypeResult = getString(isAm ? R.string.clock_am : R.string.clock_pm);

        // -1, the cleared value, passes this check and is returned as -1.
        if (rawResult < -1) {
            return;
        } else {
            if (!android.text.format.DateFormat.is24HourFormat(RootProject.getContext())) {
                // Update hours if clock is set to 12 hour mode and hours are 24 or 12.
                // Example: selected 24:15, converted to 12:00 PM 15min.
                if (hours == 24) {
                    hours = 12;
                } else if (hours == 12) {
                    // In 12-hour mode, 12 becomes 0, so 12:30 (45,000,000 ms) is returned as
                    // 1,800,000 ms together with the separately chosen AM or PM label.
                    hours = 0;
                }
            }
            // Result converted to 12 hour format, with info about AM/PM
            timerResult = (1000 * 60 * 60) * hours + minutes;
        }

        Intent result = new Intent();
        result.putExtra(TIME_INPUT_RESULT, timerResult);
        // Result type to know if it was selected AM or PM on 12 hour format
        result.putExtra(CLOCK_TYPE_INPUT_RESULT, clockTypeResult);
        setResult(RESULT_OK, result);
        finish();
    }

    private void speakResult() {
        mTimeInputPicker.speakResult();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result of the error message screen is not acted on, so after it closes the user is
        // back on the picker with the rejected value still entered.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reads the text-to-speech setting, defaulting to off, and is passed with the speak button
     * whenever it is added.
     */
    protected boolean showSpeakButton() {
        return mHandiPreferences.getBoolean(R.string.setting_use_TTS, false);
    }

    private static boolean isJellyBeanDeviceAtLeast() {
        return true;
    }
}
