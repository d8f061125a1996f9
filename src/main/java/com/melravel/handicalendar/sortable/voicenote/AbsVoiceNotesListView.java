/*
 * Base list screen for voice notes that, on start, sends the user to an active recording or
 * playback session when VoiceNoteService is running. If the service was restarted by the system,
 * an error activity is shown instead. If the screen was opened with an infoExtra while the service
 * runs, a message says it is running. Otherwise a short-lived binding reads the service's mode and
 * file and opens the record or play screen. With the play-in-list preference on, toolbar button
 * index 1 plays or stops the selected note's sound through a ToolbarMediaPlayer.
 */
package com.melravel.handicalendar.sortable.voicenote;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.shared.util.HandiPreferences;
import com.melravel.handicalendar.shared.views.MessageView;
import com.melravel.handicalendar.shared.views.MessageView.MessageViewData;
import com.melravel.handicalendar.sortable.localsortable.LocalSortable;
import com.melravel.handicalendar.sortable.localsortable.gui.LocalSortableItemList;
import com.melravel.handicalendar.sortable.voicenote.VoiceNoteService.RecordVoiceBinder;
import com.melravel.handicalendar.sortable.voicenote.VoiceNoteService.VoiceMode;
import com.melravel.handicalendar.sortable.voicenote.data.VoiceNotesAdapter;
import com.melravel.handicalendar.sortable.voicenote.dataitem.VoiceNoteDao;
import com.melravel.handicalendar.sortable.voicenote.dataitem.VoiceNoteLocalSortable;
import com.melravel.handicalendar.sortable.voicenote.util.ToolbarMediaPlayer;
import com.melravel.handicalendar.sortable.voicenote.util.ToolbarMediaPlayer.OnToolbarMediaEndListener;
import com.melravel.handicalendar.sortable.voicenote.util.VoiceNotesUtil;

import org.apache.commons.io.FilenameUtils;

public abstract class AbsVoiceNotesListView extends LocalSortableItemList implements OnToolbarMediaEndListener {
	protected VoiceNotesAdapter mAdapter;
	/**
	 * Cached play-in-list preference, refreshed on each resume.
	 */
	private boolean mPlayInList;
	private ToolbarMediaPlayer mToolbarMediaPlayer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mAdapter = setupAdapter();
		init(mAdapter, R.string.voice_notes, R.drawable.voice_notes, chooseMode());
		// Its end callback, onMediaEnd, resets the button icon to play.
		mToolbarMediaPlayer = new ToolbarMediaPlayer();
		mToolbarMediaPlayer.setOnToolbarMediaEndListener(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		if (VoiceNoteService.hasVoiceNoteServiceBeenRestartedBySystem(this)) {
			Intent intent = VoiceNoteService.createErrorMessageWhenServiceIsRestarted(this);
			if (intent != null) {
				startActivity(intent);
				// Returning skips binding, so no session screen opens over the error.
				return;
			}
		}
		// A running service with infoExtra gets only the message; without it, the service is bound
		// to decide which screen to open.
		if (this.getIntent().hasExtra("infoExtra") && isServiceRunning()) {
			showAlreadyRunningMessage();
		} else if (isServiceRunning()) {
			Intent intent = new Intent(this, VoiceNoteService.class);
			bindService(intent, mConnection, BIND_AUTO_CREATE);
		} else {
			// Service not running, make sure temp files are removed
			VoiceNotesUtil.clearTempVoiceNotes();
		}
	}

	@Override
	public void onResume() {
		// Read before super.onResume so the superclass's resume work sees the current value.
		mPlayInList = HandiPreferences.getBoolean(this, R.string.setting_voicerecording_play_in_list, false);
		super.onResume();
	}

	@Override
	public void onMediaEnd() {
		// Index 1 is the second toolbar button, the one buttonTwoClick handles.
		mToolbar.addButton(1, R.drawable.tb_btn_play);
	}

	protected VoiceNotesAdapter setupAdapter() {
		return new VoiceNotesAdapter(this);
	}

	@Override
	protected void buttonTwoClick() {
		// With play-in-list on and nothing playing, the selected note's sound starts and the icon
		// turns to stop. If something is playing, it stops and the icon returns to play. Otherwise
		// the superclass's action runs.
		if (mPlayInList && !mToolbarMediaPlayer.isPlaying() && mAdapter.hasSelectedItem()) {
			mToolbar.addButton(1, R.drawable.tb_btn_stop);
			VoiceNoteLocalSortable selectedVoiceNote = (VoiceNoteLocalSortable) mAdapter.getSelectedItem();
			mToolbarMediaPlayer.onPlay(selectedVoiceNote.getAbsoluteSoundPath());
		} else if (mPlayInList && mToolbarMediaPlayer.isPlaying()) {
			mToolbarMediaPlayer.stopPlaying();
			mToolbar.addButton(1, R.drawable.tb_btn_play);
		} else {
			super.buttonTwoClick();
		}
	}

	/**
	 * Makes Button 2 visible and changes it to the "play" icon if the selected item has a sound
	 */
	@Override
	protected void displayToolbarButton2() {
		// Uses the preference read fresh rather than mPlayInList.
		if (hasSelectedSoundPath()) {
			mToolbar.changeIcon(1, R.drawable.tb_btn_play);
			mToolbar.setButtonVisibility(1, true);
		} else {

			super.displayToolbarButton2();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops in-list playback when the screen pauses.
		mToolbarMediaPlayer.stopPlaying();
	}

	private boolean hasSelectedSoundPath() {
		boolean hasSelectedSoundPath = false;
		if (mAdapter.hasSelectedItem()
				&& HandiPreferences.getBoolean(this, R.string.setting_voicerecording_play_in_list, false)) {
			VoiceNoteLocalSortable selected = (VoiceNoteLocalSortable) mAdapter.getSelectedItem();
			if (selected != null && selected.getAbsoluteSoundPath() != null) {
				hasSelectedSoundPath = true;
			}
		}
		return hasSelectedSoundPath;
	}

	/**
	 * Binds only long enough to read the service's file name, then unbinds before choosing a
	 * screen; the restart check runs again at connect time.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			RecordVoiceBinder binder = (RecordVoiceBinder) service;
			// Only the base name is kept, to match against the notes' sound paths in
			// startListenView.
			String mFileName = FilenameUtils.getName(binder.getService().getFileName());
			unbindService(this);

			if (!VoiceNoteService.hasVoiceNoteServiceBeenRestartedBySystem(AbsVoiceNotesListView.this)) {
				if (VoiceNoteService.getMode() == VoiceMode.RecordingAndPlaying) {
					startRecordView();
				} else {
					startListenView(mFileName);
				}
			} else {
				Intent intent = VoiceNoteService.createErrorMessageWhenServiceIsRestarted(AbsVoiceNotesListView.this);
				if (intent != null) {
					startActivity(intent);
				} else {
					finish();
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// Ignore
		}

	};

	protected boolean chooseMode() {
		return false;
	}

	private void startListenView(String fileName) {
		Intent intent = new Intent(this, PlayVoiceNoteView.class);
		// The note the service plays, found by its sound file's name; the list's selection may be
		// another note or none.
		VoiceNoteLocalSortable playingNote = null;
		// Every note is scanned, so a later match replaces an earlier one; with no match the extra
		// is null.
		for (LocalSortable note : VoiceNoteDao.getAll()) {
			if (note instanceof VoiceNoteLocalSortable
					&& fileName.equals(FilenameUtils.getName(((VoiceNoteLocalSortable) note).getAbsoluteSoundPath()))) {
				playingNote = (VoiceNoteLocalSortable) note;
			}
		}
		intent.putExtra("voiceNoteDataItem", playingNote);
		// CLEAR_TOP removes screens above an existing instance of the target in the task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	private void startRecordView() {
		Intent intent = new Intent(this, NewVoiceNoteView.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	private boolean isServiceRunning() {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		return VoiceNoteService.isServiceRunning(manager);
	}

	private void showAlreadyRunningMessage() {
		Intent messageIntent = new Intent(this, MessageView.class);
		MessageViewData data = new MessageViewData(R.string.notes_service_is_running, R.drawable.voice_notes, MessageView.TOOLBAR_OK);
		messageIntent.putExtra("messageViewData", data);
		startActivity(messageIntent);
	}
}
