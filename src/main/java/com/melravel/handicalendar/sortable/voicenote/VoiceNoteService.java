/*
 * Plays and records one voice note file at a time, driven by clients that bind through
 * RecordVoiceBinder and by start intents that carry a path, a mode and a start position. A single
 * mState field gates most operations: playNote and recordNote need Idle, pausePlaying needs
 * Playing, resumePlaying needs PlayingPaused, and End marks a released player that playNote
 * rebuilds. Phone call, audio focus and recorder callbacks pause, resume or stop through the same
 * public methods, so the listener and the notification stay in step. Path, playback position and a
 * timestamp are written to preferences. When the system redelivers the start intent, the service
 * marks itself as killed and stops, and the static helpers later read that record to offer
 * recovery.
 */
package com.melravel.handicalendar.sortable.voicenote;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;

import androidx.core.app.NotificationCompat;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.common.log.Logg;
import com.melravel.handicalendar.shared.util.ConfigPreferences;
import com.melravel.handicalendar.shared.util.HandiAssert;
import com.melravel.handicalendar.shared.util.HandiPreferences;
import com.melravel.handicalendar.shared.util.HandiUtil;
import com.melravel.handicalendar.shared.util.StringsUtil;
import com.melravel.handicalendar.shared.views.MessageView;
import com.melravel.handicalendar.sortable.voicenote.util.VoiceNotesUtil;

import java.io.File;
import java.io.IOException;

/**
 * Background Service used to play and record voice notes.
 */
public class VoiceNoteService extends Service implements
        MediaPlayer.OnErrorListener, MediaRecorder.OnErrorListener,
        MediaRecorder.OnInfoListener, MediaPlayer.OnCompletionListener,
        AudioManager.OnAudioFocusChangeListener, MediaPlayer.OnPreparedListener {

    /**
     * Callbacks for the bound client; in stopRecording, onRecordingFinished always comes before
     * onStateChanged(Idle).
     */
    public interface VoiceNoteServiceListener {
        void onRecordingFinished();

        void onStateChanged(VoiceState newState);
    }

    /**
     * Idle is set by createPlayer, stopPlaying and stopRecording; End means mPlayer was released
     * after the media server died, and playNote must recreate it.
     */
    public enum VoiceState {
        Recording, Playing, PlayingPaused, Idle, End
    }

    /**
     * Received as an ordinal in the start intent. With OnlyPlaying and no path the service stops
     * at start, and stopPlaying with no listener stops the service unless the mode is
     * RecordingAndPlaying.
     */
    public enum VoiceMode {
        RecordingAndPlaying, OnlyPlaying
    }

    private static final String NOTIFICATION_VOICE_NOTE_CHANNEL = "handiCalendarVoiceNoteNotification";

    private static final int NOTIFY_ID = 987652;

    /**
     * Extra keys read in onStartCommand: VOICE_NOTE_MODE holds a VoiceMode ordinal and
     * VOICE_NOTE_PROGRESS a start position in milliseconds, the unit seekTo takes.
     */
    public static final String VOICE_NOTE_FILEPATH = "voice_note_filename";
    public static final String VOICE_NOTE_MODE = "voice_note_mode";
    public static final String VOICE_NOTE_PROGRESS = "voice_note_progress";

    /**
     * Static, so callers can read the mode of the last start intent without binding; it stays null
     * until an intent carries a mode.
     */
    public static VoiceMode getMode() {
        return mLastVoiceMode;
    }

    private VoiceState mState;
    /**
     * Set by setContinueInBackground; updateNotification posts the notification only while this is
     * true.
     */
    private boolean mRunInBackground;

    /**
     * These two flags record that a pause came from focus loss or a ringing call, so only those
     * pauses resume automatically; a user pause leaves both false.
     */
    private boolean mFocusWasLost;
    private boolean mPausedByCall;

    private String mFilePath;

    private PhoneStateListener mPhoneListener;
    private TelephonyManager mTeleManager;

    /**
     * Wall-clock start time used by getRecordingProgress.
     */
    private long mStartedRecordingTimeStamp;
    private MediaPlayer mPlayer;
    private MediaRecorder mRecorder;
    private VoiceNoteServiceListener mListener;
    private static VoiceMode mLastVoiceMode;

    private Notification mNotification;
    private NotificationCompat.Builder mBuilder;
    private AudioManager mAudioManager;
    private PendingIntent mPendingIntent;
    /**
     * Start offset for the next playback, applied once in onPrepared and then cleared.
     */
    private int mProgress;
    private final IBinder mBinder = new RecordVoiceBinder();

    private CallStateListener mCallStateListener;

    @Override
    public void onCreate() {
        // The S+ branch registers a TelephonyCallback on the main executor, and older versions use
        // PhoneStateListener; both lead to callStateChanged. The closing updateNotification builds
        // mNotification so that setContinueInBackground has one to pass to startForeground before
        // any state change.
        super.onCreate();
        // create the media player
        createPlayer();
        // create recorder
        mRecorder = new MediaRecorder();
        mRecorder.setOnErrorListener(this);
        mRecorder.setOnInfoListener(this);
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        requestAudioFocus();

        mTeleManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // Created on every API level but registered only below S; onDestroy uses the same SDK test
        // to pick which one to unregister.
        mPhoneListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                callStateChanged(state);
                super.onCallStateChanged(state, incomingNumber);
            }
        };

        if (mTeleManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                mCallStateListener = new CallStateListener() {
                    @Override
                    public void onCallStateChanged(int state) {
                        callStateChanged(state);
                    }
                };
                mTeleManager.registerTelephonyCallback(getMainExecutor(), mCallStateListener);
            } else {
                mTeleManager.listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        }

        updateNotification();

    }

    /**
     * Ringing pauses playback or stops recording; idle resumes only a pause that the ringing
     * caused. Other call states, such as off-hook, are ignored.
     */
    private void callStateChanged(int state) {
        if (state == TelephonyManager.CALL_STATE_RINGING) {
            if (mState == VoiceState.Playing) {
                // The flag is set before pausing so that the later idle state knows this pause may
                // be undone.
                mPausedByCall = true;
                pausePlaying();
            } else if (mState == VoiceState.Recording) {
                stopRecording();
            }
        } else if (state == TelephonyManager.CALL_STATE_IDLE) {
            if (mPausedByCall && mState == VoiceState.PlayingPaused) {
                mPausedByCall = false;
                resumePlaying();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Preferences are saved only once a mode has been received from a start intent.
        if (mLastVoiceMode != null) {
            storeVoiceNotePrefrences();
        }
        mAudioManager.abandonAudioFocus(this);
        if (mTeleManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                mTeleManager.unregisterTelephonyCallback(mCallStateListener);
            } else {
                mTeleManager.listen(mPhoneListener, PhoneStateListener.LISTEN_NONE);
            }
        }
        // MediaPlayer.stop is valid only in the started, paused or prepared states, so it is
        // skipped when Idle.
        if (mState == VoiceState.Playing || mState == VoiceState.PlayingPaused) {
            mPlayer.stop();
        }

        mPlayer.release();
        mRecorder.release();
        mPlayer = null;
        mRecorder = null;
        mListener = null;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return mBinder;
    }

    /**
     * Also used by playNote after End; it resets mState to Idle, which playNote then asserts.
     */
    private void createPlayer() {
        mPlayer = new MediaPlayer();
        mPlayer.setOnErrorListener(this);
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnPreparedListener(this);
        mState = VoiceState.Idle;
    }

    /*
     * Public methods used by the Service Binder.
     */
    public void playNote() {
        // Only End rebuilds the player; any state other than End or Idle fails the assert below,
        // so callers must stop first.
        if (mState == VoiceState.End) {
            createPlayer();
        }

        HandiAssert.isTrue(mState == VoiceState.Idle);

        // reset returns the player to its idle state, so setDataSource is allowed after an earlier
        // playback.
        mPlayer.reset();
        try {
            mPlayer.setDataSource(mFilePath);
            mPlayer.prepare();
            // prepare runs synchronously, and playback itself starts in onPrepared, which also
            // applies mProgress; the state is marked Playing here.
            mState = VoiceState.Playing;
            requestAudioFocus();
            updateNotification();
            if (mListener != null) {
                mListener.onStateChanged(mState);
            }
        } catch (IllegalArgumentException e) {
            Logg.logAndCrasch("VoiceNoteService: failed to play voicenote", e);
            mPlayer.reset();
            showErrorMessageCorruptFile();
        } catch (IllegalStateException e) {
            Logg.logAndCrasch("VoiceNoteService: failed to play voicenote", e);
            mPlayer.reset();
            showErrorMessageCorruptFile();
        } catch (IOException e) {
            Logg.d("VoiceNoteService: If the file is corrupt or does not exist we will end up here. Do not throw an exception but do not start playing.");
            mPlayer.reset();
            showErrorMessageCorruptFile();
        }
    }

    public void setPath(String mediaFilePath) {
        // The path is stored at once, so a later recovery can find it even if nothing plays.
        mFilePath = mediaFilePath;
        storeVoiceNotePrefrences();
    }

    public void recordNote() {
        // MediaRecorder requires this order: source, then output format, then encoder settings and
        // output file, then prepare; reordering the setters throws IllegalStateException.
        HandiAssert.isTrue(mState == VoiceState.Idle);
        mRecorder.reset();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(HandiUtil.getPreferredAudioContainer());
        mRecorder.setAudioSamplingRate(HandiUtil.getPreferredSamplingRate());
        mRecorder.setAudioEncodingBitRate(HandiUtil.getPreferedEncodingBitRate());
        mRecorder.setAudioEncoder(HandiUtil.getPreferredAudioEncoder());
        mRecorder.setOutputFile(mFilePath);
        // The limit is in milliseconds; reaching it raises MAX_DURATION_REACHED in onInfo, which
        // calls stopRecording.
        mRecorder.setMaxDuration(getMaxRecordingTime());
        try {
            mRecorder.prepare();
        } catch (IOException e) {
            String extraString = "";
            File folder = new File(VoiceNotesUtil.getVoiceNotesFolderPath());
            extraString += "\nVoice note folder path: " + folder.getAbsolutePath();
            extraString += "\nVoice note folder exist: " + folder.exists();
            extraString += "\nVoice note folder readable: " + folder.canRead();
            extraString += "\nVoice note folder writable: " + folder.canWrite();

            File voiceNoteFile = new File(mFilePath);
            extraString += "\nVoice note file path: " + voiceNoteFile.getAbsolutePath();
            extraString += "\nVoice note file exist: " + voiceNoteFile.exists();
            if (voiceNoteFile.exists()) {
                extraString += "\nVoice note file last modified: " + voiceNoteFile.lastModified();
            }
            Logg.logAndCrasch("VoiceNoteService: prepare() failed" + extraString, e);
        }
        mRecorder.start();
        // Taken after start(), so getRecordingProgress measures from the moment recording began.
        mStartedRecordingTimeStamp = System.currentTimeMillis();
        mState = VoiceState.Recording;
        updateNotification();
    }

    public void pausePlaying() {
        // Called by the user, a ringing call or focus loss; the state changes before the listener
        // is told, so getState already reports PlayingPaused inside the callback.
        HandiAssert.isTrue(mState == VoiceState.Playing);
        mState = VoiceState.PlayingPaused;
        mPlayer.pause();
        if (mListener != null) {
            mListener.onStateChanged(mState);
        }
        updateNotification();
    }

    public void resumePlaying() {
        // Audio focus is requested again because the pause may have come from losing it.
        HandiAssert.isTrue(mState == VoiceState.PlayingPaused);
        mState = VoiceState.Playing;
        mPlayer.start();
        requestAudioFocus();
        if (mListener != null) {
            mListener.onStateChanged(mState);
        }
        updateNotification();
    }

    public void stopPlaying() {
        // The Idle check makes stopPlaying a no-op when called again, for example from
        // onCompletion after an explicit stop.
        if (mState == VoiceState.Idle) {
            // Nothing is playing
            return;
        }

        HandiAssert.isTrue(mState == VoiceState.Playing || mState == VoiceState.PlayingPaused);

        mState = VoiceState.Idle;
        mPlayer.stop();
        // reset returns the player to its idle state so playNote can set a new data source.
        mPlayer.reset();
        if (mListener != null) {
            mListener.onStateChanged(mState);
        } else if (mLastVoiceMode != VoiceMode.RecordingAndPlaying) {
            stopSelf();
        }
        updateNotification();
    }

    public void stopRecording() {
        // Reached from the UI, a ringing call, focus loss, or the duration and size limits; reset
        // lets recordNote configure the recorder again.
        HandiAssert.isTrue(mState == VoiceState.Recording);
        mRecorder.stop();
        mRecorder.reset();
        mState = VoiceState.Idle;
        if (mListener != null) {
            mListener.onRecordingFinished();
            mListener.onStateChanged(mState);
        }
        updateNotification();
    }

    public VoiceState getState() {
        return mState;
    }

    public void setListener(VoiceNoteServiceListener listener) {
        mListener = listener;
    }

    //Run the service in the foreground when it should continue in the background
    public void setContinueInBackground(boolean runInBackground) {
        // startForeground uses the notification last built by updateNotification; passing false
        // only clears the flag, so later updates are not posted.
        if (runInBackground) {
            startForeground(NOTIFY_ID, mNotification);
        }
        mRunInBackground = runInBackground;
    }

    public boolean hasRecordedFile() {
        // True whenever a path has been set, not only when a file exists on disk.
        return mFilePath != null;
    }

    public static boolean isServiceRunning(ActivityManager manager) {
        // Compares class names against every running service the manager reports.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (VoiceNoteService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        // After the server dies the player must be released; returning true marks the error as
        // handled, so MediaPlayer does not call onCompletion.
        if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
            Logg.d("VoiceNotService: Media server died. In this case, the application must release the MediaPlayer object.");
            if (mState == VoiceState.Playing || mState == VoiceState.PlayingPaused) {
                mPlayer.stop();
            }
            mPlayer.release();
            mState = VoiceState.End;
            return true;
        } else {
            // For other errors the method returns false, and MediaPlayer then calls onCompletion,
            // which runs stopPlaying.
            Logg.logAndCrasch("VoiceNotService: MediaPlayer error what: " + what + " extra: " + extra);
        }
        return false;
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        // The duration limit and the file-size limit both end the recording the same way.
        switch (what) {
            case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
                // fall through
            case MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED:
                stopRecording();
                break;
            default:
        }
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        // Every recorder error, whether the server died or not, ends with stopSelf.
        if (what == MediaRecorder.MEDIA_ERROR_SERVER_DIED) {
            Logg.d("VoiceNotService: Media server died. In this case, the application must release the MediaRecorder.");
            if (mState == VoiceState.Recording) {
                stopRecording();
            }
            mRecorder.release();
        } else {
            Logg.d("VoiceNotService: MediaRecorder error what: " + what + " extra: " + extra);
        }
        stopSelf();
    }

    public int getCurrentDuration() {
        // getDuration is valid only on a prepared player, so 0 is returned outside the playing
        // states.
        if (mState == VoiceState.Playing || mState == VoiceState.PlayingPaused) {
            return mPlayer.getDuration();
        }
        return 0;
    }

    public int getPlayingProgress() {
        // storeVoiceNotePrefrences saves this value, so the stored progress is 0 unless a note is
        // playing or paused.
        if (mState == VoiceState.Playing || mState == VoiceState.PlayingPaused) {
            return mPlayer.getCurrentPosition();
        }
        return 0;
    }

    public int getRecordingProgress() {
        // Elapsed milliseconds since the last recordNote: started at 1000 and read at 4500 gives
        // 3500. It is not reset by stopRecording and keeps growing afterwards.
        return (int) (System.currentTimeMillis() - mStartedRecordingTimeStamp);
    }

    public String getFileName() {
        return mFilePath;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Completion returns the service to Idle through stopPlaying, which may also stop the
        // service.
        stopPlaying();
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        // Start playing and seek to the stored progress, if any
        player.start();
        // A zero offset skips the seek; clearing it makes the next playNote start from the
        // beginning unless a new progress arrives.
        if (mProgress != 0) {
            player.seekTo(mProgress);
            mProgress = 0;
        }
    }

    public void setProgress(int progress) {
        // Seeks only while playing or paused; otherwise the call is logged as an unexpected state.
        if (mState == VoiceState.Playing || mState == VoiceState.PlayingPaused) {
            mPlayer.seekTo(progress);
        } else {
            Logg.logAndCrasch("VoiceNoteService: If the MediaPlayer is in state Idle the seekBar should no longer be visible. This should not happen unless something is broken.");
        }
    }

    private int getMaxRecordingTime() {
        // The value is in milliseconds, as setMaxDuration expects, so the default
        // DEFAULT_RECORDING_MAX_DURATION is 30 seconds.
        return HandiPreferences.getInt(this, R.string.setting_voicerecording_max_recording_time, AbsNewVoice.DEFAULT_RECORDING_MAX_DURATION);
    }

    private void updateNotification() {
        // The builder and the PendingIntent are created once and reused; only the content text
        // changes on later calls.
        if (mBuilder == null) {
            mBuilder = new NotificationCompat.Builder(this, NOTIFICATION_VOICE_NOTE_CHANNEL)
                    .setContentTitle(getString(R.string.voice_notes))
                    .setOngoing(true)
                    .setSmallIcon(R.drawable.voice_note_status_icn)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT);
            Intent intent = new Intent(this, VoiceNotesListView.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Android 12 and later require an explicit mutability flag on a PendingIntent.
            mPendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        }
        String updateText = null;
        switch (mState) {
            case Recording:
                updateText = getString(R.string.voice_note_recording);
                break;
            case Playing:
                updateText = getString(R.string.voice_note_playing);
                break;
            case PlayingPaused:
                updateText = getString(R.string.voice_note_paused);
                break;
            case Idle:
                updateText = getString(R.string.recording_done);
                break;
            // End leaves the text null, so the notification shows only its title.
            case End:
                break;
            default:
                break;
        }

        mBuilder.setContentText(updateText)
                .setContentIntent(mPendingIntent);
        // Rebuilt on every call so that startForeground always gets the current text, even while
        // nothing is posted.
        mNotification = mBuilder.build();
        if (mRunInBackground) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.notify(NOTIFY_ID, mNotification);
            }
        }
    }

    private void handleLoseFocusPlaying() {
        // Pauses only active playback and sets the flag that lets AUDIOFOCUS_GAIN resume it.
        if (mState == VoiceState.Playing) {
            mFocusWasLost = true;
            pausePlaying();
        }
    }

    private void requestAudioFocus() {
        // Uses the stream-based focus request; it is called on create, on play and on resume.
        if (mAudioManager != null) {
            mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        Logg.d("VoiceNoteService: AudioFocus changed");
        // A duckable loss pauses playback instead of lowering the volume; transient and permanent
        // losses also stop a recording, and a gain resumes only a pause caused by focus loss.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                handleLoseFocusPlaying();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS:
                handleLoseFocusPlaying();
                if (mState == VoiceState.Recording) {
                    stopRecording();
                }
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                if (mState == VoiceState.PlayingPaused && mFocusWasLost) {
                    mFocusWasLost = false;
                    mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                            AudioManager.AUDIOFOCUS_GAIN);
                    resumePlaying();
                }
                break;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The path is cleared on every start, so a start without a path does not keep the previous
        // one.
        mFilePath = null;
        if (intent.hasExtra(VOICE_NOTE_FILEPATH) && intent.getStringExtra(VOICE_NOTE_FILEPATH) != null) {
            mFilePath = intent.getStringExtra(VOICE_NOTE_FILEPATH);
        }

        if ((intent.hasExtra(VOICE_NOTE_MODE))) {
            int mode = intent.getIntExtra(VOICE_NOTE_MODE, -1);
            if (mode != -1) {
                // The extra is an index into values(): 1 gives OnlyPlaying. A missing extra or -1
                // keeps the previous static mode.
                mLastVoiceMode = VoiceMode.values()[mode];
            }
        }
        // The system sets this flag when it restarts the service after a kill and resends the
        // intent, because START_REDELIVER_INTENT is returned below.
        if ((flags & START_FLAG_REDELIVERY) != 0) {
            Logg.d("VoiceNoteService: Service has been restarted by system. Store data for recovery.");
            ConfigPreferences settings = new ConfigPreferences(this);
            int progress = settings.getInt(getString(R.string.setting_voicenote_service_progress), 0);
            long timestamp = settings.getLong(getString(R.string.setting_voicenote_service_timestamp), 0);
            String lastFileName = settings.getString(getString(R.string.setting_voicenote_service_filename), null);

            // For example, stored at t and read at t plus 90 seconds: 60 seconds is at most 90, so
            // the stored path and progress are dropped.
            if (timestamp + 1 * DateUtils.MINUTE_IN_MILLIS <= System.currentTimeMillis()) {
                // The stored data is older than one minute and is discarded.
                lastFileName = "";
                progress = 0;
            }
            if (!StringsUtil.isNullOrEmpty(lastFileName) && StringsUtil.isNullOrEmpty(mFilePath)) {
                // Recover the file path when the intent did not carry one
                mFilePath = lastFileName;
            }

            // The record is written back with the current time and the killed flag set, so the
            // static helpers see it for the next hour; the service then stops without playing.
            SharedPreferences.Editor editor = settings.getEditor();
            editor.putInt(getString(R.string.setting_voicenote_service_progress), progress);
            editor.putLong(getString(R.string.setting_voicenote_service_timestamp), System.currentTimeMillis());
            editor.putString(getString(R.string.setting_voicenote_service_filename), mFilePath);
            editor.putBoolean(getString(R.string.setting_voicenote_service_killed_by_system), true);
            editor.commit();
            stopSelfResult(startId);
            return START_NOT_STICKY;
        }

        // Only RecordingAndPlaying may run without a path.
        if (mLastVoiceMode == null || (mLastVoiceMode == VoiceMode.OnlyPlaying && mFilePath == null)) {
            Logg.d("Stopping service. VoiceMode:" + mLastVoiceMode + ". Filepath: " + mFilePath);
            // Nothing to record or play. Stop the service.
            stopSelfResult(startId);
            return START_NOT_STICKY;
        }

        // The presence of the progress extra is what starts playback; a value of 0 plays from the
        // beginning because onPrepared skips the seek.
        if (intent.hasExtra(VOICE_NOTE_PROGRESS)) {
            mProgress = intent.getIntExtra(VOICE_NOTE_PROGRESS, 0);
            // Start playing!
            playNote();
        }

        updateNotification();

        return START_REDELIVER_INTENT;
    }

    private void showErrorMessageCorruptFile() {
        // FLAG_ACTIVITY_NEW_TASK is needed because a Service has no task to start an activity in.
        Intent messageViewIntent = new Intent(this, MessageView.class);
        messageViewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MessageView.MessageViewData messageViewData = new MessageView.MessageViewData(getString(R.string.corrupt_voice_note), MessageView.MessageViewData.NO_IMAGE, MessageView.TOOLBAR_OK);
        messageViewIntent.putExtra("messageViewData", messageViewData);
        startActivity(messageViewIntent);
    }

    /**
     * getService is package-private, so only classes in this package can reach the service
     * instance.
     */
    public class RecordVoiceBinder extends Binder {
        VoiceNoteService getService() {
            return VoiceNoteService.this;
        }
    }

    // Creates the message to show when the service has been stopped by the system, and clears the stored state.
    public static Intent createErrorMessageWhenServiceIsRestarted(Context context) {
        // Reads the saved record and then always resets all four keys, so each kill produces at
        // most one message; the result is null when the record is an hour old or older, or was not
        // marked as killed.
        ConfigPreferences settings = new ConfigPreferences(context);
        int progress = settings.getInt(context.getString(R.string.setting_voicenote_service_progress), 0);
        String lastFileName = settings.getString(context.getString(R.string.setting_voicenote_service_filename), null);
        boolean killedBySystem = settings.getBoolean(context.getString(R.string.setting_voicenote_service_killed_by_system), false);
        long timestamp = settings.getLong(context.getString(R.string.setting_voicenote_service_timestamp), 0);

        // We will show the warning message if the service has been killed by system less than one hour ago.
        Intent messageViewIntent = null;
        // For example, killed at t and checked at t plus 30 minutes gives the message; at t plus
        // 61 minutes it gives null.
        if (timestamp + DateUtils.HOUR_IN_MILLIS > System.currentTimeMillis() && killedBySystem) {
            messageViewIntent = createErrorMessageWhenServiceIsRestarted(context, lastFileName, progress);
        }

        SharedPreferences.Editor editor = settings.getEditor();
        editor.putInt(context.getString(R.string.setting_voicenote_service_progress), 0);
        editor.putLong(context.getString(R.string.setting_voicenote_service_timestamp), 0);
        editor.putString(context.getString(R.string.setting_voicenote_service_filename), null);
        editor.putBoolean(context.getString(R.string.setting_voicenote_service_killed_by_system), false);
        editor.commit();

        return messageViewIntent;
    }

    /**
     * A file whose name starts with "tmp_" leads to NewVoiceNoteView, any other existing file to
     * PlayVoiceNoteView with Yes/No buttons, and a missing or empty path to VoiceNotesListView
     * with only OK. MessageView receives the parent intent to start.
     */
    private static Intent createErrorMessageWhenServiceIsRestarted(Context context, String lastFileName, int progress) {
        // Create the "parent activity" (VoiceNotesListView/NewVoiceNoteView/PlayVoiceNoteView)
        Intent parentIntent = new Intent(Intent.ACTION_MAIN);
        parentIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        parentIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        Intent messageViewIntent = new Intent(context, MessageView.class);
        boolean hasVoiceNoteFile = false;
        if (!StringsUtil.isNullOrEmpty(lastFileName)) {
            // The stored name is the full file path. If that file is gone,
            // the user is sent to the list instead.
            hasVoiceNoteFile = new File(lastFileName).exists();
        }
        MessageView.MessageViewData messageViewData;

        if (hasVoiceNoteFile) {
            if (new File(lastFileName).getName().startsWith("tmp_")) {
                parentIntent.setComponent(new ComponentName(context, NewVoiceNoteView.class));
            } else {
                parentIntent.setComponent(new ComponentName(context, PlayVoiceNoteView.class));
            }
            parentIntent.putExtra(VoiceNoteService.VOICE_NOTE_FILEPATH, lastFileName);
            // The position is passed only when positive, so a note stopped at 0 opens from the
            // start.
            if (progress > 0) {
                parentIntent.putExtra("play_voicenote_progress", progress);
            }
            messageViewData = new MessageView.MessageViewData(R.string.voicenote_service_stopped_by_system, null, MessageView.TOOLBAR_YES_NO);
        } else {
            parentIntent.setComponent(new ComponentName(context, VoiceNotesListView.class));
            messageViewData = new MessageView.MessageViewData(R.string.voicenote_service_stopped_by_system_during_ongoing_recording, null, MessageView.TOOLBAR_OK);
        }
        messageViewIntent.putExtra("messageViewData", messageViewData);
        messageViewIntent.putExtra("messageViewClearWhenyes", true);
        messageViewIntent.putExtra("messageViewIntentToStart", parentIntent);
        messageViewIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return messageViewIntent;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // The state is saved while the process may still be killed, so a restart can recover path
        // and position.
        storeVoiceNotePrefrences();
    }


    /**
     * Saves path, playback position and time, but leaves the killed flag as it is; only
     * onStartCommand sets that flag, and the static reader clears it.
     */
    private void storeVoiceNotePrefrences() {
        ConfigPreferences settings = new ConfigPreferences(this);
        SharedPreferences.Editor editor = settings.getEditor();
        editor.putInt(getString(R.string.setting_voicenote_service_progress), getPlayingProgress());
        editor.putLong(getString(R.string.setting_voicenote_service_timestamp), System.currentTimeMillis());
        editor.putString(getString(R.string.setting_voicenote_service_filename), mFilePath);
        editor.commit();
    }

    /**
     * The same one-hour test as createErrorMessageWhenServiceIsRestarted, but it clears nothing,
     * so it can be called repeatedly.
     */
    public static boolean hasVoiceNoteServiceBeenRestartedBySystem(Context context) {
        ConfigPreferences settings = new ConfigPreferences(context);
        boolean killedBySystem = settings.getBoolean(context.getString(R.string.setting_voicenote_service_killed_by_system), false);
        long timestamp = settings.getLong(context.getString(R.string.setting_voicenote_service_timestamp), 0);

        // We will show the warning message if the service has been killed by system less than one hour ago.
        return timestamp + DateUtils.HOUR_IN_MILLIS > System.currentTimeMillis() && killedBySystem;
    }

    /**
     * Lets an anonymous class provide only onCallStateChanged; TelephonyCallback exists from API
     * S, and this class is instantiated only under that check.
     */
    private abstract static class CallStateListener extends TelephonyCallback implements TelephonyCallback.CallStateListener {
        @Override
        public abstract void onCallStateChanged(int state);
    }
}
