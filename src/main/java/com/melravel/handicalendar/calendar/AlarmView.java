/*
 * Shows due alarms, timers and reminders in a full-screen activity that appears over the lock
 * screen, plays their sound and vibration, and walks the user through dismissing them. The alarm
 * time from the intent is passed to an AlarmHelper, which keeps the alarm, reminder and sign-off
 * lists; after recreation those lists are rebuilt from the saved Bundle. updateView decides what
 * to show and starts the sound. The OK and snooze buttons, child-activity results and list taps
 * all lead back to exitOrDisplayReminders or updateView, and the activity finishes once nothing is
 * left to show or confirm. Sound plays only once per shown batch, guarded by mHasAlarmed, and only
 * while the actual alarm time plus the alarming time is still in the future. Delayed handler work
 * stops the sound, hides the snooze button and stops rows from blinking.
 */
package com.melravel.handicalendar.calendar;

import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.alarm.AlarmHelper;
import com.melravel.handicalendar.alarm.HandiCalendarAlarmClient;
import com.melravel.handicalendar.calendarbase.model.ActivityInstance;
import com.melravel.handicalendar.common.helpers.HandiDate;
import com.melravel.handicalendar.common.log.Logg;
import com.melravel.handicalendar.data.AlarmActivityAdapter;
import com.melravel.handicalendar.shared.other.OnSingleClickListener;
import com.melravel.handicalendar.shared.util.AlarmSounds;
import com.melravel.handicalendar.shared.util.HandiPreferences;
import com.melravel.handicalendar.shared.util.TTSTimeout;
import com.melravel.handicalendar.shared.util.TextSpeaker;
import com.melravel.handicalendar.shared.util.ToggleSpeakListener;
import com.melravel.handicalendar.shared.views.MessageView;
import com.melravel.handicalendar.shared.views.RootView;
import com.melravel.handicalendar.shared.widgets.Caption;
import com.melravel.handicalendar.shared.widgets.Clock;
import com.melravel.handicalendar.shared.widgets.HandiScrollList;
import com.melravel.handicalendar.shared.widgets.Toolbar;
import com.melravel.handicalendar.util.CalendarTtsUtil;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AlarmView extends RootView implements OnSingleClickListener, TextSpeaker.OnTextSpeakComplete, AudioManager.OnAudioFocusChangeListener, ToggleSpeakListener {

    private static final int FIVE_MINUTES = 300000;
    /**
     * Request codes for the child activities started with startActivityForResult; onActivityResult
     * uses them to tell the results apart.
     */
    private static final int DISPLAY_INFO = 12044;
	private static final int ASK_FOR_SIGN_OFF = 12043;
	/**
	 * Bundle keys for the AlarmHelper state. onSaveInstanceState writes them and createAlarmHelper
	 * reads them back.
	 */
	private static final String SAVED_ALARMS_TIMERS = "alarmViewSavedAlarmsTimersList";
	private static final String SAVED_REMINDERS = "alarmViewSavedRemindersList";
	private static final String SAVED_ALARMS_CHECK_OFF = "alarmViewSavedAlarmsCheckOffList";
	private static final String SAVED_REMINDERS_CHECK_OFF = "alarmViewSavedRemindersCheckOffList";
	private static final String SAVED_FETCH_TIMES = "alarmViewSavedFetchTimesList";
	/**
	 * Intent extras that onCreate and onNewIntent read to learn which alarm fired and whether it
	 * has already sounded.
	 */
	public static final String ALARM_TIME = "alarmTime";
	public static final String ACTUAL_ALARM_TIME = "actualAlarmTime";
	public static final String ALARM_HAS_ALARMED = "alarmHasAlarmed";
	/**
	 * Alarming-time setting that playSound compares against, so a plain signal plays once instead
	 * of looping.
	 */
	private static final int ALARM_TIME_IS_SIGNAL = AlarmSoundSettingsView.ALARM_TIME_SIGNAL;
	/**
	 * Sound-type keys that startSound uses to pick a ringtone from AlarmSounds.
	 */
	private static final int ALARM_TYPE_TIMER = 103;
	private static final int ALARM_TYPE_STANDARD_ALARM_CHECKABLE = 102;
	private static final int ALARM_TYPE_STANDARD_ALARM = 101;
    private static final int ALARM_TYPE_REMINDER = 104;
	/**
	 * Vibration pattern of 0 ms wait, 1000 ms on and 1000 ms off. startSound passes repeat index
	 * 0, so it cycles until stopAlarm cancels it.
	 */
	private static final long[] VIBRATE_PATTERN = new long[] { 0, 1000, 1000 };
    private static final int MESSAGE_STOP_ALARM_FROM_BLINKING = 123456;
    private static final int TIME_BETWEEN_SPEAK_UPS = 5000;
    /**
     * Delay in ms before the sound starts when updateView is called from onResume.
     */
    private static final int DELAY = 1000;


	private Caption mCaption;
	private TextView mTextView;
	private HandiScrollList mActivityList;
	private AlarmHelper mAlarmHelper;
	private AlarmActivityAdapter mActivityAdapter;
	/**
	 * Set once startSound has run for the current batch, which blocks a second start. onNewIntent
	 * and displayReminders reset it, and displayEmptyList sets it.
	 */
	private boolean mHasAlarmed = false;

	private long mAlarmingTime;

	private AudioManager mAudioManager;
	private MediaPlayer mMediaPlayer;
	private Vibrator mVibrator;
	private Handler mAlarmHandler;
	private Handler mTurnOffHandler;
	private Runnable mTurnOffAlarm;

	/**
	 * Time passed to AlarmHelper.addNewAlarms; -1 when the intent has no ALARM_TIME extra.
	 */
	private long mLastAlarmTime;

	/**
	 * Start of the playback window checked by alarmingIntervalHasNotPassed and by the
	 * snooze-button rule.
	 */
	private long mActualAlarmTime;
	private boolean mReminderVibrate = false;
	/**
	 * Set when a tap interrupts speech that is still running, so the completion callback of the
	 * interrupted speech does not clear the selection.
	 */
	private boolean mStoppedSpeechManually;
	private boolean mIsSpeechActivated = false;
	/**
	 * Posted 30000 ms after the sound starts, so the snooze button is removed once that time has
	 * passed.
	 */
	private Runnable mHideSnoozeButton;
    private BlinkHandler mStopBlinkingHandler;
    private TTSTimeout mTtsTimeout;

    private Runnable mStartReminderSound;
    private Runnable mStartAlarmSound;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        mTtsTimeout = new TTSTimeout(this);
		Logg.d("AlarmView: Create");
		// Default alarming time is ALARM_TIME_30_SEC (30000 ms). It sets both the auto stop delay
		// and the playback window.
		mAlarmingTime = HandiPreferences.getInt(this, R.string.setting_alarming_time, AlarmSoundSettingsView.ALARM_TIME_30_SEC);

		// If ACTUAL_ALARM_TIME is missing, the window is measured from ALARM_TIME instead.
		mLastAlarmTime = getIntent().getLongExtra(ALARM_TIME, -1);
		mActualAlarmTime = getIntent().getLongExtra(ACTUAL_ALARM_TIME, mLastAlarmTime);
		mHasAlarmed = getIntent().getBooleanExtra(ALARM_HAS_ALARMED, false);

		// The layout must be drawn before the init methods call findViewById. createAlarmHelper
		// must run before updateAlarmLists, which uses the helper.
		setWindowFlagsAndDrawLayout();
		initToolbar();
		initTextViews();
		initCaption();
		initActivityAdapterAndList();
		initVibration();
		initHandlers();
		initRunnables();
		initAudioManager();
		createAlarmHelper(savedInstanceState);

		// This only merges the new alarms into the helper; onResume draws the view and starts the
		// sound.
		updateAlarmLists();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Passing true delays the sound start by DELAY ms.
		updateView(true);
		// Blink-stop messages are scheduled again on every resume, because onStop removes them.
		updateStopBlinkingMessages();
	}

	@Override
	protected void onStop() {
		super.onStop();
        // Pending blink, snooze-hide and delayed-sound work is cancelled and the sound is stopped,
        // so nothing keeps ringing or changes the view while the activity is not visible.
        if (mStopBlinkingHandler != null)
            mStopBlinkingHandler.removeMessages(MESSAGE_STOP_ALARM_FROM_BLINKING);
        if (mTurnOffHandler != null)
    		mTurnOffHandler.removeCallbacks(mHideSnoozeButton);
		if (mAlarmHandler != null)
			mAlarmHandler.removeCallbacksAndMessages(null);
		stopAlarm();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Logg.d("AlarmView: onSaveInstanceState ");

		// The helper lists are copied into ArrayLists so they can go into the Bundle as
		// Serializable. The fetch-time map is cast and stored as it is.
		outState.putSerializable(SAVED_ALARMS_TIMERS, new ArrayList<ActivityInstance>(mAlarmHelper.getListForAlarmView()));
		outState.putSerializable(SAVED_REMINDERS, new ArrayList<ActivityInstance>(mAlarmHelper.getListForReminderView()));
		outState.putSerializable(SAVED_ALARMS_CHECK_OFF, new ArrayList<>(mAlarmHelper.getAlarmsToSignOff()));
		outState.putSerializable(SAVED_REMINDERS_CHECK_OFF, new ArrayList<>(mAlarmHelper.getRemindersToSignOff()));
		outState.putSerializable(SAVED_FETCH_TIMES, (Serializable) mAlarmHelper.getActivityFetchTimes());

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Logg.d("AlarmView: Got new intent");
		setIntent(intent);
		// A new alarm arriving while the view is open replaces both times and resets mHasAlarmed
		// so the new batch can ring. The current sound is stopped and the new alarms are merged.
		// Android calls onResume after onNewIntent, which redraws the view.
		mLastAlarmTime = intent.getLongExtra(ALARM_TIME, -1);
		mActualAlarmTime = intent.getLongExtra(ACTUAL_ALARM_TIME, -1);
		mHasAlarmed = false;

		stopAlarm();
		updateAlarmLists();
	}

    @Override
    public void toggleSpeak() {
        // Flips speech mode. Toolbar icon 2 shows the state, and the TTSTimeout runs only while
        // speech is on.
        mIsSpeechActivated = !mIsSpeechActivated;
        if(mIsSpeechActivated) {
            mToolbar.changeIcon(2, R.drawable.btn_tts_pressed);
            mTtsTimeout.start();
        } else {
            mToolbar.changeIcon(2, R.drawable.btn_tts_active);
            mTtsTimeout.stop();
        }
    }

    private void createAlarmHelper(Bundle savedInstanceState) {
		// With no saved state the helper starts empty. Otherwise it is rebuilt from the five saved
		// entries, and each list is wrapped in a new LinkedList.
		if (savedInstanceState == null) {
			mAlarmHelper = new AlarmHelper();
		} else {
			List<ActivityInstance> activityList = (List<ActivityInstance>) savedInstanceState.getSerializable(SAVED_ALARMS_TIMERS);
			List<ActivityInstance> reminderList = (List<ActivityInstance>) savedInstanceState.getSerializable(SAVED_REMINDERS);
			List alarmsToSignOffList = (List) savedInstanceState.getSerializable(SAVED_ALARMS_CHECK_OFF);
			List remindersToSignOffList = (List) savedInstanceState
					.getSerializable(SAVED_REMINDERS_CHECK_OFF);
			Map<String, Long> idToFetchTimeMap = (Map<String, Long>) savedInstanceState.getSerializable(SAVED_FETCH_TIMES);
			Logg.d("AlarmView: Creating AlarmHelper from savedInstanceState");
			mAlarmHelper = new AlarmHelper(new LinkedList<ActivityInstance>(activityList), new LinkedList<ActivityInstance>(reminderList),
					new LinkedList(alarmsToSignOffList), new LinkedList(remindersToSignOffList), idToFetchTimeMap);
		}
	}

	private void setWindowFlagsAndDrawLayout() {
		// These flags let the activity appear above the keyguard and dismiss it, so an alarm is
		// visible on a locked device.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		drawLayout(R.layout.common_scroll_list_layout);
	}

	private void initToolbar() {
		// The toolbar may be absent. Button 2 (speech) is shown only when the TTS setting is on;
		// button 4 is OK.
		if (mToolbar != null) {
            mToolbar.addButton(2, R.drawable.btn_tts_active, showSpeakButton());
			mToolbar.addButton(4, R.drawable.btn_ok_pressed);			
		}
	}

    protected boolean showSpeakButton() {
        return HandiPreferences.getBoolean(this, R.string.setting_use_TTS, false);
    }

    

	private void initTextViews() {
		mTextView = (TextView) findViewById(R.id.text_view);
		// This placeholder text becomes visible only through displayEmptyList.
		mTextView.setText(R.string.no_alarm);
	}

	private void initCaption() {
		mCaption = (Caption) findViewById(R.id.caption);
		mCaption.displayClock(true);

		Clock clock = (Clock) findViewById(R.id.caption_clock);
		if (clock != null) {
			clock.setToDigitalClock(true);
		}
	}

	private void initActivityAdapterAndList() {
		mActivityAdapter = new AlarmActivityAdapter(this);
		mActivityList = (HandiScrollList) findViewById(R.id.handi_list);
		mActivityList.setAdapter(mActivityAdapter);
		// Row taps are handled in onSingleClick.
		mActivityList.setOnSingleClickListener(this);
		mActivityList.setMarginLeftRight(0);
	}

	private void initVibration() {
		mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		// The reminder-vibration setting is read once here and used by every reminder sound start.
		mReminderVibrate = HandiPreferences.getBoolean(this, R.string.setting_vibrate_at_reminder, false);
	}

	private void initHandlers() {
		mAlarmHandler = new Handler();
		mTurnOffHandler = new Handler();
        // BlinkHandler delivers the delayed stop-blinking messages to this activity.
        mStopBlinkingHandler = new BlinkHandler(this);
	}

	private void initAudioManager() {
		mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
	}

	private void initRunnables() {
		// Posted for mAlarmingTime ms after a sound starts. stopAlarm removes it again, so an
		// early dismissal leaves no pending stop.
		mTurnOffAlarm = new Runnable() {
			@Override
			public void run() {
				stopAlarm();
			}
		};
		mHideSnoozeButton = new Runnable() {
			@Override
			public void run() {
				hideSnoozeButton();
			}
		};
		// Wrappers used when the sound start has to be delayed.
		mStartReminderSound = new Runnable() {
			@Override
			public void run() {
				startSound(true, mReminderVibrate, ALARM_TYPE_REMINDER);
			}
		};

        mStartAlarmSound = new Runnable() {
            @Override
            public void run() {
                startFirstAlarm();
            }
        };
	}

	private void hideSnoozeButton() {
		mToolbar.removeButton(0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logg.d("AlarmView: Got activity result");

		// Cancelled results are ignored. For a sign-off dialog, RESULT_OK marks the activity as
		// checked and any other non-cancel result marks it as not checked. Either way the first
		// pending sign-off is removed, and the next one is asked from updateView when onResume
		// runs. After the info view nothing happens here, because onResume's updateView continues
		// the flow.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case ASK_FOR_SIGN_OFF:
				boolean checked = resultCode == RESULT_OK;
				mAlarmHelper.removeFirstSignOff(checked);
				break;
			case DISPLAY_INFO:
				break;
			default:
				exitOrDisplayReminders();
				break;
			}
		}
	}

	@Override
	public void onToolbarClick(Toolbar toolbar, int position) {
		// 0: snooze, 2: speech, 4: ok
		switch (position) {
		case 4:
			exitOrDisplayReminders();
			break;

		case 0:
			handleSnooze();
			break;

        case 2:
            toggleSpeak();
            break;

		default:
			break;
		}
	}

	/**
	 * Snoozes the alarms, then drops their sign-off entries and info item so neither a
	 * confirmation nor an info screen follows the snooze.
	 */
	private void handleSnooze() {
		mAlarmHelper.makeSnooze();
		mAlarmHelper.clearAlarmSignOffList();
		mAlarmHelper.removeAlarmInfoItem();
		exitOrDisplayReminders();
	}

	/**
	 * Order of checks: a new reminder arriving alongside alarms is handled first, then alarms,
	 * then reminders. With both lists empty, updateView(false) either asks for a sign-off or
	 * finishes.
	 */
	private void exitOrDisplayReminders() {
		stopAlarm();
		if (mAlarmHelper.hasAlarmsAndReminders() && mAlarmHelper.hasNewReminder()) {
			handleShownReminders();
		} else if (mAlarmHelper.hasAlarms()) {
			handleShownAlarms();
		} else if (mAlarmHelper.hasReminders()) {
			handleShownReminders();
		} else {
			updateView(false);
		}
	}

	private void handleShownReminders() {
		// The reminders on screen count as seen once cleared. If an info item is pending, the info
		// view opens and its return leads back here through onResume.
		mAlarmHelper.clearReminderList();
		mActivityAdapter.updateObservers();
		if (mAlarmHelper.hasReminderInfoItem()) {
			displayActivityInfo(false);
		} else {
			updateView(false);
		}
	}

	private void handleShownAlarms() {
		mAlarmHelper.clearAlarmList();
		mActivityAdapter.updateObservers();
		if (mAlarmHelper.hasAlarmInfoItem()) {
			displayActivityInfo(true);
		} else {
			updateView(false);
		}
	}

	/**
	 * The info item is read and then removed at once, so each one is shown only a single time.
	 */
	private void displayActivityInfo(boolean isAlarm) {
		Logg.d("AlarmView: Setting up for displaying activityInfoItem");
		ActivityInstance activity;

		if (isAlarm) {
			activity = mAlarmHelper.getAlarmInfoItem();
			mAlarmHelper.removeAlarmInfoItem();
		} else {
			activity = mAlarmHelper.getReminderInfoItem();
			mAlarmHelper.removeReminderInfoItem();
		}

		Intent data = new Intent(this, ActivityInfoView.class);
		data.putExtra("se.melravel.handicalendar.BaseActivityView.ACTIVITY_TO_DISPLAY", activity);
		data.putExtra("se.melravel.handicalendar.BaseActivityView.IGNORE_LOCKSCREEN", true);
		startActivityForResult(data, DISPLAY_INFO);
	}

	private void askIfSignOff() {
		// Confirms the first pending sign-off. onActivityResult removes it, and the following
		// resume asks for the next one until the lists are empty.
		ActivityInstance activity = mAlarmHelper.getFirstSignOff();
		Intent data = new Intent(this, CalendarMessageView.class);
		data.putExtra("se.melravel.handicalendar.CalendarMessageView.ActivityInstance", activity);
		data.putExtra("se.melravel.handicalendar.CalendarMessageView.DialogAction", CalendarMessageView.CONFIRM);
		data.putExtra("se.melravel.handicalendar.CalendarMessageView.IgnoreLockscreen", true);
		startActivityForResult(data, ASK_FOR_SIGN_OFF);
	}

	/**
	 * Works only for the first call of a batch, and only inside the window: with actual time T and
	 * 30000 ms alarming time, a call at T+10000 gives 20000 > 0 and plays, while a call at T+40000
	 * plays nothing. mHasAlarmed is set afterwards in both cases, so a late call still counts as
	 * done.
	 */
	private void startSound(boolean sound, boolean vibrate, int alarmType) {
		if (!mHasAlarmed && alarmingIntervalHasNotPassed(mAlarmingTime)) {
			if (vibrate) {
				mVibrator.vibrate(VIBRATE_PATTERN, 0);
			}
			if (sound) {
                boolean securityExceptionOccured = false;
                // A SecurityException is recorded instead of thrown, so the configured ringtone is
                // still tried. Only if that fails is the message shown instead of the fallback.
                Uri ringtoneFallbackUri = Uri.EMPTY;
                try {
                    ringtoneFallbackUri = AlarmSounds.getValidDefaultRingtoneUri();
                } catch (SecurityException e) {
                    securityExceptionOccured = true;
                }
				Uri ringtone = Uri.EMPTY;
				switch (alarmType) {
				case ALARM_TYPE_STANDARD_ALARM:
					ringtone = AlarmSounds.getAlarmWithoutConfirmUri();
					break;
				case ALARM_TYPE_STANDARD_ALARM_CHECKABLE:
					ringtone = AlarmSounds.getAlarmWithConfirmUri();
					break;
				case ALARM_TYPE_TIMER:
					ringtone = AlarmSounds.getTimerAlarmUri();
					break;
                case ALARM_TYPE_REMINDER:
                    ringtone = AlarmSounds.getReminderAlarmUri();
                    break;
				}

				// An empty ringtone means no playback at all, with no fallback. The fallback is
				// tried only when the chosen sound fails to play.
				if(!ringtone.equals(Uri.EMPTY)){
					if (!playSound(ringtone)) {
                        if(securityExceptionOccured){
                            onSecurityException();
                        } else {
    						// Try default ringtone
    						Logg.d("AlarmView: Failed play settings sound. Try default sound: " + " " + ringtoneFallbackUri.toString());
    						playSound(ringtoneFallbackUri);
                        }
					}
				}
			}
			if (sound || vibrate) {
				// The auto stop counts mAlarmingTime from now, not from the alarm time. Audio
				// focus is requested only when something is actually playing or vibrating.
				mTurnOffHandler.postDelayed(mTurnOffAlarm, mAlarmingTime);
				mAudioManager.requestAudioFocus(this, AudioManager.STREAM_ALARM, AudioManager.AUDIOFOCUS_GAIN);
			}

			// Posted even when neither sound nor vibration runs, so the snooze button still
			// disappears after 30000 ms.
			mTurnOffHandler.postDelayed(mHideSnoozeButton, 30000);
		}
		mHasAlarmed = true;
	}

    private void onSecurityException() {
        Intent messageViewIntent = new Intent(this, MessageView.class);
        MessageView.MessageViewData messageViewData = new MessageView.MessageViewData(getResources().getString(R.string.security_exception_message), 0, MessageView.TOOLBAR_OK);
        messageViewIntent.putExtra("messageViewData", messageViewData);
        startActivity(messageViewIntent);
    }

    /**
     * Returns true for Uri.EMPTY without creating a player. On any failure the half-built player
     * is released and cleared, so stopAlarm does not touch it.
     */
    private boolean playSound(Uri soundUri) {
		boolean isSuccess = true;
		try {
			if (!soundUri.equals(Uri.EMPTY)) {
				mMediaPlayer = new MediaPlayer();
				mMediaPlayer.setDataSource(this, soundUri);
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
				mMediaPlayer.setLooping(mAlarmingTime != ALARM_TIME_IS_SIGNAL);// A simple signal plays once.
						
				
				// prepare is synchronous, so start runs only after the source is ready, or the
				// catch block runs instead.
				mMediaPlayer.prepare();
				mMediaPlayer.start();
			}
		} catch (Exception e) {
			Logg.d("AlarmView: Failed at initializing MediaPlayer. " + e.getMessage() + "sound: " + " " + soundUri.toString());
			if (mMediaPlayer != null) {
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
			isSuccess = false;
		}

		return isSuccess;
	}

	private boolean alarmingIntervalHasNotPassed(long alarmingTime) {
		// Example: alarm at T, 30000 ms window, current time T+29000 gives 1000 and returns true;
		// at exactly T+30000 the result is 0 and returns false.
		long alarmTime = mActualAlarmTime + alarmingTime;
		long currentTime = System.currentTimeMillis();
		long timeDifference = alarmTime - currentTime;
		return timeDifference > 0;
	}

	private void stopAlarm() {
		Logg.d("AlarmView: Alarm will stop playing.");

		// From Android Q on, the alarm notification is cancelled as well.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			notificationManager.cancel(HandiCalendarAlarmClient.NOTIFY_ID);
		}

		if (mTurnOffHandler != null) {
			// Removing the pending auto stop keeps it from firing later, after a new sound has
			// started.
			mTurnOffHandler.removeCallbacks(mTurnOffAlarm);
		}
		// stop() is called only while playing, but the player is always released and cleared.
		if (mMediaPlayer != null) {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		if (mVibrator != null) {
			mVibrator.cancel();
		}
		// Releases the focus that startSound requested.
		mAudioManager.abandonAudioFocus(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Either volume key silences the alarm. Returning false leaves the key event unconsumed.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			stopAlarm();
		}
		return false;
	}

	private void updateAlarmLists() {
		mAlarmHelper.addNewAlarms(mLastAlarmTime);
	}

	private void updateStopBlinkingMessages() {
		// All rows are enabled again before each one is either disabled because its five minutes
		// are up or given a fresh stop message.
		mActivityAdapter.enableAllAlarms();
        mStopBlinkingHandler.removeMessages(MESSAGE_STOP_ALARM_FROM_BLINKING);
		long currentTime = System.currentTimeMillis();
		Map<String, Long> activityFetchTimes = mAlarmHelper.getFetchTimeForActivities();
		long fetchTime;
		for (String activityId : activityFetchTimes.keySet()) {
			fetchTime = activityFetchTimes.get(activityId);
			long timeElapsedSinceFetch = currentTime - fetchTime;
			// Each activity blinks for FIVE_MINUTES (300000 ms) after its fetch time. If it was
			// fetched 100000 ms ago, the stop message is sent with a 200000 ms delay. Once the
			// period is over, the alarm is disabled at once.
			if (timeElapsedSinceFetch > FIVE_MINUTES) {
				mActivityAdapter.disableAlarmForActivity(getActivityPosition(activityId));
			} else {
				sendStopBlinkingMessage(getActivityPosition(activityId), (int) (FIVE_MINUTES - timeElapsedSinceFetch));
			}
		}
	}

	/**
	 * Linear search of the alarm list by id. If the id is not found, it logs and returns -1.
	 */
	private int getActivityPosition(String activityId) {
		List<ActivityInstance> list = mAlarmHelper.getListForAlarmView();
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getId().equals(activityId)) {
				return i;
			}
		}
		Logg.logAndCrasch("AlarmVieW: Activity with id " + activityId + " not found!");
		return -1;
	}

	/**
	 * Decision chain: show reminders or alarms and start their sound. With nothing left, an empty
	 * list appears only if nothing has sounded yet. After that, pending sign-offs are asked one at
	 * a time, and when none remain the activity finishes.
	 */
	private void updateView(boolean hasPlayedAlarm) {
		mTextView.setVisibility(View.GONE);
		mActivityList.setVisibility(View.VISIBLE);
		if (mAlarmHelper.hasAlarmsAndReminders() && mAlarmHelper.hasNewReminder()) {
			displayReminders();
			startReminderSound(hasPlayedAlarm);
		} else if (mAlarmHelper.hasAlarms()) {
			displayAlarms();
			startAlarmSound(hasPlayedAlarm);
		} else if (mAlarmHelper.hasReminders()) {
			displayReminders();
			startReminderSound(hasPlayedAlarm);
		} else if (!mHasAlarmed) {
			displayEmptyList();
		} else if (mAlarmHelper.hasAlarmsToCheckOff() || mAlarmHelper.hasRemindersToCheckOff()) {
			askIfSignOff();
		} else {
			exitAlarmView();
		}
	}

	/**
	 * Delayed by DELAY ms when called from onResume, and immediate after a user action.
	 */
	private void startAlarmSound(boolean delaySound) {
        if (delaySound) {
            mAlarmHandler.postDelayed(mStartAlarmSound, DELAY);
        } else
            startFirstAlarm();
	}

    private void startReminderSound(boolean delaySound) {
        if (delaySound)
            mAlarmHandler.postDelayed(mStartReminderSound, DELAY);
        else
            startSound(true, mReminderVibrate, ALARM_TYPE_REMINDER);
    }

	private void exitAlarmView() {
		Logg.d("AlarmView: Finishing alarm view");

		// The toolbar listener is removed first so no more clicks arrive while the activity
		// finishes.
		mToolbar.removeOnClickListener();
		finish();
	}

	private void displayEmptyList() {
		Logg.d("AlarmView: Displaying empty list");
		mCaption.setTitle(R.string.alarm);
		mCaption.setIcon(R.drawable.alarm_sound);
		// Removes the speech button and marks the batch as done, so the next updateView with empty
		// lists goes on to sign-off or finishing instead of showing the empty list again.
		mToolbar.removeButton(2);
		mActivityList.setVisibility(View.GONE);
		mTextView.setVisibility(View.VISIBLE);
		mHasAlarmed = true;
	}

	private void displayReminders() {
		Logg.d("AlarmView: Updating view to display reminders");
		// Resets mHasAlarmed so a reminder can sound even after an alarm in this activity has.
		// Snooze and blink-stop messages belong to alarm rows, so they are removed.
		mHasAlarmed = false;
		mToolbar.removeButton(0);
        mStopBlinkingHandler.removeMessages(MESSAGE_STOP_ALARM_FROM_BLINKING);

		mCaption.setTitle(R.string.reminder);
		mCaption.setIcon(R.drawable.reminder_icn);

		List<ActivityInstance> list = mAlarmHelper.getListForReminderView();
		mActivityAdapter.setList(list);
	}

	private void displayAlarms() {
		Logg.d("AlarmView: Updating view to display alarms/timers");
		mCaption.setTitle(R.string.alarm);
		mCaption.setIcon(R.drawable.alarm_sound);

		List<ActivityInstance> list = mAlarmHelper.getListForAlarmView();
		mActivityAdapter.setList(list);

		// The list is not empty here because updateView calls this only when hasAlarms is true.
		// The first alarm decides the snooze button.
		ActivityInstance activityInstance = list.get(0);
		boolean showSnooze = HandiPreferences.getBoolean(this, R.string.setting_snoozebutton, false);
		boolean hasActivitiesToSnooze = mAlarmHelper.hasSnoozableActivites();
		// Snooze appears only with the setting on, something snoozable, a first item that is not a
		// timer, and less than 30000 ms since the actual alarm time.
		boolean addLeftButton = showSnooze && hasActivitiesToSnooze && !activityInstance.isTimer() && alarmingIntervalHasNotPassed(30000);

		if (addLeftButton) {
			mToolbar.addButton(0, R.drawable.tb_btn_snooze);
		} else {
			mToolbar.removeButton(0);
		}
	}

	private void startFirstAlarm() {
		if (mAlarmHelper.hasAlarms()) {
			ActivityInstance activityInstance = mAlarmHelper.getListForAlarmView().get(0);
			boolean soundAlarm = mAlarmHelper.hasSoundAlarm();
			boolean vibrateAlarm = mAlarmHelper.hasVibrateAlarm();
			// A checkable alarm takes the confirm sound before the timer check is made.
			if (activityInstance.isCheckable()) {
				startSound(soundAlarm, vibrateAlarm, ALARM_TYPE_STANDARD_ALARM_CHECKABLE);
			} else if (!activityInstance.isTimer()) {
				startSound(soundAlarm, vibrateAlarm, ALARM_TYPE_STANDARD_ALARM);
			} else {
				startSound(soundAlarm, vibrateAlarm, ALARM_TYPE_TIMER);
			}
		}
	}

	@Override
	public void onSingleClick(View v, long id, int position) {
		// A tap stops that row's blinking and silences all sound. With speech on, the activity is
		// read aloud and the TTS timeout restarts.
		stopBlinking(position);
		stopAlarm();
        if (mIsSpeechActivated) {
            onSpeech(position);
            mTtsTimeout.start();
        }
	}

	private void stopBlinking(int position) {
		Logg.d("AlarmView: Alarm at position " + position + " will stop blinking");
		// The position is bounds-checked first. The row is then disabled in both the adapter and
		// the helper.
		if (position <= mActivityAdapter.getCount() - 1) {
			ActivityInstance activity = (ActivityInstance) mActivityAdapter.getItem(position);
			mActivityAdapter.disableAlarmForActivity(position);
			mAlarmHelper.disableAlarmForActivity(activity.getId());
		} else {
			Logg.d("AlarmView: Tried to stop alarm at position " + position + " but failed");
		}
	}

	private void sendStopBlinkingMessage(int position, int serviceTime) {
		Logg.d("AlarmView: Sending message that alarm at position " + position + "should stop blinking in " + (serviceTime / 1000) + " seconds.");
		// The row position is stored in obj for BlinkHandler. A pending stop message matching this
		// position object is removed before the new one is sent.
		Message message = new Message();
		message.obj = position;
		message.what = MESSAGE_STOP_ALARM_FROM_BLINKING;
		mStopBlinkingHandler.removeMessages(MESSAGE_STOP_ALARM_FROM_BLINKING, position);
		mStopBlinkingHandler.sendMessageDelayed(message, serviceTime);
	}

	private void onSpeech(int position) {
		// Any ongoing speech is cut off first, and the flag makes its completion callback skip
		// unselecting.
		if (TextSpeaker.getInstance().isSpeaking()) {
			mStoppedSpeechManually = true;
			TextSpeaker.getInstance().stopSpeaker();
		}

		ActivityInstance activity = (ActivityInstance) mActivityAdapter.getItem(position);
        HandiDate date = new HandiDate(activity.getInstanceStartDate());
        // A date other than today forces a written date. A date outside this year forces a written
        // year.
        boolean forceWrittenDate = !date.isToday();
        boolean forceWrittenYear = !date.isThisYear();
        String text = CalendarTtsUtil.activityTtsString(activity, this, forceWrittenDate, forceWrittenYear);
		// When speaking ends, onTextSpeakComplete is called on this activity.
		TextSpeaker.getInstance().speakText(text, AlarmView.this);
	}

	private void selectActivity(int position) {
		mActivityList.setSelectedItem(position);
	}

	private void unSelectActivity() {
		mActivityAdapter.selectItem(-1);
	}

	@Override
	public void onTextSpeakComplete() {
		if (mStoppedSpeechManually) {
			mStoppedSpeechManually = false;
		} else {
			// Unselecting changes the adapter, so it is posted to the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					unSelectActivity();
				}
			});
		}
	}

    /**
     * Static handler holding only a weak reference, so pending delayed messages do not keep the
     * activity strongly reachable. Each message's obj is the row position to stop.
     */
    private static class BlinkHandler extends Handler {
        WeakReference<AlarmView> mRef;

        BlinkHandler(AlarmView alarmView) {
            mRef = new WeakReference<>(alarmView);
        }

        @Override
        public void handleMessage(Message msg) {
            int position = (Integer) msg.obj;
            mRef.get().stopBlinking(position);
        }
    }
    /**
     * Focus changes are ignored; focus is only requested in startSound and released in stopAlarm.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
    }
}
