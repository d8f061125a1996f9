/*
 * Shows a settings screen for voice recordings: onCreate loads each stored preference into two
 * checkboxes, a spinner, a play-in-list checkbox and the default-name button label. The default
 * name is edited in a separate text-input activity started for a result, and onActivityResult
 * updates the field and label. Nothing is persisted until the toolbar ok button, which writes
 * every value through one editor commit; cancel only finishes. The maximum recording time is
 * stored in milliseconds and converted to and from spinner positions by two paired switch methods.
 */
package com.melravel.handicalendar.settings.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.shared.util.HandiPreferences;
import com.melravel.handicalendar.shared.views.SettingsView;
import com.melravel.handicalendar.shared.views.pickers.TextInputView;
import com.melravel.handicalendar.shared.widgets.Caption;
import com.melravel.handicalendar.shared.widgets.Toolbar;

public class VoiceNotesSettingView extends SettingsView implements View.OnClickListener {
	/**
	 * Request code that lets onActivityResult recognise the reply from the text-input activity.
	 */
	private static final int VOICERECORDING_REQUEST = 101;

	protected ArrayAdapter<CharSequence> mAdapter;
	private Spinner mSpinner;
	private CheckBox mPlayInList;
	private CheckBox mSaveImage;
	private CheckBox mSaveName;
	private Button mDefaultName;
	private HandiPreferences mPrefs;
	/**
	 * Null until a name is loaded from preferences or returned by the picker; on ok it is written
	 * back only when non-null.
	 */
	private String mVoiceRecordingName;

	/**
	 * Suffix appended to the button label whenever a non-empty name is shown.
	 */
	private final String NAME_EXTENSION = " (X)";

	/**
	 * Values are milliseconds: 30000 = 30 * 1000, 300000 = 5 * 60 * 1000, 1800000 = 30 * 60 *
	 * 1000, 5400000 = 90 * 60 * 1000.
	 */
	public final static int MAX_RECORDING_TIME_30_S = 30000;
	public final static int MAX_RECORDING_TIME_5_MIN = 300000;
	public final static int MAX_RECORDING_TIME_30_MIN = 1800000;
	public final static int MAX_RECORDING_TIME_90_MIN = 5400000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		drawLayout(R.layout.voice_notes_settings_view);
		Caption caption = (Caption) findViewById(R.id.settingsCaption);
		if (caption != null) {
			caption.setTitle(R.string.voice_notes);
		}
		// The positions passed to addButton come back as the tag in onToolbarClick, so they must
		// match the cases there.
		if (mToolbar != null) {
			// position 0: cancel, position 4: ok
			mToolbar.addButton(0, R.drawable.btn_cancel_pressed);
			mToolbar.addButton(4, R.drawable.btn_ok_pressed);
		}
		mPrefs = new HandiPreferences(this);

		mSaveImage = (CheckBox) findViewById(R.id.save_image);
		// Each checkbox defaults to unchecked when its preference was never saved.
		mSaveImage.setChecked(mPrefs.getBoolean(R.string.setting_voicerecording_save_image, false));

		mSaveName = (CheckBox) findViewById(R.id.save_name);
		mSaveName.setOnClickListener(this);
		mSaveName.setChecked(mPrefs.getBoolean(R.string.setting_voicerecording_save_name, false));

		mDefaultName = (Button) findViewById(R.id.default_name);
		mDefaultName.setOnClickListener(this);
		// The null default lets ok skip writing the name if the user never stored or picked one.
		mVoiceRecordingName = HandiPreferences.getString(this,
				R.string.setting_voicerecording_default_name, null);
		// A missing or empty stored name leaves the label the layout already has.
		if (mVoiceRecordingName != null && mVoiceRecordingName.length() > 0) {
			mDefaultName.setText(mVoiceRecordingName + NAME_EXTENSION);
		}

		mAdapter = ArrayAdapter.createFromResource(this, R.array.max_recording_times,
				android.R.layout.simple_spinner_item);
		mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner = (Spinner) findViewById(R.id.spinner_max_recording_time);
		mSpinner.setAdapter(mAdapter);
		// Spinner position i is treated as the i-th duration constant, so reordering the array
		// resource changes which value is saved. Example: nothing stored gives 300000, which maps
		// to position 1.
		mSpinner.setSelection(getSpinnerPos(mPrefs.getInt(
				R.string.setting_voicerecording_max_recording_time,
				MAX_RECORDING_TIME_5_MIN)));

		mPlayInList = (CheckBox) findViewById(R.id.play_in_List);
		mPlayInList.setOnClickListener(this);
		mPlayInList.setChecked(mPrefs.getBoolean(R.string.setting_voicerecording_play_in_list,
				false));
	}

	@Override
	public void onToolbarClick(Toolbar toolbar, int tag) {
		switch (tag) {
		case 4: // ok
			// All values go through a single editor and one commit, so leaving by cancel or back
			// stores none of the edits.
			SharedPreferences.Editor editor = mPrefs.getEditor();
			editor.putBoolean(getResources().getString(R.string.setting_voicerecording_save_image),
					mSaveImage.isChecked());
			editor.putBoolean(getResources().getString(R.string.setting_voicerecording_save_name),
					mSaveName.isChecked());
			// An empty string returned by the picker is non-null and is stored as is.
			if (mVoiceRecordingName != null) {
				editor.putString(getString(R.string.setting_voicerecording_default_name),
						mVoiceRecordingName);
			}
			editor.putInt(getResources()
					.getString(R.string.setting_voicerecording_max_recording_time),
					getSelectedMaxRecordingTime());
			editor.putBoolean(
					getResources().getString(R.string.setting_voicerecording_play_in_list),
					mPlayInList.isChecked());
			// commit writes synchronously, so the values are stored before RESULT_OK is set and
			// the screen finishes.
			editor.commit();
			setResult(RESULT_OK);
			finish();
			break;
		case 0: // cancel
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// The two checkboxes that also use this listener pass through here without action; their
		// state is read only when ok is pressed.
		if (v.equals(mDefaultName)) {
			Intent intent = new Intent(this, TextInputView.class);
			intent.putExtra("se.melravel.shared.views.pickers.TextInputView.CAPTION_TITLE",
					getResources().getString(R.string.voice_settings_default_name_caption));
			// The picker is prefilled with the current name, or with the default-name string
			// resource when no name exists yet.
			CharSequence preFilledText = mVoiceRecordingName == null ? getResources().getText(
					R.string.voice_settings_default_name) : mVoiceRecordingName;
			intent.putExtra("handiTextInputPreFilledText", preFilledText);
			// The flags are combined with bitwise OR: plain text input with capitalised sentences.
			intent.putExtra("handiInputType", InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
			startActivityForResult(intent, VOICERECORDING_REQUEST);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker leaves both the name and the label unchanged.
		if (requestCode == VOICERECORDING_REQUEST && resultCode == RESULT_OK) {
			mVoiceRecordingName = data.getStringExtra("handiTextInputResult");
			// For an empty result the label shows the caption string, while the field keeps the
			// empty string that ok would save.
			if (mVoiceRecordingName == null || mVoiceRecordingName.isEmpty()) {
				mDefaultName.setText(getResources().getText(
						R.string.voice_settings_default_name_caption));
			} else {
				mDefaultName.setText(mVoiceRecordingName + NAME_EXTENSION);
			}
		}
	}

	private int getSelectedMaxRecordingTime() {
		// Reverse of getSpinnerPos; any other position, including the spinner's -1 for no
		// selection, falls back to 30 seconds.
		switch (mSpinner.getSelectedItemPosition()) {
		case 0:
			return MAX_RECORDING_TIME_30_S;
		case 1:
			return MAX_RECORDING_TIME_5_MIN;
		case 2:
			return MAX_RECORDING_TIME_30_MIN;
		case 3:
			return MAX_RECORDING_TIME_90_MIN;
		default:
			return MAX_RECORDING_TIME_30_S;
		}

	}

	/**
	 * Example: 1800000 returns 2; a value matching no constant returns 0, the 30-second entry.
	 */
	private int getSpinnerPos(int maxRecordingTime) {
		switch (maxRecordingTime) {
		case MAX_RECORDING_TIME_30_S:
			return 0;
		case MAX_RECORDING_TIME_5_MIN:
			return 1;
		case MAX_RECORDING_TIME_30_MIN:
			return 2;
		case MAX_RECORDING_TIME_90_MIN:
			return 3;
		default:
			return 0;
		}
	}

}
