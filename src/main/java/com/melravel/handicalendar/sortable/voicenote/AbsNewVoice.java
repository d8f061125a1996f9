/*
 * Base screen for recording a voice note and playing it back through VoiceNoteService, which it
 * starts if needed, binds on every start and releases on stop. All UI follows the service. Each
 * reported state change and each new connection goes through handleState, which copies the
 * service's file name, redraws the views for the state and rebuilds the toolbar. While recording
 * or playing, Handler callbacks repost themselves to poll progress into the seek bar and duration
 * text. Subclasses supply the file name, the duration lookup, and what finishing, confirming and
 * cancelling mean. setFinishWhenConnected and setCancelRecordingWhenConnected queue actions until
 * the binding completes.
 */
package com.melravel.handicalendar.sortable.voicenote;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.common.log.Logg;
import com.melravel.handicalendar.shared.other.StdHwKeyClick;
import com.melravel.handicalendar.shared.util.HandiPreferences;
import com.melravel.handicalendar.shared.util.TimeUtil;
import com.melravel.handicalendar.shared.views.RootView;
import com.melravel.handicalendar.shared.widgets.Caption;
import com.melravel.handicalendar.shared.widgets.Toolbar;
import com.melravel.handicalendar.sortable.voicenote.VoiceNoteService.RecordVoiceBinder;
import com.melravel.handicalendar.sortable.voicenote.VoiceNoteService.VoiceMode;
import com.melravel.handicalendar.sortable.voicenote.VoiceNoteService.VoiceNoteServiceListener;
import com.melravel.handicalendar.sortable.voicenote.VoiceNoteService.VoiceState;
import com.melravel.handicalendar.sortable.voicenote.util.VoiceNotesUtil;

import java.io.File;

public abstract class AbsNewVoice extends RootView implements VoiceNoteServiceListener, OnSeekBarChangeListener {

	/**
	 * Fallback for the max-recording-time preference, and the value getMaxRecordingTimeText
	 * matches first.
	 */
	public static final int DEFAULT_RECORDING_MAX_DURATION = 30000;
	/**
	 * Intent extra key for a file path; onStart forwards it to the service only when it starts the
	 * service itself.
	 */
	public static final String VOICE_NOTE_FILE_PATH = "newVoiceNoteFilePath";

	/**
	 * When true, onRecord deletes the previous recording before starting a new one; subclasses may
	 * clear it to keep the old file.
	 */
	protected boolean mDeleteOldFile = true;

	/**
	 * A pending finish request wins over normal initialisation, so the screen closes without
	 * redrawing.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {

			RecordVoiceBinder binder = (RecordVoiceBinder) service;
			mService = binder.getService();
			mBound = true;
			if (mFinishWhenConnected) {
				// Passing true switches off continue-in-background before the unbind.
				disconnectService(true);
				AbsNewVoice.this.finish();
			} else {
				initService();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			mBound = false;
		}

	};

	/**
	 * mBound is true between connect and disconnect. mBindRequested is true from bindService until
	 * unbindService, so onStop can release a bind that never connected.
	 */
	private boolean mBound;
	private boolean mBindRequested;
	private boolean mFinishWhenConnected;
	private boolean mCancelRecordingWhenConnected;

	/**
	 * Flips on each recording poll so switchRecordingImage alternates fade-in and fade-out.
	 */
	private boolean mToggleRecordingDrawable = true;

	protected String mFileName;
	protected int mMaxDuration;
	protected TextView mInfoField;
	protected Handler mProgressHandler;

	private SeekBar mSeekBar;
	private View mArrowDown;
	private ImageView mRecordingImage;
	private TextView mDurationField;
	/**
	 * Last progress read from the service, shared by the poll loops and setPlayerProgress.
	 */
	private volatile int mProgress;
	private VoiceNoteService mService;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		drawLayout(R.layout.record_voicenote_view);

		((Caption) findViewById(R.id.caption)).setTitle(R.string.record);
		((Caption) findViewById(R.id.caption)).setIcon(R.drawable.voice_notes);

		// Buttons 0 back, 1 record, 2 play and 4 OK are added here, with play and OK hidden.
		// Button 3, pause/resume, appears only once updateToolbar adds it during playback.
		if (mToolbar != null) {
			mToolbar.addButton(0, R.drawable.btn_back_pressed);
			mToolbar.addButton(1, R.drawable.tb_btn_record);
			mToolbar.addButton(2, R.drawable.tb_btn_play, false);
			mToolbar.addButton(4, R.drawable.btn_ok_pressed, false);
		}
		setHwKeyHandler(new NewVoiceHwKeyClick());
		mDurationField = (TextView) findViewById(R.id.duration_text);
		mRecordingImage = (ImageView) findViewById(R.id.recording_image);
		mArrowDown = findViewById(R.id.arrow_down);
		mInfoField = (TextView) findViewById(R.id.info_text);
		mInfoField.setText(R.string.press_to_record);

		mSeekBar = (SeekBar) findViewById(R.id.progressbar_Horizontal);
		mSeekBar.setOnSeekBarChangeListener(this);
		// The seek bar stays hidden and disabled until a recording or playback state shows it.
		mSeekBar.setVisibility(View.INVISIBLE);
		mSeekBar.setEnabled(false);

		mProgressHandler = new Handler();
	}

	@Override
	public void onStart() {
		super.onStart();

		// Hidden until initService runs after the connection, so no button is shown before
		// mService is set.
		mToolbar.setVisibility(View.GONE);
		mMaxDuration = HandiPreferences.getInt(this, R.string.setting_voicerecording_max_recording_time,
				DEFAULT_RECORDING_MAX_DURATION);

		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// The service is started only when not already running, so a session left running keeps
		// its mode and file; binding happens in both cases.
		if (!VoiceNoteService.isServiceRunning(manager)) {
			Intent intent = new Intent(this, VoiceNoteService.class);
			intent.putExtra("voice_note_mode", VoiceMode.RecordingAndPlaying.ordinal());
			if (getIntent().hasExtra(VOICE_NOTE_FILE_PATH) && getIntent().getStringExtra(VOICE_NOTE_FILE_PATH) != null) {
				intent.putExtra("voice_note_filename", getIntent().getStringExtra(VOICE_NOTE_FILE_PATH));
			}
			startService(intent);
		}
		bindService(new Intent(this, VoiceNoteService.class), mConnection, BIND_AUTO_CREATE);
		// Set right after bindService so onStop unbinds even if onServiceConnected never arrived.
		mBindRequested = true;
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cancels pending progress polls before the service reference may be cleared.
		mProgressHandler.removeCallbacksAndMessages(null);
		if (mBound) {
			// false leaves the service's continue-in-background setting as the subclass gave it.
			disconnectService(false);
		} else if (mBindRequested) {
			// Not connected yet, or disconnected unexpectedly: the binding must still be released.
			unbindService(mConnection);
			mBindRequested = false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		((TextView) findViewById(R.id.maxlength_text)).setText(getString(R.string.voice_settings_max_recording_time)
				+ " " + getMaxRecordingTimeText());
	}

	@Override
	public void onToolbarClick(Toolbar toolbar, int btn) {
		// Indices match the buttons added in onCreate and updateToolbar.
		switch (btn) {
		case 0:
			handleBackPress();
			break;
		case 1:
			onRecordClick();
			break;
		case 2:
			onPlayClick();
			break;
		case 3:
			onPauseResumeClick();
			break;
		case 4:
			onNext();
			break;
		}
	}

	private class NewVoiceHwKeyClick extends StdHwKeyClick {

		@Override
		public boolean onKeyUp(int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				AbsNewVoice.this.handleBackPress();
			}
			return super.onKeyUp(keyCode, event);
		}
	}

	public void handleBackPress() {
		// A non-null file name means something was recorded, so leaving needs the subclass's
		// confirmation, and playback is stopped afterwards. getServiceState returns null when
		// unbound, which the == comparison tolerates.
		if (mFileName != null) {
			onConfirmCancel();
			if (getServiceState() == VoiceState.Playing) {
				mService.stopPlaying();
			}
		} else {
			onFinish();
		}
	}

	@Override
	public void onStateChanged(VoiceState newState) {
		handleState();
	}

	@Override
	public void onRecordingFinished() {
		// Only diagnoses a missing file. It builds a message with the expected path, the
		// voice-note folder, and whether that folder exists and is writable, then passes it to
		// Logg.logAndCrasch.
		File recording = new File(mFileName);
		if (!recording.exists()) {
			// Report the directory
			String dirPath = VoiceNotesUtil.getVoiceNotesFolderPath();
			String extrainfo = "VoiceNote: Recording failed, file wasn't created. " + "\nFile path: " + mFileName
					+ ". ";
			extrainfo += "\nVoicenote directory: " + dirPath + ". ";

			File dir = new File(dirPath);
			if (!dir.exists()) {
				extrainfo += "\nVoice note directory does not exist. ";
			}
			if (!dir.canWrite()) {
				extrainfo += "\nHandi does not have write permission to the voice note directory. ";
			}

			Logg.logAndCrasch(extrainfo);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user drags seek. The poll loops' own setProgress calls arrive with fromUser false,
		// so they do not feed back into the service.
		if (fromUser)
			mService.setProgress(progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Playback is paused for the drag and resumed in onStopTrackingTouch.
		if (mService.getState() == VoiceState.Playing) {
			mService.pausePlaying();
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (mService.getState() == VoiceState.PlayingPaused)
			mService.resumePlaying();
	}

	/**
	 * Returns null while no service is bound.
	 */
	protected VoiceState getServiceState() {
		if (mService != null)
			return mService.getState();
		return null;
	}

	protected abstract void onFinish();

	protected abstract void onNext();

	protected abstract void onConfirmCancel();

	/**
	 * Passed to the service in initService, and decides whether the OK button shows during
	 * recording and playback.
	 */
	protected abstract boolean getContinueInBackground();

	protected abstract int getDuration(File file);

	protected abstract void setFileName();

	/**
	 * When starting, the old file is deleted if allowed, setFileName sets a new mFileName, the
	 * service records to it, and handleState redraws at once. When stopping, it only asks the
	 * service; the UI then follows onStateChanged.
	 */
	protected void onRecord(boolean record) {
		if (record) {
			if (mFileName != null && mDeleteOldFile) {
				// Remove the old file
				File file = new File(mFileName);
				file.delete();
			}
			setFileName();
			mService.setPath(mFileName);
			mService.recordNote();
			handleState();
		} else {
			mService.stopRecording();
		}
	}

	/**
	 * Reads the length through the subclass's getDuration, shows it and hides the max-length text.
	 * It then sizes the seek bar to that length with progress reset to 0, so later progress values
	 * map onto the same scale.
	 */
	protected void setDurationAndProgressValues() {
		File recording = new File(mFileName);
		int time = getDuration(recording);
		mDurationField.setText(TimeUtil.parseTimeToMinutesAndSeconds(time, true, false));

		TextView maxLength = (TextView) findViewById(R.id.maxlength_text);
		maxLength.setVisibility(View.INVISIBLE);

		mSeekBar.setMax(time);
		mSeekBar.setProgress(0);
	}

	protected void onPlay(boolean play) {
		if (play) {
			mService.playNote();
		} else {
			mService.stopPlaying();
		}
	}

	/**
	 * Finishes at once if bound; otherwise onServiceConnected sees the flag and finishes there.
	 */
	protected void setFinishWhenConnected() {
		mFinishWhenConnected = true;
		if (mBound) {
			disconnectService(true);
			AbsNewVoice.this.finish();
		}
	}

	/**
	 * Read in initService: if the service is recording at connect time, recording stops and
	 * onConfirmCancel runs, once.
	 */
	protected void setCancelRecordingWhenConnected() {
		mCancelRecordingWhenConnected = true;
	}

	private void onPlayClick() {
		setDurationAndProgressValues();
		// Starts playback unless the service is already playing or paused; in those states button
		// 2 acts as stop.
		onPlay(mService.getState() != VoiceState.Playing && mService.getState() != VoiceState.PlayingPaused);
	}

	private void onRecordClick() {
		// Records unless already recording, in which case it stops.
		onRecord(mService.getState() != VoiceState.Recording);
	}

	private void onPauseResumeClick() {
		// Pauses when playing and resumes otherwise; button 3 is only visible while playing or
		// paused.
		onPause(mService.getState() == VoiceState.Playing);
	}

	/**
	 * Runs on every PROGRESS_UPDATE_TIME ms recording poll, so the image fades in and out on
	 * alternate ticks.
	 */
	private void switchRecordingImage() {
		if (mToggleRecordingDrawable) {
			mRecordingImage.setVisibility(View.VISIBLE);
			Animation a = AnimationUtils.loadAnimation(this, R.anim.fade_in);
			mRecordingImage.startAnimation(a);
		} else {
			mRecordingImage.setVisibility(View.INVISIBLE);
			Animation a = AnimationUtils.loadAnimation(this, R.anim.fade_out);
			mRecordingImage.startAnimation(a);
		}
		mToggleRecordingDrawable = !mToggleRecordingDrawable;
	}

	private void onPause(boolean pause) {
		if (pause) {
			mService.pausePlaying();
		} else {
			mService.resumePlaying();
		}
	}

	/**
	 * Reposts itself every PROGRESS_UPDATE_TIME ms while recording and stops once the state changes.
	 */
	private void updateRecorderProgress() {
		// The seek bar's max here is the max recording time set in setUiForRecording, so progress
		// fills toward the limit.
		if (mService.getState().equals(VoiceState.Recording)) {
			switchRecordingImage();
			mProgress = mService.getRecordingProgress();
			mDurationField.setText(TimeUtil.parseTimeToMinutesAndSeconds(mProgress, true, false));
			mSeekBar.setProgress(mProgress);
			mProgressHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					updateRecorderProgress();
				}

			}, VoiceNotesUtil.PROGRESS_UPDATE_TIME);
		}
	}

	private void updatePlayerProgress() {
		// Same self-reposting loop as updateRecorderProgress, ending when the state is no longer
		// Playing.
		if (mService.getState().equals(VoiceState.Playing)) {
			mProgress = mService.getPlayingProgress();
			setPlayerProgress();
			mProgressHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					updatePlayerProgress();
				}

			}, VoiceNotesUtil.PROGRESS_UPDATE_TIME);
		}
	}

	private void setPlayerProgress() {
		// Shows remaining time while the seek bar shows elapsed time. For example, duration 12000
		// and progress 12100 give -100, which is clamped to 0 so the text never goes negative.
		int countDown = mService.getCurrentDuration() - mProgress;
		if (countDown < 0) {
			countDown = 0;
		}
		mSeekBar.setProgress(mProgress);
		mDurationField.setText(TimeUtil.parseTimeToMinutesAndSeconds(countDown, true, false));
	}

	private void handleState() {
		// The service's file name replaces the local one, so after reconnecting the screen shows
		// the service's note.
		mFileName = mService.getFileName();
		VoiceState state = mService.getState();

		// A state with no case here changes no views, but the toolbar is still rebuilt.
		switch (state) {
		case Playing:
			setUiForPlaying();
			break;
		case PlayingPaused:
			setUiForPaused();
			break;
		case Recording:
			setUiForRecording();
			break;
		case Idle:
			setUiForIdle();
			break;
		}

		updateToolbar();
	}

	protected void setUiForIdle() {
		// Stops any poll loop. The duration and done texts are set only when the service reports a
		// recorded file.
		mProgressHandler.removeCallbacksAndMessages(null);
		mSeekBar.setEnabled(false);

		if (mService.hasRecordedFile()) {
			setDurationAndProgressValues();

			mRecordingImage.setVisibility(View.GONE);
			mArrowDown.setVisibility(View.INVISIBLE);
			mInfoField.setText(R.string.recording_done);
		}
	}

	private void updateToolbar() {
		// Button 1 records or stops recording, 2 plays or stops playback, 3 pauses or resumes, and
		// 4 is OK. While active, OK follows getContinueInBackground; when idle, play and OK need a
		// file name.
		switch (mService.getState()) {
		case Recording:
			mToolbar.addButton(1, R.drawable.tb_btn_stop);

			mToolbar.setButtonVisibility(1, true);
			mToolbar.setButtonVisibility(2, false);
			mToolbar.setButtonVisibility(3, false);
			mToolbar.setButtonVisibility(4, getContinueInBackground());
			break;
		case Playing:
			mToolbar.addButton(2, R.drawable.tb_btn_stop);
			mToolbar.addButton(3, R.drawable.tb_btn_pause);

			mToolbar.setButtonVisibility(1, false);
			mToolbar.setButtonVisibility(2, true);
			mToolbar.setButtonVisibility(3, true);
			mToolbar.setButtonVisibility(4, getContinueInBackground());
			break;
		case PlayingPaused:
			mToolbar.addButton(2, R.drawable.tb_btn_stop);
			mToolbar.addButton(3, R.drawable.tb_btn_play);

			mToolbar.setButtonVisibility(1, false);
			mToolbar.setButtonVisibility(2, true);
			mToolbar.setButtonVisibility(3, true);
			mToolbar.setButtonVisibility(4, getContinueInBackground());
			break;
		case Idle:
			mToolbar.addButton(1, R.drawable.tb_btn_record);
			mToolbar.addButton(2, R.drawable.tb_btn_play);

			mToolbar.setButtonVisibility(1, true);
			mToolbar.setButtonVisibility(2, mFileName != null);
			mToolbar.setButtonVisibility(3, false);
			mToolbar.setButtonVisibility(4, mFileName != null);
			break;
		}
	}

	private String getMaxRecordingTimeText() {
		String textToDisplay;
		// Values other than the four listed show the same text as the default.
		switch (mMaxDuration) {
		case 30000:
			textToDisplay = getResources().getString(R.string.voice_30_seconds);
			break;
		case 300000:
			textToDisplay = getResources().getString(R.string.voice_5_minutes);
			break;
		case 1800000:
			textToDisplay = getResources().getString(R.string.voice_30_minutes);
			break;
		case 5400000:
			textToDisplay = getResources().getString(R.string.voice_90_minutes);
			break;
		default:
			textToDisplay = getResources().getString(R.string.voice_30_seconds);
		}
		return textToDisplay;
	}

	private void setUiForPaused() {
		mArrowDown.setVisibility(View.INVISIBLE);

		mSeekBar.setVisibility(View.VISIBLE);
		mSeekBar.setMax(getDuration(new File(mFileName)));
		mSeekBar.setEnabled(true);

		mInfoField.setText(R.string.voice_note_playing);

		// Progress is drawn only when the bar still reads 0 but the service has moved on, for
		// example after reconnecting to a paused note, so the bar and countdown show the pause
		// point.
		mProgress = mService.getPlayingProgress();
		if (mSeekBar.getProgress() == 0 && mProgress > 0) {
			setPlayerProgress();
		}

		// Replaces the playing text set above.
		mInfoField.setText(R.string.voice_note_paused);
		// The paused state needs no polling.
		mProgressHandler.removeCallbacksAndMessages(null);
	}

	private void setUiForRecording() {
		mSeekBar.setVisibility(View.VISIBLE);
		mSeekBar.setEnabled(false);

		// Reads the preference again rather than using mMaxDuration from onStart; both use the
		// same key and default.
		int maxRecordingTime = HandiPreferences.getInt(this, R.string.setting_voicerecording_max_recording_time,
				DEFAULT_RECORDING_MAX_DURATION);
		mSeekBar.setMax(maxRecordingTime);
		mInfoField.setText(R.string.voice_note_recording);

		mArrowDown.setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.maxlength_text)).setVisibility(View.VISIBLE);

		// Starts the recorder poll, which reposts itself while recording.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				updateRecorderProgress();
			}

		});
	}

	private void setUiForPlaying() {
		mArrowDown.setVisibility(View.INVISIBLE);

		mSeekBar.setVisibility(View.VISIBLE);
		mSeekBar.setEnabled(true);
		mSeekBar.setMax(getDuration(new File(mFileName)));

		mInfoField.setText(R.string.voice_note_playing);

		mProgress = mService.getPlayingProgress();

		// The first player poll runs one PROGRESS_UPDATE_TIME after entering this state.
		mProgressHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				updatePlayerProgress();
			}

		}, VoiceNotesUtil.PROGRESS_UPDATE_TIME);
	}

	private void initService() {
		// Shown only now that mService is set.
		mToolbar.setVisibility(View.VISIBLE);

		mService.setListener(this);
		mService.setContinueInBackground(getContinueInBackground());

		// Hands over a file name known here but not to the service, such as one kept from an
		// earlier connection.
		if (mFileName != null && mService.getFileName() == null)
			mService.setPath(mFileName);

		// The cancel request applies only if the service is recording at connect time; the flag is
		// cleared so later connections behave normally.
		if (mCancelRecordingWhenConnected && mService.getState() == VoiceState.Recording) {
			mService.stopRecording();
			mCancelRecordingWhenConnected = false; // Only do this once
			onConfirmCancel();
		} else {

			handleState();
		}
	}

	private void disconnectService(boolean killService) {
		if (killService) {
			// With true, continue-in-background is switched off before unbinding.
			mService.setContinueInBackground(false);
		}
		// The listener is cleared before the reference so no further callbacks reach this screen.
		// Both bind flags are reset so onStop does not unbind a second time.
		mService.setListener(null);
		mService = null;
		unbindService(mConnection);
		mBound = false;
		mBindRequested = false;
	}

}
