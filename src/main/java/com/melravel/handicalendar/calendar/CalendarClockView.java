/*
 * Shows a full-screen clock (one analog or digital clock, or both side by side, picked by a stored
 * clock type), with an optional day-status icon and date caption, and can read the time aloud.
 * onCreate wires the views, click listeners, both receivers and the quarter-hour PendingIntent.
 * onStart reads the settings, applies them and registers the receivers; onStop unregisters them
 * and cancels the alarm, so the two calls must stay paired. Quarter announcements form a chain:
 * each alarm broadcast speaks the time and schedules the next quarter. All speech is gated by
 * mIsSpeakSelected, which only toolbar button 2 toggles.
 */
package com.melravel.handicalendar.calendar;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.RequiresApi;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.common.helpers.HandiDate;
import com.melravel.handicalendar.shared.util.ConfigPreferences;
import com.melravel.handicalendar.shared.util.HandiPreferences;
import com.melravel.handicalendar.shared.util.TextSpeaker;
import com.melravel.handicalendar.shared.util.TtsUtil;
import com.melravel.handicalendar.shared.views.MessageView;
import com.melravel.handicalendar.shared.views.RootView;
import com.melravel.handicalendar.shared.widgets.Clock;
import com.melravel.handicalendar.shared.widgets.Toolbar;
import com.melravel.handicalendar.widget.CalendarCaption;

public class CalendarClockView extends RootView {

    /**
     * Action set on the intent behind mPendingSpeakIntent and the only action in mReceiver's
     * filter, so the alarm is delivered to mReceiver.
     */
    private static final String ACTION_QUARTER = "se.melravel.handicalendar.ACTION_QUARTER";
    private static final int MORNING_INDEX = 0;
    private static final int MIDDAY_INDEX = 1;
    private static final int EVENING_INDEX = 2;
    private static final int NIGHT_INDEX = 3;

    /**
     * Order must match the MORNING/MIDDAY/EVENING/NIGHT index constants, because getDayImageIndex
     * returns a position in this array.
     */
    private static final Integer[] STATUS_ICONS = new Integer[] { R.drawable.daystatus_morning, R.drawable.daystatus_day,
            R.drawable.daystatus_evening, R.drawable.daystatus_night };

    private Clock mClock;
    private Clock mSecondClock;
    private BroadcastReceiver mReceiver;
    private BroadcastReceiver mUpdateImageReceiver;
    private AlarmManager mAlarmManager;
    private PendingIntent mPendingSpeakIntent;
    private ImageView mImage;
    private CalendarCaption mCaption;
    /**
     * Read in onStart: 2 shows a digital and an analog clock, 1 a single digital clock, and any
     * other value a single analog clock.
     */
    private int mClockType;
    private TextSpeaker mSpeaker;
    /**
     * Starts false on every creation, so nothing is spoken until the user presses toolbar button
     * 2.
     */
    private boolean mIsSpeakSelected = false;
    private boolean mSpeakDayStatus;
    private boolean mSpeakQuarters;

    /**
     * 900000 ms is 15 minutes, the spacing of the spoken announcements.
     */
    private static final int QUARTER_IN_MS = 900000;
    private static final int RESULT_SPEAK_QUARTERS_INFO = 101;

    public CalendarClockView() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        drawLayout(R.layout.calendar_clock_view);

        mCaption = (CalendarCaption) findViewById(R.id.caption);

        mClock = (Clock) findViewById(R.id.clock);
        mClock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // In types 2 and 1 mClock is digital, so it passes 1; in any other type it is
                // analog and passes 0, the same value mSecondClock, the analog clock in type 2,
                // passes below.
                if (mClockType == 2) {
                    speakTime(1);
                } else if (mClockType == 1) {
                    speakTime(1);
                } else {
                    speakTime(0);
                }
            }
        });
        mSecondClock = (Clock) findViewById(R.id.second_clock);
        mSecondClock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                speakTime(0);
            }
        });
        if (mToolbar != null) {
            mToolbar.addButton(0, R.drawable.btn_back_pressed);
        }
        mSpeaker = TextSpeaker.getInstance();
        // setExact delivers once, so speaking and then re-arming keeps the announcements going one
        // quarter at a time.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                speakTime(mClockType);
                setSpeakNextQuarter();
            }
        };

        Intent intent = new Intent();
        intent.setAction(ACTION_QUARTER);
        intent.setPackage(getPackageName());
        // The same PendingIntent object is reused for every setExact and cancel call, so
        // cancelSpeakAlarm removes the alarm scheduled here.
        mPendingSpeakIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // ACTION_TIME_TICK arrives once a minute, so the icon follows the day status while the
        // view is started.
        mUpdateImageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                mImage.setImageResource(STATUS_ICONS[getDayImageIndex()]);
            }
        };
        mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Assigned before the tick receiver is registered at the end of onStart, so that receiver
        // always has an image view to update.
        mImage = (ImageView) findViewById(R.id.status_image);
        mSpeakDayStatus = HandiPreferences.getBoolean(this, R.string.setting_show_daystatus, true);
        boolean showDate = HandiPreferences.getBoolean(this, R.string.setting_clockview_date, true);
        
        boolean sayTime = HandiPreferences.getBoolean(this, R.string.setting_clockview_saytime, true);

        mClockType = HandiPreferences.getInt(this, R.string.setting_calendar_clock_view_clocktype, 1);

        if (mClockType==2) {
            mSecondClock.setVisibility(View.VISIBLE);
            mClock.setToDigitalClock(true);
            mSecondClock.setToDigitalClock(false);
        } else {
            mClock.setToDigitalClock(mClockType == 1);
            mSecondClock.setVisibility(View.GONE);
        }
        // The TTS button is shown only when the global text-to-speech setting is on.
        mToolbar.addButton(2, R.drawable.btn_tts_active, showSpeakButton());

        if (mSpeakDayStatus) {
            mImage.setImageResource(STATUS_ICONS[getDayImageIndex()]);
            mImage.setVisibility(View.VISIBLE);
            mImage.invalidate();
        } else {
            mImage.setVisibility(View.GONE);
        }

        if (showDate) {
            mCaption.update(new HandiDate());
            mCaption.setVisibility(View.VISIBLE);
            mCaption.showIconCorner(false);
        } else {
            mCaption.setVisibility(View.GONE);
        }

        // Quarter announcements need both the saytime setting and the persisted on/off status;
        // when on, the alarm is armed and the screen kept on, which cancelSpeakAlarm undoes.
        if (sayTime) {
            ConfigPreferences prefs = new ConfigPreferences(this);
            mSpeakQuarters = prefs.getBoolean(R.string.setting_clockview_saytime_status, false);
            if (mSpeakQuarters) {
                mToolbar.addButton(3, R.drawable.btn_alarm_pressed);
                setSpeakNextQuarter();
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                mToolbar.addButton(3, R.drawable.btn_no_alarm_pressed);
            }
        } else {
            mSpeakQuarters = false;
            mToolbar.removeButton(3);
        }

        IntentFilter receiverFilter = new IntentFilter();
        receiverFilter.addAction(ACTION_QUARTER);
        // From API 33 (TIRAMISU) a receiver for a custom action must say whether it is exported;
        // RECEIVER_NOT_EXPORTED limits it to this app's broadcasts, which covers the
        // package-targeted alarm intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, receiverFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, receiverFilter);
        }

        IntentFilter updateImageFilter = new IntentFilter();
        updateImageFilter.addAction(Intent.ACTION_TIME_TICK);
        registerReceiver(mUpdateImageReceiver, updateImageFilter);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistering a receiver that is not registered throws, so these calls rely on onStart
        // having registered both.
        unregisterReceiver(mReceiver);
        unregisterReceiver(mUpdateImageReceiver);
        // Stops announcements while the view is not visible; onStart re-arms them if the persisted
        // status is still on.
        cancelSpeakAlarm();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed information screen switches button 3 to the active icon; the status
        // flag was already flipped and saved in onToolbarClick.
        if (requestCode == RESULT_SPEAK_QUARTERS_INFO && resultCode == RESULT_OK) {
            mToolbar.changeIcon(3, R.drawable.btn_alarm_pressed);
        }
    }

    @Override
    public void onToolbarClick(final Toolbar toolbar, final int index) {
        switch (index) {
        case 0:
            finish();
            break;
        // One toggle covers taps on the clocks, the quarter announcements and the caption, which
        // is told so it can speak too.
        case 2:
            mIsSpeakSelected = !mIsSpeakSelected;
            mCaption.setIsSpeakSelected(mIsSpeakSelected);
            if (mIsSpeakSelected) {
                mToolbar.changeIcon(2, R.drawable.btn_tts_pressed);
            } else {
                mToolbar.changeIcon(2, R.drawable.btn_tts_active);
            }
            break;
        // Turning on shows an information screen and does not arm the alarm here; the flag is
        // flipped and saved so that onStart, which reads it back, arms the alarm the next time the
        // view starts. Turning off cancels the alarm and clears keep-screen-on at once.
        case 3: {
            if (mSpeakQuarters) {
                cancelSpeakAlarm();
                mToolbar.changeIcon(3, R.drawable.btn_no_alarm_pressed);
            } else {
                Intent intent = new Intent(this, MessageView.class);
                intent.putExtra("messageViewData", new MessageView.MessageViewData(R.string.read_up_quarters_activated, null, MessageView.TOOLBAR_OK));
                startActivityForResult(intent, RESULT_SPEAK_QUARTERS_INFO);
            }
            mSpeakQuarters = !mSpeakQuarters;
            setSpeakQuarterStatus(mSpeakQuarters);
        }
        }
    }

    private void setSpeakQuarterStatus(boolean status) {
        ConfigPreferences preferences = new ConfigPreferences(this);
        SharedPreferences.Editor editor = preferences.getEditor();
        editor.putBoolean(getResources().getString(R.string.setting_clockview_saytime_status), status);
        // commit writes synchronously, so the value is stored before onStart can read it again.
        editor.commit();
    }

    /**
     * Also clears the keep-screen-on flag added in onStart, letting the screen sleep once quarters
     * are off.
     */
    private void cancelSpeakAlarm() {
        mAlarmManager.cancel(mPendingSpeakIntent);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Reads the day status for the current moment and maps it to an icon index.
     */
    private static int getDayImageIndex() {
        HandiDate todayDate = new HandiDate();
        // Default is EVENING_INDEX.
        int dayStatusIndex = EVENING_INDEX;
        // Day status codes: 2001 morning, 2002 midday, 2004 night, anything else evening
        switch (todayDate.getDayStatus()) {
        case 2001:
            dayStatusIndex = MORNING_INDEX;
            break;
        case 2002:
            dayStatusIndex = MIDDAY_INDEX;
            break;
        case 2004:
            dayStatusIndex = NIGHT_INDEX;
            break;
        }
        return dayStatusIndex;
    }

    @RequiresApi(Build.VERSION_CODES.KITKAT)
    private void setSpeakNextQuarter() {
        // Time is spoken at every quarter of the hour (ex: 14:30)
        if (isKitKatDeviceAtLeast()) {
            HandiDate todaysDate = new HandiDate();
            long timeInMsToday = todaysDate.getTimeInMs();
            // Milliseconds already passed in the current quarter, from HandiDate's time value.
            // Example: 300000 ms into a quarter gives an alarm at now + 900000 - 300000 = now +
            // 600000 ms, the next quarter boundary.
            int msIntoQuarter = (int) timeInMsToday % QUARTER_IN_MS;

            long nextQuarterTimeInMs = System.currentTimeMillis() + QUARTER_IN_MS - msIntoQuarter;
            mAlarmManager.setExact(AlarmManager.RTC, nextQuarterTimeInMs, mPendingSpeakIntent);
        }
    }

    /**
     * setExact exists from API 19 (KITKAT); this check guards the call in setSpeakNextQuarter.
     */
    @SuppressLint("NewApi")
    @RequiresApi(Build.VERSION_CODES.KITKAT)
    private static boolean isKitKatDeviceAtLeast() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    private void speakTime(int clockType) {
        // Taps and quarter alarms are silent until button 2 turns speech on.
        if (mIsSpeakSelected) {
            mSpeaker.speakText(TtsUtil.clockTimeTtsString(this, new HandiDate(), true, clockType, mSpeakDayStatus));
        }
    }

    /**
     * Decides in onStart whether toolbar button 2 is shown at all.
     */
    protected boolean showSpeakButton() {
        return HandiPreferences.getBoolean(this, R.string.setting_use_TTS, false);
    }

}
