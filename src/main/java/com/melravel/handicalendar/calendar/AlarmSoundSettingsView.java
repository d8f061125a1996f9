/*
 * Lets the user choose the sounds for four alarm kinds, preview each sound, turn reminder
 * vibration on or off, and pick how long an alarm rings. onCreate first reads the current sound
 * preference strings into the mLast fields. It then builds the sound lists, binds four spinner and
 * preview-button pairs by index, and selects the saved values. Previews share one MediaPlayer,
 * which is created on demand and released whenever playback stops, a spinner changes or the screen
 * closes. On OK the choices are written to preferences. Any sound setting that differs from its
 * onCreate value then has its notification channels passed through NotificationUtil and deleted.
 */
package com.melravel.handicalendar.calendar;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.common.log.Logg;
import com.melravel.handicalendar.common.settings.HandiSettings;
import com.melravel.handicalendar.shared.util.AlarmSounds;
import com.melravel.handicalendar.shared.util.HandiPreferences;
import com.melravel.handicalendar.shared.util.SoundInfo;
import com.melravel.handicalendar.shared.views.RootView;
import com.melravel.handicalendar.shared.widgets.Caption;
import com.melravel.handicalendar.shared.widgets.Toolbar;
import com.melravel.handicalendar.util.NotificationUtil;

import java.util.ArrayList;
import java.util.List;

public class AlarmSoundSettingsView extends RootView implements View.OnClickListener, MediaPlayer.OnCompletionListener,
        AdapterView.OnItemSelectedListener {

    /**
     * Intent extra key read by initCaption; an int value of Caption.USER_MODE selects the popup
     * caption, and any other value or no extra selects the settings caption.
     */
    public static final String CAPTION_STYLE = "handiAlarmSoundSettingsCaptionStyle";

    /**
     * Filled from R.array.alarm_times; that array's order must match positions 0..5 used by
     * getSelectedAlarmTime and getSpinnerPos.
     */
    protected ArrayAdapter<CharSequence> mAlarmTimeAdapter;
    private Spinner mAlarmTimeSpinner;

    /**
     * Durations in milliseconds, for example 2 min = 120 * 1000 = 120000; they are stored under
     * setting_alarming_time and map in ascending order to spinner positions 0..5.
     */
    public static final int ALARM_TIME_SIGNAL = 5 * 1000;
    public static final int ALARM_TIME_15_SEC = 15 * 1000;
    public static final int ALARM_TIME_30_SEC = 30 * 1000;
    public static final int ALARM_TIME_1_MIN = 60 * 1000;
    public static final int ALARM_TIME_2_MIN = 120 * 1000;
    public static final int ALARM_TIME_5_MIN = 300 * 1000;

    /**
     * saveToPreferences indexes these lists by spinner position, so each must stay in the same
     * order as the adapter bound to its spinner; the second list also holds the no-reminder-sound
     * entry.
     */
    private List<SoundInfo> mAlarmSounds = new ArrayList<>();
    private List<SoundInfo> mAlarmSoundsWithNoSound = new ArrayList<>();

    /**
     * Paired by index: 0 activity alarm without confirm, 1 with confirm, 2 timers, 3 reminders;
     * each button's tag holds its spinner.
     */
    private Spinner[] mSpinners = new Spinner[4];
    private ImageButton[] mButtons = new ImageButton[4];
    /**
     * Button last toggled by a preview click, even if nothing started playing; onCompletion and
     * onItemSelected clear its selected state.
     */
    private ImageButton mCurrentlyPlayingAlarm = null;
    /**
     * Null when no preview exists; created in playSound and released and nulled in stopPlaying.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * Sound settings as stored when the screen opened; updateNotificationsChannels compares them
     * with the newly saved values.
     */
    private String mLastAlarmWithoutConfirm;
    private String mLastAlarmWithConfirm;
    private String mLastReminder;
    private String mLastTimer;
    private HandiPreferences mPrefs;
    private CheckBox mVibration;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be drawn before any findViewById call in the init methods below.
        drawLayout(R.layout.alarm_sound_settings_view);

        mPrefs = new HandiPreferences(this);
        mLastAlarmWithoutConfirm = mPrefs.getString(R.string.setting_activity_alarm_without_confirm, "");
        mLastAlarmWithConfirm = mPrefs.getString(R.string.setting_activity_alarm_with_confirm, "");
        mLastReminder = mPrefs.getString(R.string.setting_reminder_alarm, "");
        mLastTimer = mPrefs.getString(R.string.setting_timer_alarm, "");

        initCaption();
        initToolbar();
        // Must run before createAdapter and initSoundViews, because it replaces both list objects
        // and initSoundViews tests mAlarmSounds for emptiness.
        initSoundLists();

        final ArrayAdapter<SoundInfo> alarmAdapter = createAdapter(mAlarmSounds);
        final ArrayAdapter<SoundInfo> alarmAdapterWithNoSound = createAdapter(mAlarmSoundsWithNoSound);

        initSoundViews();
        initVibrationView();

        // The first three spinners share one adapter; only the reminder spinner gets the list with
        // the no-sound entry.
        setAdapterToSpinner(mSpinners[0], alarmAdapter, R.string.setting_activity_alarm_without_confirm);
        setAdapterToSpinner(mSpinners[1], alarmAdapter, R.string.setting_activity_alarm_with_confirm);
        setAdapterToSpinner(mSpinners[2], alarmAdapter, R.string.setting_timer_alarm);
        setAdapterToSpinner(mSpinners[3], alarmAdapterWithNoSound, R.string.setting_reminder_alarm);

        // Runs after setAdapterToSpinner, so it overrides that selection. getPosition finds the
        // entry through equals on a SoundInfo built from the same name and Uri.EMPTY.
        if (mPrefs.getString(R.string.setting_reminder_alarm, "").equals("") && (alarmAdapter.getCount() > 0)) {
            // If no reminder alarm is set initialize with no reminder sound
            final String noReminderSound = getResources().getString(R.string.no_reminder_sound);
            int pos = alarmAdapterWithNoSound.getPosition(new SoundInfo(noReminderSound, Uri.EMPTY));
            mSpinners[3].setSelection(pos);
        }
        initAlarmTimeSpinner();
    }

    private void initCaption() {
        Intent i = getIntent();
        // SETTINGS_MODE is the fallback; only USER_MODE switches to the popup layout.
        int captionStyle = Caption.SETTINGS_MODE;
        if (i.hasExtra(CAPTION_STYLE)) {
            captionStyle = i.getIntExtra(CAPTION_STYLE, Caption.SETTINGS_MODE);
        }
        Caption caption;
        // USER_MODE is the popup caption style
        if (captionStyle == Caption.USER_MODE) {
            // Only one of the two caption views stays visible; the other is hidden.
            findViewById(R.id.settingsCaption).setVisibility(View.GONE);
            caption = (Caption) findViewById(R.id.caption);
            caption.setIcon(R.drawable.alarmsound_icn);
        } else {
            findViewById(R.id.caption).setVisibility(View.GONE);
            findViewById(R.id.list_holder).setBackgroundResource(R.color.settings_bg_color);
            caption = (Caption) findViewById(R.id.settingsCaption);
        }
        caption.setTitle(R.string.alarmsound);
    }

    private void initToolbar() {
        // Buttons 0 and 4 are the ids matched in onToolbarClick.
        if (mToolbar != null) {
            mToolbar.addButton(0, R.drawable.btn_cancel_pressed);
            mToolbar.addButton(4, R.drawable.btn_ok_pressed);
        }
    }

    @Override
    public void onToolbarClick(final Toolbar toolbar, final int toolbarButtonId) {
        switch (toolbarButtonId) {
            case 0:
                onUserCanceled();
                break;
            case 4:
                onUserOK();
                break;
            default:
                break;
        }
    }

    private void initSoundViews() {
        mSpinners[0] = (Spinner) findViewById(R.id.spinner_activity_without_OK);
        mSpinners[1] = (Spinner) findViewById(R.id.spinner_activity_with_OK);
        mSpinners[2] = (Spinner) findViewById(R.id.spinner_timers);
        mSpinners[3] = (Spinner) findViewById(R.id.spinner_reminders);

        mButtons[0] = (ImageButton) findViewById(R.id.btn_activity_without_OK);
        mButtons[1] = (ImageButton) findViewById(R.id.btn_activity_with_OK);
        mButtons[2] = (ImageButton) findViewById(R.id.btn_timers);
        mButtons[3] = (ImageButton) findViewById(R.id.btn_reminders);

        for (int i = 0; i < mButtons.length; i++) {
            ImageButton button = mButtons[i];
            button.setOnClickListener(this);
            Spinner spinner = mSpinners[i];
            spinner.setPromptId(R.string.alarm_choose);
            spinner.setOnItemSelectedListener(this);
            // The tag lets handleClickOnSoundButton find the spinner of the clicked button.
            button.setTag(spinner);
        }

        // With no device sounds, the spinners and preview buttons are hidden and an alert text is
        // shown instead.
        if (mAlarmSounds.isEmpty()) {
            hideSoundViews();
            Logg.d("There are no alarms sounds on device");
        }
    }

    private void hideSoundViews() {
        // mButtons.length also bounds mSpinners, since both arrays have 4 entries.
        for (int i = 0; i < mButtons.length; i++) {
            mSpinners[i].setVisibility(View.GONE);
            mButtons[i].setVisibility(View.GONE);
        }

        findViewById(R.id.alarm1_title).setVisibility(View.GONE);
        findViewById(R.id.alarm2_title).setVisibility(View.GONE);
        findViewById(R.id.alarm3_title).setVisibility(View.GONE);
        findViewById(R.id.reminder_title).setVisibility(View.GONE);
        findViewById(R.id.alert_text).setVisibility(View.VISIBLE);
    }

    private void initVibrationView() {
        final boolean vibrateChecked = mPrefs.getBoolean(R.string.setting_vibrate_at_reminder, false);
        mVibration = (CheckBox) findViewById(R.id.vibration_check_box);
        mVibration.setChecked(vibrateChecked);
    }

    private void initSoundLists() {
        mAlarmSounds = AlarmSounds.createSoundList(this);
        mAlarmSoundsWithNoSound = AlarmSounds.createSoundList(this);
        final String noReminderSound = getResources().getString(R.string.no_reminder_sound);
        // Uri.EMPTY marks the no-sound choice; handleClickOnSoundButton never previews it.
        mAlarmSoundsWithNoSound.add(new SoundInfo(noReminderSound, Uri.EMPTY));
    }

    private ArrayAdapter<SoundInfo> createAdapter(final List<SoundInfo> alarmSounds) {
        // ArrayAdapter keeps the given list, so the adapter positions match the list indexes used
        // in saveToPreferences.
        final ArrayAdapter<SoundInfo> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, alarmSounds);
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        return adapter;
    }

    private void setAdapterToSpinner(final Spinner spinner, final ArrayAdapter<SoundInfo> adapter, final int preferenceId) {
        spinner.setAdapter(adapter);

        // Empty adapters are skipped. Otherwise the Uri that AlarmSounds gives for the preference
        // is wrapped in a SoundInfo, and its equals-based position is selected.
        if (adapter.getCount() > 0) {
            final Uri alarmType = AlarmSounds.getUriForAlarmType(preferenceId);
            final int position = adapter.getPosition(new SoundInfo(alarmType));
            spinner.setSelection(position);
        }
    }

    private void initAlarmTimeSpinner() {

        mAlarmTimeAdapter = ArrayAdapter.createFromResource(this, R.array.alarm_times, android.R.layout.simple_spinner_item);
        mAlarmTimeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mAlarmTimeSpinner = (Spinner) findViewById(R.id.spinner_alarmtime);
        mAlarmTimeSpinner.setAdapter(mAlarmTimeAdapter);
        // An unset preference defaults to 30 s; getSpinnerPos then maps, for example, 60000 to
        // position 3.
        final int alarmingTime = mPrefs.getInt(R.string.setting_alarming_time, ALARM_TIME_30_SEC);
        mAlarmTimeSpinner.setSelection(getSpinnerPos(alarmingTime));
    }

    private void handleClickOnSoundButton(final View view) {
        // Only one preview button can show as selected, so the others are cleared first.
        for (final ImageButton button : mButtons) {
            if (button.getId() != view.getId()) {
                button.setSelected(false);
            }
        }
        // Any running preview stops before the clicked button is toggled.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            stopPlaying();
        }

        final ImageButton button = ((ImageButton) view);
        final Spinner spinner = (Spinner) button.getTag();
        SoundInfo si = (SoundInfo) spinner.getSelectedItem();

        // Selected only if the button was not selected and its spinner holds a real sound. A
        // second click on a playing button therefore leaves it deselected and silent, and choosing
        // the no-sound entry never selects it.
        button.setSelected(!button.isSelected() && si != null && !si.getSound().equals(Uri.EMPTY));

        mCurrentlyPlayingAlarm = button;
        if (button.isSelected()) {
            playSound(si.getSound());
        }
    }

    private void onUserCanceled() {
        // Stops the preview and returns RESULT_CANCELED without writing anything.
        stopPlaying();
        setResult(RESULT_CANCELED);
        finish();
    }

    private void onUserOK() {
        stopPlaying();
        // Saving must come before the channel update, which reads the newly stored values to
        // detect changes.
        saveToPreferences();
        updateNotificationsChannels();
        setResult(RESULT_OK);
        finish();
    }

    private void saveToPreferences() {
        // If there are no sounds on the device, we don't want to change the sound to <null>
        if (!mAlarmSounds.isEmpty()) {
            final SharedPreferences.Editor editor = mPrefs.getEditor();
            // Each spinner position indexes the list behind that spinner's adapter; the Uri is
            // stored as its string form.
            editor.putString(getResources().getString(R.string.setting_activity_alarm_without_confirm), mAlarmSounds.get(mSpinners[0]
                    .getSelectedItemPosition()).getSound().toString());
            editor.putString(getResources().getString(R.string.setting_activity_alarm_with_confirm), mAlarmSounds.get(mSpinners[1]
                    .getSelectedItemPosition()).getSound().toString());
            editor.putString(getResources().getString(R.string.setting_timer_alarm), mAlarmSounds.get(mSpinners[2].getSelectedItemPosition())
                    .getSound().toString());
            editor.putString(getResources().getString(R.string.setting_reminder_alarm),
                    mAlarmSoundsWithNoSound.get(mSpinners[3].getSelectedItemPosition()).getSound().toString());
            editor.putBoolean(getResources().getString(R.string.setting_vibrate_at_reminder), mVibration.isChecked());
            editor.putInt(getResources().getString(R.string.setting_alarming_time), getSelectedAlarmTime());
            // commit writes synchronously, so updateNotificationsChannels reads the new values
            // right afterwards.
            editor.commit();
        }
    }

    private void updateNotificationsChannels() {
        final Context context = this;
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Each of the four blocks runs only when that setting's stored string differs from its
        // onCreate value. It calls the matching NotificationUtil prepare method and deletes the
        // HandiSettings channel id, first for the sound channel and then for its vibrate variant.
        // Unchanged settings leave their channels alone.
        if (!mLastAlarmWithConfirm.equals(mPrefs.getString(R.string.setting_activity_alarm_with_confirm, ""))) {
            String alarmWithConfirm = HandiSettings.SETTING_ACTIVITY_ALARM_WITH_CONFIRM_CHANNEL_ID.get();
            NotificationUtil.prepareNotificationChannelSoundWithConfirm(context);
            nm.deleteNotificationChannel(alarmWithConfirm);

            String alarmWithConfirmVibration = HandiSettings.SETTING_ACTIVITY_ALARM_WITH_CONFIRM_VIBRATE_CHANNEL_ID.get();
            NotificationUtil.prepareNotificationChannelSoundWithConfirmVibrate(context);
            nm.deleteNotificationChannel(alarmWithConfirmVibration);
        }
        if (!mLastAlarmWithoutConfirm.equals(mPrefs.getString(R.string.setting_activity_alarm_without_confirm, ""))) {
            String alarmWithoutConfirm = HandiSettings.SETTING_ACTIVITY_ALARM_WITHOUT_CONFIRM_CHANNEL_ID.get();
            NotificationUtil.prepareNotificationChannelSoundWithoutConfirm(context);
            nm.deleteNotificationChannel(alarmWithoutConfirm);

            String alarmWithoutConfirmVibration = HandiSettings.SETTING_ACTIVITY_ALARM_WITHOUT_CONFIRM_VIBRATE_CHANNEL_ID.get();
            NotificationUtil.prepareNotificationChannelSoundWithoutConfirmVibrate(context);
            nm.deleteNotificationChannel(alarmWithoutConfirmVibration);
        }
        if (!mLastReminder.equals(mPrefs.getString(R.string.setting_reminder_alarm, ""))) {
            String reminderAlarm = HandiSettings.SETTING_REMINDER_ALARM_CHANNEL_ID.get();
            NotificationUtil.prepareNotificationChannelReminder(context);
            nm.deleteNotificationChannel(reminderAlarm);

            String reminderAlarmVibration = HandiSettings.SETTING_REMINDER_ALARM_VIBRATE_CHANNEL_ID.get();
            NotificationUtil.prepareNotificationChannelReminderVibrate(context);
            nm.deleteNotificationChannel(reminderAlarmVibration);
        }
        if (!mLastTimer.equals(mPrefs.getString(R.string.setting_timer_alarm, ""))) {
            String timerAlarm = HandiSettings.SETTING_TIMER_ALARM_CHANNEL_ID.get();
            NotificationUtil.prepareNotificationChannelSoundTimer(context);
            nm.deleteNotificationChannel(timerAlarm);

            String timerAlarmVibration = HandiSettings.SETTING_TIMER_ALARM_VIBRATE_CHANNEL_ID.get();
            NotificationUtil.prepareNotificationChannelSoundTimerVibrate(context);
            nm.deleteNotificationChannel(timerAlarmVibration);
        }
    }

    @Override
    public void onClick(View v) {
        handleClickOnSoundButton(v);
    }

    private void stopPlaying() {
        // Does nothing when no player exists. Otherwise it stops playback if running, then
        // releases and nulls the player so the next playSound builds a fresh one for the chosen
        // Uri.
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    private void playSound(Uri soundUri) {
        try {
            // A player is only created when none exists. Every preview path calls stopPlaying
            // first, so each preview gets a new player for its own Uri.
            if (mMediaPlayer == null) {
                mMediaPlayer = MediaPlayer.create(this, soundUri);
                mMediaPlayer.setOnCompletionListener(this);
            }

            mMediaPlayer.start();
        } catch (IllegalStateException | NullPointerException e) {
            Logg.exception(e);
        }
    }

    @Override
    public void onDestroy() {
        // Releases the preview player when the screen closes by any route.
        stopPlaying();
        super.onDestroy();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // After a preview ends on its own, the player is released and the last toggled button no
        // longer shows as selected.
        stopPlaying();
        mCurrentlyPlayingAlarm.setSelected(false);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // A spinner change, including ones caused by setSelection during setup, stops the preview
        // of the previous choice.
        stopPlaying();
        if (mCurrentlyPlayingAlarm != null) {
            mCurrentlyPlayingAlarm.setSelected(false);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    private int getSelectedAlarmTime() {
        // Maps a spinner position to milliseconds; for example position 4 gives 120000, and any
        // position outside 0..5 falls back to 30 s.
        int alarmTime;
        switch (mAlarmTimeSpinner.getSelectedItemPosition()) {
            case 0:
                alarmTime = ALARM_TIME_SIGNAL;
                break;
            case 1:
                alarmTime = ALARM_TIME_15_SEC;
                break;
            case 2:
                alarmTime = ALARM_TIME_30_SEC;
                break;
            case 3:
                alarmTime = ALARM_TIME_1_MIN;
                break;
            case 4:
                alarmTime = ALARM_TIME_2_MIN;
                break;
            case 5:
                alarmTime = ALARM_TIME_5_MIN;
                break;
            default:
                alarmTime = ALARM_TIME_30_SEC;
        }
        return alarmTime;
    }

    private static int getSpinnerPos(final int alarmTime) {
        // Inverse of getSelectedAlarmTime; a stored value not in the list, such as 45000, selects
        // position 2 (30 s).
        int spinnerPos;
        if (alarmTime == ALARM_TIME_SIGNAL) {
            spinnerPos = 0;
        } else if (alarmTime == ALARM_TIME_15_SEC) {
            spinnerPos = 1;
        } else if (alarmTime == ALARM_TIME_30_SEC) {
            spinnerPos = 2;
        } else if (alarmTime == ALARM_TIME_1_MIN) {
            spinnerPos = 3;
        } else if (alarmTime == ALARM_TIME_2_MIN) {
            spinnerPos = 4;
        } else if (alarmTime == ALARM_TIME_5_MIN) {
            spinnerPos = 5;
        } else {
            // Default value
            spinnerPos = 2;
        }
        return spinnerPos;
    }
}
