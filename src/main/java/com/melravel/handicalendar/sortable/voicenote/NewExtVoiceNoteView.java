/*
 * Records or plays a voice note and, on success, moves the file to the destination path passed in
 * the starting intent. onCreate reads that destination and an optional existing recording, and
 * adopts the recording as the current file when it exists on disk. The cancel button and the save
 * dialog both lead to onNext or onFinish. onNext stops playback or recording and marks success.
 * onFinish then either renames the file and returns RESULT_OK, or clears temporary notes and
 * returns RESULT_CANCELED. In both cases it defers finishing through setFinishWhenConnected.
 */
package com.melravel.handicalendar.sortable.voicenote;

import android.content.Intent;
import android.os.Bundle;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.shared.util.StringsUtil;
import com.melravel.handicalendar.shared.views.MessageView;
import com.melravel.handicalendar.sortable.voicenote.VoiceNoteService.VoiceState;
import com.melravel.handicalendar.sortable.voicenote.util.VoiceNotesUtil;

import java.io.File;

/**
 * Records a voice note for another caller and saves it to the path given in the starting intent.
 */
public class NewExtVoiceNoteView extends AbsNewVoice {

	private static final int CONFIRM_CANCEL_CODE = 100;
	/**
	 * Destination path from the intent; it stays null when the extra is missing or empty.
	 */
	private String mSaveAudioAs;
    private String mExistingAudio;
	private boolean mSuccessfull;

    /**
     * Set only when an existing recording was loaded, so onConfirmCancel can tell whether
     * mFileName has since been replaced by a new recording.
     */
    private String mOriginalFileName;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final File folder = new File(VoiceNotesUtil.getVoiceNotesFolderPath());
		if (!(folder.exists() && folder.isDirectory())) {
			folder.mkdirs();
		}
		
		final Intent intent = getIntent();
        if (intent != null) {
            final String path = intent.getStringExtra("voicenoteIntentSavePathKey");
            if(!StringsUtil.isNullOrEmpty(path)){
            	mSaveAudioAs = path;
            }
            
            String existingAudioString = intent.getStringExtra("voicenoteIntentExistingFileKey");
            if(!StringsUtil.isNullOrEmpty(existingAudioString)){
                mExistingAudio = existingAudioString;

                File file = new File(mExistingAudio);
                // An existing path that is not on disk is ignored, leaving mOriginalFileName null.
                if(file.exists()) {
                    mFileName = mExistingAudio;
                    mOriginalFileName = mFileName;
                    setDurationAndProgressValues();
                }
            }
		}
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Answer from the save dialog: Yes keeps the recording; any other result, including back,
        // discards it.
        if (requestCode == CONFIRM_CANCEL_CODE) {
            if (resultCode == RESULT_OK) {
                onNext();
            } else {
                onFinish();
            }
        }
    }
	
	@Override
	protected void onNext() {
		final VoiceState currentState = getServiceState();
        if (currentState == VoiceState.Playing || currentState == VoiceState.PlayingPaused) {
			onPlay(false);
		} else if (currentState == VoiceState.Recording) {
			onRecord(false);
		}
		// Must be set before onFinish, which picks the rename branch only when this flag is true.
		mSuccessfull = true;
		onFinish();
	}
	
	@Override
	protected void onFinish() {
		if (mSuccessfull) {
			final File oldFile = new File(mFileName);
			final File newName = new File(mSaveAudioAs);
			// renameTo reports failure by returning false, in which case the caller receives
			// RESULT_CANCELED and the recording stays at its temporary path.
			if (oldFile.renameTo(newName)) {
				setResult(RESULT_OK);
			} else {
				setResult(RESULT_CANCELED);
			}
			setFinishWhenConnected();
		} else {
			VoiceNotesUtil.clearTempVoiceNotes();
			setResult(RESULT_CANCELED);
			setFinishWhenConnected();
		}
	}

    @Override
    protected void setUiForIdle() {
        super.setUiForIdle();

        // When a supplied recording is still on disk, the idle screen shows the "recording exists"
        // text in place of the base text.
        if(mFileName != null && mExistingAudio != null){
            File existingFile = new File(mExistingAudio);
            if(existingFile.exists()){
                mInfoField.setText(R.string.album_audio_rec_exists_desc);
            }
        }
    }

	@Override
	protected void onConfirmCancel() {
		mProgressHandler.removeCallbacksAndMessages(null);
		// Reference comparison: a new recording replaces mFileName with a new path
		if(mOriginalFileName != mFileName){
			final Intent intent = new Intent(this, MessageView.class);
	        intent.putExtra("messageViewData", new MessageView.MessageViewData(R.string.save_voice_note, null, MessageView.TOOLBAR_YES_NO));
	        startActivityForResult(intent, CONFIRM_CANCEL_CODE);
		}else{
			onFinish();
		}
	}


	@Override
	protected int getDuration(final File file) {
		// Ignores the file argument and measures mFileName directly.
		return VoiceNotesUtil.determineLength(mFileName);
	}

	@Override
	protected void setFileName() {
		// Each recording goes to a fresh temporary path; only onFinish moves it to mSaveAudioAs.
		mFileName = VoiceNotesUtil.getNewTempAudioPath();
	}

    @Override
    protected boolean getContinueInBackground() {
        return false;
    }
}
