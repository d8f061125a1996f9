/*
 * Records a voice note for an info item and returns it as a VoiceNoteInfoData through
 * HandiInfoCreateData. onCreate picks one of three sources. A data item's audio is copied into a
 * new file in the voice info folder; an existing info item's stored path is converted to an
 * absolute path; otherwise a blank info object is used. When a file is known, its duration is
 * shown and extra toolbar buttons appear. onNext stores the path in relative or URI form and
 * finishes. onFinish always clears temporary notes and cancels.
 */
package com.melravel.handicalendar.sortable.voicenote;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.calendarbase.info.data.VoiceNoteInfoData;
import com.melravel.handicalendar.common.log.Logg;
import com.melravel.handicalendar.common.path.PathHandler;
import com.melravel.handicalendar.shared.info.HandiInfoCreateData;
import com.melravel.handicalendar.shared.util.HandiUtil;
import com.melravel.handicalendar.shared.views.MessageView;
import com.melravel.handicalendar.sortable.voicenote.util.VoiceNotesUtil;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.apache.commons.io.FileUtils;

/**
 * Records a voice note for an info item and returns it as the info data result.
 */
public class NewVoiceInfoView extends AbsNewVoice {

	public static final String INFO_ITEM = "voiceNoteInfoDataItem";
	public static final String DATA_ITEM_AUDIO_PATH = "voiceNoteDataItemAudioPath";
	private static final String FILE_NAME_BEGINNING = "voice_recording_";

	private static final int CONFIRM_CANCEL_CODE = 100;
	/**
	 * Set only by onRecordingFinished; it decides whether cancelling asks to save.
	 */
	private boolean mHasDoneNewRecording;
    private VoiceNoteInfoData mVoiceNoteInfoData;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		final File folder = new File(HandiUtil.getVoiceInfoPath());
		if (!folder.exists()) {
			folder.mkdirs();
		}
		
		final Intent intent = getIntent();

		// The data item extra takes priority when both extras are present.
		if (intent.hasExtra(DATA_ITEM_AUDIO_PATH)) {
			// A new unique path, so the info item gets its own copy instead of sharing the data
			// item's file.
			setFileName();
			mVoiceNoteInfoData = new VoiceNoteInfoData();
			final File audioFile = new File(mFileName);

			try {
				FileUtils.copyFile(new File(intent.getStringExtra(DATA_ITEM_AUDIO_PATH)), audioFile);
			} catch (IOException e) {
				// A failed copy is passed to Logg.logAndCrasch with the exception.
				Logg.logAndCrasch("NewVoiceInfoView: Failed to copy audio from data item to info item", e);
			}
		}

		else if (intent.hasExtra("infoExtraData")) {
			mVoiceNoteInfoData = (VoiceNoteInfoData) intent.getSerializableExtra("infoExtraData");

            String fileName = mVoiceNoteInfoData.getVoiceNote();
            // Stored info paths may be relative or URIs; playback and duration need the absolute
            // form.
            fileName = PathHandler.relativeOrUriToAbsolute(fileName);
			mFileName = fileName;
		}
        else {
            mVoiceNoteInfoData = new VoiceNoteInfoData();
        }

		if(mFileName != null){
			// Cleared while a loaded file is current; onRecordingFinished sets it again once a new
			// recording exists.
			mDeleteOldFile = false;
			setDurationAndProgressValues();
			// Toolbar buttons 2 and 4 are shown only when a file is already present at start.
			mToolbar.setButtonVisibility(2, true);
			mToolbar.setButtonVisibility(4, true);

			findViewById(R.id.arrow_down).setVisibility(View.INVISIBLE);
			findViewById(R.id.maxlength_text).setVisibility(View.VISIBLE);
		}	
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CONFIRM_CANCEL_CODE) {
            if (resultCode == RESULT_OK) {
                onNext();
            } else {
                onFinish();
            }
        }
    }
	
	@Override
	protected void setFileName() {
		// The path is the voice info folder, then "voice_recording_", a random UUID and the audio
		// format, so every call yields a distinct name.
		mFileName = HandiUtil.getVoiceInfoPath() + 
				FILE_NAME_BEGINNING 
				+ UUID.randomUUID().toString()
				+ HandiUtil.getVoicesAudioFormat();
	}
	
	@Override
	public void onRecordingFinished() {
		mDeleteOldFile = true;
		mHasDoneNewRecording = true;
	}

	@Override
	protected void onNext() {

        // Reverses the conversion done in onCreate, so the stored value is relative or a URI
        // again.
        mVoiceNoteInfoData.setVoiceNote(PathHandler.absoluteToRelativeOrUri(mFileName));
		HandiInfoCreateData.setInfoDataAsResult(this, mVoiceNoteInfoData);
		finish();
	}
	
	@Override
	protected int getDuration(final File file) {
		// Looks the file up by the voice info folder and the file's name only.
		return VoiceNotesUtil.determineLength(HandiUtil.getVoiceInfoPath(), file.getName());
	}
	
	@Override
	protected void onConfirmCancel() {
		mProgressHandler.removeCallbacksAndMessages(null);
		// Without a new recording there is nothing to save, so cancelling finishes directly.
		if(mHasDoneNewRecording){
			final Intent intent = new Intent(this, MessageView.class);
	        intent.putExtra("messageViewData", new MessageView.MessageViewData(R.string.save_voice_note, null, MessageView.TOOLBAR_YES_NO));
	        startActivityForResult(intent, CONFIRM_CANCEL_CODE);
		}else{
			onFinish();
		}
	}
		
	@Override
	protected void onFinish() {
		// Always a cancel; a result is returned only through onNext.
		VoiceNotesUtil.clearTempVoiceNotes();
		setResult(RESULT_CANCELED);
		setFinishWhenConnected();
	}

	@Override
	protected boolean getContinueInBackground() {
		return false;
	}	
}
