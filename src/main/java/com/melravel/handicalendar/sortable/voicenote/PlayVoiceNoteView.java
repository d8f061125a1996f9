/*
 * Plays back one existing voice note through a bound VoiceNoteService and lets the user pause,
 * seek, stop, rename, change the icon of, or delete it. onStart loads the note from the intent,
 * starts the service if it is not running, and binds. onServiceConnected then either finishes,
 * when a delete is pending, or calls initService, which registers this screen as the service
 * listener and draws the view. Later state changes arrive through onStateChanged and handleState,
 * which set the toolbar and the UI and start or stop a Handler loop that polls the playing
 * position. Renaming chains child activities whose results come back through onActivityResult,
 * keyed by request code.
 */
package com.melravel.handicalendar.sortable.voicenote;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.common.log.Logg;
import com.melravel.handicalendar.shared.util.StringsUtil;
import com.melravel.handicalendar.shared.util.TimeUtil;
import com.melravel.handicalendar.shared.views.MessageView;
import com.melravel.handicalendar.shared.views.RootView;
import com.melravel.handicalendar.shared.views.pickers.TextInputView;
import com.melravel.handicalendar.shared.widgets.Caption;
import com.melravel.handicalendar.shared.widgets.Toolbar;
import com.melravel.handicalendar.sortable.imagepicker.ImagePickerView;
import com.melravel.handicalendar.sortable.localsortable.gui.LocalSortableItemGuiUtil;
import com.melravel.handicalendar.sortable.voicenote.dataitem.VoiceNoteDao;
import com.melravel.handicalendar.sortable.voicenote.dataitem.VoiceNoteLocalSortable;
import com.melravel.handicalendar.sortable.voicenote.util.VoiceNotesUtil;

import java.io.File;

public class PlayVoiceNoteView extends RootView implements MediaPlayer.OnCompletionListener,
        VoiceNoteService.VoiceNoteServiceListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Request codes for the child activities; onActivityResult matches each one together with the
     * result code before acting.
     */
    private static final int RESULT_CHANGE_IMAGE = 104;
    /**
     * Public, so callers can compare it with the result code they get back; onDelete passes it to
     * setResult.
     */
    public static final int RESULT_DELETE = 3;
    private static final int RESULT_FAULTY_NAME = 102;
    private static final int RESULT_REMOVE_VOICENOTE = 103;
    /**
     * Extra key for a serialized VoiceNoteLocalSortable. fetchIncludedInfo reads it only when the
     * "selected_data_item_id" extra is absent.
     */
    public static final String VOICE_NOTE_DATA_ITEM = "voiceNoteDataItem";
    private static final int NAME_RESULT = 100;

    // Invalid characters
    private static final String[] RESERVED_CHARS = new String[]{"\\", "?", "*", "<", "\"", ":", ">", "/", "|"};
    private static final int IMAGE_RESULT = 101;
    /**
     * Extra key for a starting position. onStart forwards it to the service as
     * "voice_note_progress", but only when it has to start the service.
     */
    public static final String PLAY_VOICE_NOTE_PROGRESS = "play_voicenote_progress";

    // Toolbar button ids
    private static final int BUTTON_BACK = 0;
    /**
     * BUTTON_SAVE has two roles: while idle it opens renaming, and in any other state it sends the
     * user to the home screen while playback continues.
     */
    private static final int BUTTON_PAUSE = 1;
    private static final int BUTTON_PLAY = 2;
    private static final int BUTTON_DELETE = 3;
    private static final int BUTTON_SAVE = 4;

    /**
     * Created on the main thread in onCreate. Its posted callbacks are the progress polling loop,
     * and removing them is the only way to stop that loop.
     */
    private Handler mProgressHandler;
    private TextView mDurationField;

    /**
     * The last state handed to handleState, read by the save button. It stays null until the first
     * state arrives, so before that the save button takes the home-screen branch.
     */
    private VoiceNoteService.VoiceState mLastState;
    private TextView mInfoField;
    private VoiceNoteService mService;
    /**
     * True from onServiceConnected until disconnectService or onServiceDisconnected. The service
     * calls below dereference mService, so they run only after the connection has set it.
     */
    private boolean mBound;
    /**
     * Set by bindService in onStart and cleared by any unbind, so onStop can still release a
     * binding whose connection has not yet arrived.
     */
    private boolean mBindRequested;
    private SeekBar mSeekBar;

    /**
     * Seek bar maximum, from VoiceNotesUtil.determineLength. It is in the same unit as the
     * service's playing progress, because both are plotted on the one bar.
     */
    private int mDuration = 0;
    /**
     * Last position shown. Written by updateProgress, setUiIdle and setUiPaused.
     */
    private volatile int mProgress;
    /**
     * Set when a deletion is confirmed. If the connection arrives afterwards, the screen unbinds
     * with continue-in-background cleared and finishes without drawing.
     */
    private boolean mFinishWhenConnected;

    private VoiceNoteLocalSortable mVoiceNoteLocalSortable;
    /**
     * Name shown in the caption. setupView fills it from the note only while it is empty, and
     * onChangeName replaces it.
     */
    private String mNoteName;

    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast requires the service's onBind to return a RecordVoiceBinder; any other
            // binder throws ClassCastException here.
            VoiceNoteService.RecordVoiceBinder binder = (VoiceNoteService.RecordVoiceBinder) service;
            mService = binder.getService();
            mBound = true;
            if ( mFinishWhenConnected ) {
                disconnectService(true);
                finish();
            } else {
                initService();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mBound = false;
        }
    };

    /**
     * Builds the five toolbar buttons, shows the "press play" hint and hides the seek bar, which
     * stays hidden until a Playing or Paused state shows it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        drawLayout(R.layout.play_voicenote_view);

        Caption caption = (Caption) findViewById(R.id.caption);
        caption.setTitle(R.string.record);

        if (mToolbar != null) {
            mToolbar.addButton(BUTTON_BACK, R.drawable.btn_back_pressed);
            mToolbar.addButton(BUTTON_PAUSE, R.drawable.tb_btn_pause, false);
            mToolbar.addButton(BUTTON_PLAY, R.drawable.tb_btn_play);
            mToolbar.addButton(BUTTON_DELETE, R.drawable.btn_delete_pressed);
            mToolbar.addButton(BUTTON_SAVE, R.drawable.btn_edit_pressed);
        }

        mDurationField = (TextView) findViewById(R.id.duration_text);
        mInfoField = (TextView) findViewById(R.id.info_text);
        mInfoField.setText(R.string.press_play);

        mSeekBar = (SeekBar) findViewById(R.id.progressbar_Horizontal);

        mSeekBar.setOnSeekBarChangeListener(this);
        mSeekBar.setVisibility(View.INVISIBLE);
        mProgressHandler = new Handler();

    }

    /**
     * Runs each time the screen becomes visible, so the binding that onStop released is made
     * again. The service is started before binding, so it is a started service and can outlive
     * this binding; BIND_AUTO_CREATE alone would tie its life to the binding.
     */
    @Override
    protected void onStart() {
        super.onStart();
        fetchIncludedInfo();
        // fetchIncludedInfo has already shown a message and called finish when no note was found.
        if (mVoiceNoteLocalSortable == null) {
            return;
        }
        String soundFileAbsolutePath = mVoiceNoteLocalSortable.getAbsoluteSoundPath();
        //start the voicenote service (if it isn't alread started)
        if (!isServiceRunning()) {
            Intent svc = new Intent(this, VoiceNoteService.class);
            svc.putExtra("voice_note_filename", soundFileAbsolutePath);
            svc.putExtra("voice_note_mode", VoiceNoteService.VoiceMode.OnlyPlaying.ordinal());
            // A service that is already running keeps its own position, so the requested start
            // position only applies to a fresh start.
            if (getIntent().hasExtra(PLAY_VOICE_NOTE_PROGRESS)) {
                svc.putExtra("voice_note_progress", getIntent().getIntExtra(PLAY_VOICE_NOTE_PROGRESS, 0));
            }
            startService(svc);
        }

        // bind to the service 
        Intent intent = new Intent(this, VoiceNoteService.class);
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        mBindRequested = true;
    }

    /**
     * Until initService unlocks it, the toolbar stays locked, because every button except Back
     * calls into mService.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!mBound || mService == null) {
            mToolbar.lockToolbar();
        }
    }

    /**
     * Polling stops first, since it reads mService, which disconnectService clears. When idle,
     * continue-in-background is cleared; otherwise it stays set, so playback goes on after the
     * screen is hidden.
     */
    @Override
    protected void onStop() {
        super.onStop();
        mProgressHandler.removeCallbacksAndMessages(null);

        if (mBound) {
            if (mService.getState() == VoiceNoteService.VoiceState.Idle) {
                disconnectService(true);
            } else {
                disconnectService(false);
            }
        } else if (mBindRequested) {
            // Not connected yet, or disconnected unexpectedly: the binding must still be released.
            unbindService(mConnection);
            mBindRequested = false;
        }
    }

    /**
     * Routes the hardware back key through the same path as the toolbar Back button and consumes
     * the event.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onUserPressedBack();
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * Each request code has its own independent if block. Renaming chains steps: a valid name is
     * saved, then the image picker opens, and its IMAGE_RESULT updates the icon. A rejected name
     * opens an OK message, and its RESULT_FAULTY_NAME reopens name input, looping until the name
     * is valid or the user cancels.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if ((requestCode == RESULT_REMOVE_VOICENOTE) && (resultCode == RESULT_OK)) {
            onDelete(true);
        }
        if ((requestCode == NAME_RESULT) && (resultCode == RESULT_OK)) {
            String rename = intent.getStringExtra("handiTextInputResult");
            // Checks run in order: empty, then too long, then reserved characters. Only the first
            // failure is reported.
            if (StringsUtil.isNullOrEmpty(rename)) {
                faultyNameMessage(R.string.nonameerror);
            } else if (rename.length() > VoiceNotesUtil.FILE_NAME_MAX_LENGTH) {
                faultyNameMessage(R.string.to_long_filename);
            } else if (!hasValidCharacters(rename)) {
                faultyNameMessage(R.string.filename_not_allowed);
            } else {
                onChangeName(rename);
                startImageInput();
            }
        }
        if ((requestCode == IMAGE_RESULT) && (resultCode == RESULT_OK)) {
            onChangeImage(intent.getStringExtra("handiImagePathResult"));
        }
        if ((requestCode == RESULT_CHANGE_IMAGE) && (resultCode == RESULT_OK)) {
            onChangeImage(intent.getStringExtra("handiImagePathResult"));
        }
        if ((requestCode == RESULT_FAULTY_NAME) && (resultCode == RESULT_OK)) {
            startNameInput();
        }
    }

    @Override
    public void onToolbarClick(Toolbar toolBar, int id) {
        switch (id) {
            case BUTTON_BACK:
                onUserPressedBack();
                break;
            case BUTTON_SAVE:
                // Any state other than Idle, including null, takes the home-screen branch.
                boolean idle = mLastState == VoiceNoteService.VoiceState.Idle;
                if (idle) {
                    startNameInput();
                } else {
                    // Launching the home screen hides this screen, so onStop runs with a non-idle
                    // state and keeps the service playing in the background.
                    Intent startMain = new Intent(Intent.ACTION_MAIN);
                    startMain.addCategory(Intent.CATEGORY_HOME);
                    startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(startMain);
                }
                break;
            case BUTTON_DELETE:
                onDelete(false);
                break;
            case BUTTON_PAUSE:
                onPauseClick();
                break;
            case BUTTON_PLAY:
                onPlayClick();
                break;
        }

    }

    /**
     * Shows an OK-only message. Its request code sends the user back into name input once they
     * confirm.
     */
    private void faultyNameMessage(int message) {
        Intent intent = new Intent(this, MessageView.class);
        intent.putExtra("messageViewData", new MessageView.MessageViewData(message, null, MessageView.TOOLBAR_OK));
        startActivityForResult(intent, RESULT_FAULTY_NAME);
    }

    /**
     * Gets the ActivityManager and passes it to VoiceNoteService's static check.
     */
    private boolean isServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        return VoiceNoteService.isServiceRunning(manager);
    }

    /**
     * A data item id takes precedence over a serialized item. A missing or deleted note shows the
     * out-of-sync message and finishes the screen.
     */
    private void fetchIncludedInfo() {
        Intent intent = getIntent();
        if (intent.hasExtra("selected_data_item_id")) {
            String dataItemId = intent.getStringExtra("selected_data_item_id");
            mVoiceNoteLocalSortable = (VoiceNoteLocalSortable) VoiceNoteDao.get(dataItemId);
        } else if (intent.hasExtra(VOICE_NOTE_DATA_ITEM)) {
            mVoiceNoteLocalSortable = (VoiceNoteLocalSortable) intent.getSerializableExtra(VOICE_NOTE_DATA_ITEM);
        }
        if (mVoiceNoteLocalSortable == null || mVoiceNoteLocalSortable.isDeleted()) {
            LocalSortableItemGuiUtil.displayOutOfSyncMessage(this);
            finish();
        }
    }

    /**
     * Clears continue-in-background through disconnectService(true), so playback is not kept
     * alive. The toolbar is locked so no click can reach the cleared mService while the screen
     * finishes.
     */
    private void onUserPressedBack() {
        setResult(RESULT_CANCELED);
        mProgressHandler.removeCallbacksAndMessages(null);
        if (mBound) {
            disconnectService(true);
        }
        mToolbar.lockToolbar();
        finish();
    }

    /**
     * Reads the live position from the service. This needs mService to be set, which is why onStop
     * and back remove the polling callbacks before disconnecting.
     */
    private void updateProgress() {
        updateProgress(mService.getPlayingProgress());
    }

    /**
     * Also called directly with a seek position from the user, so the label jumps at once instead
     * of waiting for the next poll.
     */
    private void updateProgress(int progress) {
        mProgress = progress;

        mSeekBar.setProgress(mProgress);
        mDurationField.setText(TimeUtil.parseTimeToMinutesAndSeconds(mProgress, true, false));

        // Each run posts the next one, so the seek bar and time label refresh every
        // PROGRESS_UPDATE_TIME ms until the handler's callbacks are removed. That happens in
        // onStop, on back, and when entering the idle or paused UI.
        mProgressHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                updateProgress();
            }
        }, VoiceNotesUtil.PROGRESS_UPDATE_TIME);
    }

    /**
     * The caption title is the note name followed by the formatted duration in parentheses. The
     * icon falls back to the voice_note drawable when the note has no icon path.
     */
    private void setupView() {

        if (StringsUtil.isNullOrEmpty(mNoteName)) {
            mNoteName = mVoiceNoteLocalSortable.getName();
        }
        mDuration = VoiceNotesUtil.determineLength(mVoiceNoteLocalSortable.getAbsoluteSoundPath());
        mSeekBar.setMax(mDuration);
        Caption caption = (Caption) findViewById(R.id.caption);
        caption.setTitle(mNoteName + " (" + TimeUtil.parseTimeToMinutesAndSeconds(mDuration, true, false) + ")");
        
        String iconPath = mVoiceNoteLocalSortable.getAbsoluteIconPath();
        if ( !TextUtils.isEmpty(iconPath)) {
            caption.setIcon(iconPath);
        } else {
            caption.setIcon(R.drawable.voice_note);
        }
    }

    /**
     * Sets mNoteName before setupView, which keeps the new name instead of reloading it only when
     * it is empty.
     */
    private void onChangeName(String name) {
        mVoiceNoteLocalSortable.setName(name);
        mNoteName = name;
        save();
        setupView();
    }

    /**
     * Persists the picked path and redraws the caption so the new icon appears at once.
     */
    private void onChangeImage(String path) {
        mVoiceNoteLocalSortable.setAbsoluteIconPath(path);
        save();
        setupView();
    }

    /**
     * The pause button toggles: Playing pauses, and any other state calls resumePlaying.
     */
    private void onPauseClick() {
        if (mService.getState() != VoiceNoteService.VoiceState.Playing) {
            mService.resumePlaying();
        } else {
            mService.pausePlaying();
        }
    }

    /**
     * Runs in two phases. With false, it pauses playback and asks a yes/no question. A "yes"
     * returns RESULT_REMOVE_VOICENOTE with RESULT_OK, which calls it again with true. That deletes
     * the sound file, marks the note deleted, persists it, and returns its id to the caller.
     */
    private void onDelete(boolean deleted) {
        if (deleted) {
            Intent intent = new Intent();
            // The id goes back under the same extra key this screen reads its input from.
            intent.putExtra("selected_data_item_id", mVoiceNoteLocalSortable.getId());
            File file = new File(mVoiceNoteLocalSortable.getAbsoluteSoundPath());
            if (file.exists()) {
                file.delete();
            }
            setResult(RESULT_DELETE);
            // Covers a connection that has not arrived yet: onServiceConnected will then unbind
            // and finish instead of initializing.
            mFinishWhenConnected = true;
            mVoiceNoteLocalSortable.setDeleted(true);
            setResult(RESULT_OK, intent);
            finish();
            save();
            return;
        }
        // Pausing keeps audio from playing behind the confirmation dialog.
        if (mService.getState() == VoiceNoteService.VoiceState.Playing) {
            mService.pausePlaying();
        }
        Intent intent = new Intent(this, MessageView.class);
        MessageView.MessageViewData messageData = new MessageView.MessageViewData(R.string.remove_voicenote, null, MessageView.TOOLBAR_YES_NO);
        intent.putExtra("messageViewData", messageData);
        startActivityForResult(intent, RESULT_REMOVE_VOICENOTE);
    }

    /**
     * Play doubles as Stop: from Playing or PlayingPaused it stops, and from any other state it
     * starts the note.
     */
    private void onPlayClick() {
        VoiceNoteService.VoiceState state = mService.getState();
        onPlay((state != VoiceNoteService.VoiceState.Playing) && (state != VoiceNoteService.VoiceState.PlayingPaused));
    }

    private void onPlay(boolean start) {
        if (start) {
            mService.playNote();
        } else {
            mService.stopPlaying();
        }
    }

    private void save() {
        VoiceNoteDao.save(mVoiceNoteLocalSortable);
    }

    /**
     * Opens text input with the current name pre-filled and pre-selected, so typing replaces it. A
     * null name becomes an empty field.
     */
    private void startNameInput() {
        // start voice naming with the last entered name
        String oldName = mVoiceNoteLocalSortable.getName();
        Intent intent = new Intent(this, TextInputView.class);
        intent.putExtra("se.melravel.shared.views.pickers.TextInputView.CAPTION_TITLE", getResources().getString(R.string.voice_naming));
        intent.putExtra("handiInputType", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        intent.putExtra("handiTextInputPreFilledText", (oldName == null ? "" : oldName));
        intent.putExtra("se.melravel.shared.views.pickers.TextInputView.PRE_SELECTED_TEXT", true);
        startActivityForResult(intent, NAME_RESULT);
    }

    /**
     * Passes the current icon path to the picker only when there is one.
     */
    private void startImageInput() {
        // start image picker with the current icon preselected
        String oldImagePath = mVoiceNoteLocalSortable.getAbsoluteIconPath();
        Intent intent = new Intent(this, ImagePickerView.class);
        if (!StringsUtil.isNullOrEmpty(oldImagePath)) {
            intent.putExtra("handiPreSelectedImage", oldImagePath);
        }
        startActivityForResult(intent, IMAGE_RESULT);
    }

    /**
     * Substring test against every reserved character. For example, "a/b" fails on "/", while "ab"
     * passes. An empty name passes here, but onActivityResult rejects it earlier.
     */
    private static boolean hasValidCharacters(String name) {
        for (String c : RESERVED_CHARS) {
            if (name.contains(c)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Idle adds the save button again with its edit icon. Playing and PlayingPaused switch Play to
     * a stop icon and Save to an OK icon. Pause shows a pause icon while playing and a play icon
     * while paused. Other states leave the toolbar as it is.
     */
    private void updateToolbar(VoiceNoteService.VoiceState state) {
        switch (state) {
            case Idle:
                mToolbar.changeIcon(BUTTON_PLAY, R.drawable.tb_btn_play);
                mToolbar.setButtonVisibility(BUTTON_PAUSE, false);
                mToolbar.addButton(BUTTON_SAVE, R.drawable.btn_edit_pressed);
                break;
            case Playing:
                mToolbar.changeIcon(BUTTON_PAUSE, R.drawable.tb_btn_pause);
                mToolbar.changeIcon(BUTTON_PLAY, R.drawable.tb_btn_stop);
                mToolbar.setButtonVisibility(BUTTON_PAUSE, true);
                mToolbar.changeIcon(BUTTON_SAVE, R.drawable.btn_ok_pressed);
                break;
            case PlayingPaused:
                mToolbar.changeIcon(BUTTON_PAUSE, R.drawable.tb_btn_play);
                mToolbar.changeIcon(BUTTON_PLAY, R.drawable.tb_btn_stop);
                mToolbar.setButtonVisibility(BUTTON_PAUSE, true);
                mToolbar.changeIcon(BUTTON_SAVE, R.drawable.btn_ok_pressed);
                break;
            default:
                break;
        }
    }

    /**
     * Records the state before updating the UI, so the save button sees the newest state.
     * Recording is not expected on this screen and goes to Logg.logAndCrasch.
     */
    private void handleState(VoiceNoteService.VoiceState state) {
        mLastState = state;
        updateToolbar(state);
        switch (mLastState) {
            case Idle:
                setUiIdle();
                break;
            case Playing:
                setUiPlaying();
                break;
            case PlayingPaused:
                setUiPaused();
                break;
            case Recording:
                Logg.logAndCrasch("PlayVoiceNoteView: Invalid state: Recording in PlayVoiceNoteView");
                break;
            default:
                break;
        }
    }

    /**
     * The duration is recomputed so the seek bar maximum matches the file. Polling starts through
     * runOnUiThread, which runs at once on the main thread and otherwise posts to it.
     */
    private void setUiPlaying() {
        mDuration = VoiceNotesUtil.determineLength(mVoiceNoteLocalSortable.getAbsoluteSoundPath());
        mSeekBar.setMax(mDuration);
        mSeekBar.setVisibility(View.VISIBLE);
        mInfoField.setText(R.string.voice_note_playing);
        ((ImageView) findViewById(R.id.arrow_down)).setVisibility(View.INVISIBLE);

        mToolbar.changeIcon(BUTTON_PLAY, R.drawable.tb_btn_stop);
        mInfoField.setText(R.string.voice_note_playing);
        mToolbar.changeIcon(BUTTON_PAUSE, R.drawable.tb_btn_pause);
        mToolbar.changeIcon(BUTTON_PAUSE, R.drawable.tb_btn_pause);
        mToolbar.setButtonVisibility(BUTTON_PAUSE, true);

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                updateProgress();
            }
        });
    }

    /**
     * Stops polling and resets the position to 0. The label shows the full duration instead of a
     * position.
     */
    private void setUiIdle() {
        mProgressHandler.removeCallbacksAndMessages(null);
        mProgress = 0;
        mSeekBar.setProgress(mProgress);

        mSeekBar.setVisibility(View.INVISIBLE);
        mToolbar.changeIcon(BUTTON_PLAY, R.drawable.tb_btn_play);
        mDurationField.setText(TimeUtil.parseTimeToMinutesAndSeconds(mDuration, true, false));
        mInfoField.setText(R.string.press_play);
        mToolbar.setButtonVisibility(BUTTON_PAUSE, false);
    }

    /**
     * Takes one snapshot of the service position and stops polling, so the bar and label freeze
     * where playback paused.
     */
    private void setUiPaused() {
        mProgress = mService.getPlayingProgress();
        mDurationField.setText(TimeUtil.parseTimeToMinutesAndSeconds(mProgress, true, false));
        mSeekBar.setProgress(mProgress);
        mSeekBar.setVisibility(View.VISIBLE);
        mProgressHandler.removeCallbacksAndMessages(null);
        ((ImageView) findViewById(R.id.arrow_down)).setVisibility(View.INVISIBLE);
        mToolbar.changeIcon(BUTTON_PAUSE, R.drawable.tb_btn_play);
        mInfoField.setText(R.string.voice_note_paused);
    }

    /**
     * Sets continue-in-background so playback can outlive the screen. A note without a sound path
     * disconnects and finishes. Otherwise the UI is synced with the service's current state, which
     * may already be Playing when the screen returns.
     */
    private void initService() {
        mToolbar.unlockToolbar();
        mService.setContinueInBackground(true);
        mService.setListener(this);
        if (TextUtils.isEmpty(mVoiceNoteLocalSortable.getAbsoluteSoundPath())) {
            Logg.d("PlayVoiceNoteView: VoiceNoteService was unable to start playback since no soundfile path was found");
            disconnectService(true);
            finish();
        } else {
            setupView();
            handleState(mService.getState());
        }
    }

    /**
     * Clears the listener before unbinding so no further state callbacks reach this screen.
     * Resetting both flags stops onStop from unbinding a second time.
     */
    private void disconnectService(boolean finish) {
        if (finish) {
            mService.setContinueInBackground(false);
        }
        mService.setListener(null);
        mService = null;
        unbindService(mConnection);
        mBound = false;
        mBindRequested = false;
    }

    /**
     * End of playback is handled as a press of Play/Stop.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        onToolbarClick(mToolbar, BUTTON_PLAY);

    }

    @Override
    public void onStateChanged(VoiceNoteService.VoiceState state) {
        handleState(state);
    }

    @Override
    public void onRecordingFinished() {
        Logg.logAndCrasch("PlayVOiceNoteView: This view shouldn't be able to record a voice, but the service has just finished recording");
    }

    /**
     * Only drags by the user reach the service. The setProgress calls from updateProgress report
     * fromUser as false, so they do not loop back into a seek.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (mBound && fromUser) {
            // Skipping to the progress set by the user
            mService.setProgress(progress);
            updateProgress(progress);
        }

    }

    /**
     * Locks the toolbar while the thumb is dragged, and pauses the note if it is playing so the
     * seek lands on a still position.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        //if service is playing, pause it so that user can skip to a new position
        
        mToolbar.lockToolbar();
        if (mBound && mService.getState() == VoiceNoteService.VoiceState.Playing) {
            mService.pausePlaying();
        }
    }

    /**
     * Calls resumePlaying whenever the screen is bound, whether or not playback was running when
     * the drag began.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mToolbar.unlockToolbar();
        if (mBound) {
            mService.resumePlaying();
        }

    }
}
