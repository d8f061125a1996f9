/*
 * Records a new voice note, then runs optional naming and icon steps before saving a
 * VoiceNoteLocalSortable through VoiceNoteDao. Preferences read in onCreate preset mHasChosenName
 * and mHasChosenIcon, which turns off steps the settings do not require, and supply the default
 * name. onNext works as a step machine. While recording, it sends the user to the home screen and
 * leaves recording running. Otherwise it opens the first unfinished step, and it completes once
 * both flags are true. Each child activity answers in onActivityResult, which validates the input
 * and calls onNext again, so the steps repeat until they pass.
 */
package com.melravel.handicalendar.sortable.voicenote;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.shared.util.HandiPreferences;
import com.melravel.handicalendar.shared.util.HandiUtil;
import com.melravel.handicalendar.shared.util.StringsUtil;
import com.melravel.handicalendar.shared.views.MessageView;
import com.melravel.handicalendar.shared.views.pickers.TextInputView;
import com.melravel.handicalendar.sortable.imagepicker.ImagePickerView;
import com.melravel.handicalendar.sortable.voicenote.VoiceNoteService.VoiceState;
import com.melravel.handicalendar.sortable.voicenote.dataitem.VoiceNoteDao;
import com.melravel.handicalendar.sortable.voicenote.dataitem.VoiceNoteLocalSortable;
import com.melravel.handicalendar.sortable.voicenote.util.VoiceNotesUtil;

import java.io.File;

/**
 * Records a new voice note, asks for its name and icon when the settings require it, and saves it.
 */
public class NewVoiceNoteView extends AbsNewVoice {

	public static final String VOICE_NOTE_FILE = "voiceNoteFile";
	
	/**
	 * Request codes for the child activities; RESULT_FAULTY_NAME is used as a request code for the
	 * error dialog.
	 */
	private static final int CONFIRM_CANCEL_CODE = 98;
	private static final int CONFIRM_CANCEL_RECORDING_CODE = 99;
	private static final int NAME_RESULT = 100;
	private static final int IMAGE_RESULT = 101;
	private static final int RESULT_FAULTY_NAME = 102;

	private VoiceNoteLocalSortable mVoiceNote;
	/**
	 * Pre-filled into the name input and saved as the note's name; replaced by whatever the user
	 * typed, even rejected text, so a retry shows the rejected text.
	 */
	private String mNameSuggestion;
	private boolean mHasChosenName;
	private boolean mHasChosenIcon;
	private boolean mSuccessfull;
	private HandiPreferences mHandiPreferences;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandiPreferences = new HandiPreferences(this);
		final File folder = new File(VoiceNotesUtil.getVoiceNotesFolderPath());
		if (!folder.exists()) {
			folder.mkdirs();
		}
		
		getSettings();
		initateVoiceNote();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == NAME_RESULT) {
			if (resultCode == RESULT_OK) {
		    	String result = data.getStringExtra("handiTextInputResult");
		    	mNameSuggestion = result;
		    	if(!StringsUtil.isNullOrEmpty(result)){
            		// The extension counts toward the limit: for example, a 30-character name with
            		// a 4-character format string is checked as 34.
            		if(result.length() + HandiUtil.getVoicesAudioFormat().length() > VoiceNotesUtil.FILE_NAME_MAX_LENGTH){
            			// The error dialog's result goes to the RESULT_FAULTY_NAME branch, whose
            			// onNext reopens the name input because mHasChosenName is still false.
            			faultyNameMessage(R.string.to_long_filename);
            		}
            		else if(!hasValidCharacters(mNameSuggestion)){
            			faultyNameMessage(R.string.filename_not_allowed);
            		}
            		else{
            			mHasChosenName = true;
                		onNext();
            		}
 
		    	}else{
		    		faultyNameMessage(R.string.nonameerror);
		    	}
		    }
		}
		if (requestCode == IMAGE_RESULT) {
			if (resultCode == RESULT_OK) {
				final String absoluteIconPath = data.getStringExtra("handiImagePathResult");
				mVoiceNote.setAbsoluteIconPath(absoluteIconPath);
    			mHasChosenIcon = true;
        		onNext();
		    } else {
		    	// A cancelled picker falls back to naming if no name is chosen yet; otherwise the
		    	// user stays on the recording screen.
		    	if (!mHasChosenName) {
		    		setupName();
		    	}
		    }
		}
		if (requestCode == CONFIRM_CANCEL_CODE) {
			if (resultCode == RESULT_OK) {
				onNext();
			} else {
				onFinish();
			}
		}
		if (requestCode == CONFIRM_CANCEL_RECORDING_CODE) {
			if (resultCode == RESULT_OK) {
				// Yes cancels the recording once the service is connected; No leaves it running.
				setCancelRecordingWhenConnected();
			}
		}
		// Runs for any result code, so dismissing the error dialog always returns to the step
		// machine.
		if (requestCode == RESULT_FAULTY_NAME){
			onNext();
		}
	}
	
	private static boolean hasValidCharacters(final String name) {
		// Each string is checked with contains, so one occurrence anywhere rejects the name.
		final String[] reserved = { "|", "\\", "?", "*", "<", "\"", ":", ">", "/" };
		for (String s : reserved) {
			if (name.contains(s)) {
				return false;
			}
		}
		return true;
	}

	@Override
	protected void onNext() {
		final VoiceState currentState = getServiceState();
		// This branch applies only while recording; PlayingPaused is not stopped below, only
		// Playing.
		if (currentState == VoiceState.Recording) {
			// Keep recording in the background and go to the home screen
			final Intent i = new Intent(Intent.ACTION_MAIN);
			i.addCategory(Intent.CATEGORY_HOME);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		}
        else {
            if (currentState == VoiceState.Playing) {
                onPlay(false);
            }
            if (!mHasChosenName) {
                setupName();
            } else if (!mHasChosenIcon) {
                setupImage();
            } else {
                // Reached only when both the name and icon flags are true, whether set by the user
                // or preset from settings.
                mSuccessfull = true;
                onFinish();
            }
        }
	}
	
	@Override
	protected void onConfirmCancel() {
		// A running recording gets a cancel-recording question; otherwise the user is asked
		// whether to save.
		if(getServiceState() == VoiceState.Recording){
			final Intent intent = new Intent(this, MessageView.class);
	        intent.putExtra("messageViewData", new MessageView.MessageViewData(R.string.cancel_voice_recording, null, MessageView.TOOLBAR_YES_NO));
	        startActivityForResult(intent, CONFIRM_CANCEL_RECORDING_CODE);
		}else{
			final Intent intent = new Intent(this, MessageView.class);
	        intent.putExtra("messageViewData", new MessageView.MessageViewData(R.string.save_voice_note, null, MessageView.TOOLBAR_YES_NO));
	        startActivityForResult(intent, CONFIRM_CANCEL_CODE);
		}
		
	}
	
	@Override
	protected void onFinish() {
		if (mSuccessfull) {
			// The name is either validated input or the settings default when naming is switched
			// off.
			mVoiceNote.setAbsoluteSoundPath(mFileName);
			mVoiceNote.setName(mNameSuggestion);
			setResult(RESULT_OK);
			setFinishWhenConnected();
			VoiceNoteDao.save(mVoiceNote);
		} else {
			// The flag is set only on the in-memory note; this branch never saves it.
			mVoiceNote.setDeleted(true);
			VoiceNotesUtil.clearTempVoiceNotes();
			setResult(RESULT_CANCELED);
			setFinishWhenConnected();
		}
	}

	@Override
	protected void setFileName() {
		// Unlike the other voice views, the path comes from getNewAudioPath with the configured
		// audio format rather than a temporary path.
		mFileName = VoiceNotesUtil.getNewAudioPath(HandiUtil.getVoicesAudioFormat());
	}
	
	@Override
	protected int getDuration(final File file) {
		// Looks the file up by the voice notes folder and its name.
		return VoiceNotesUtil.determineLength(VoiceNotesUtil.getVoiceNotesFolderPath(), file.getName());
	}	
	
	private void faultyNameMessage(int text){
		final Intent intent = new Intent(this, MessageView.class);
        intent.putExtra("messageViewData", new MessageView.MessageViewData(text, null, MessageView.TOOLBAR_OK));
        startActivityForResult(intent, RESULT_FAULTY_NAME);
	}
	
	private void initateVoiceNote() {
		// Keeps an existing note, so repeated calls do not replace it.
		if (mVoiceNote == null) {
			mVoiceNote = new VoiceNoteLocalSortable();
		}
	}
	
	private void setupImage() {
		final Intent intent = new Intent(this, ImagePickerView.class);
		startActivityForResult(intent, IMAGE_RESULT);
	}
	
	private void setupName() {
		final Intent intent = new Intent(this, TextInputView.class);
		intent.putExtra("se.melravel.shared.views.pickers.TextInputView.CAPTION_TITLE", getResources().getString(R.string.voice_naming));
		intent.putExtra("handiInputType", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		intent.putExtra("handiTextInputPreFilledText", mNameSuggestion);
		intent.putExtra("se.melravel.shared.views.pickers.TextInputView.PRE_SELECTED_TEXT", true);
		startActivityForResult(intent, NAME_RESULT);
	}
	
	private void getSettings() {
		// Inverted: when a setting requires the step, its flag starts false and onNext will open
		// that step.
		mHasChosenIcon = !mHandiPreferences.getBoolean(R.string.setting_voicerecording_save_image, false);
		mHasChosenName = !mHandiPreferences.getBoolean(R.string.setting_voicerecording_save_name, false);
		mNameSuggestion = mHandiPreferences.getString(R.string.setting_voicerecording_default_name, getString(R.string.voice_settings_default_name));
		// The stored or built-in default name is passed through getNextAvailableName before it
		// becomes the suggestion.
		mNameSuggestion = VoiceNotesUtil.getNextAvailableName(mNameSuggestion);
	} 

    @Override
    protected boolean getContinueInBackground() {
        // True here, which suits onNext sending the user home while recording continues.
        return true;
    }

}
