/*
 * Activity that edits a phone number as a string on a phone keypad and returns it together with
 * the number it started from. onCreate sets up the toolbar, caption, prefilled number, empty-input
 * rule and optional latest number from the intent extras. Keypad keys, the plus and erase buttons
 * and touches all edit the EditText, and its TextWatcher and explicit calls keep the toolbar in
 * step through updateToolbar. Toolbar slot 2 has two jobs: on an empty field with a latest number
 * known it inserts that number, and otherwise it speaks the entered number. OK returns both
 * numbers and, when an EDIT_PHONENUMBER_INFO object is present, also stores the new number in it.
 */
package com.melravel.handicalendar.shared.views.pickers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.calendarbase.info.data.PhoneNumberInfoData;
import com.melravel.handicalendar.shared.info.HandiInfoCreateData;
import com.melravel.handicalendar.shared.util.HandiPreferences;
import com.melravel.handicalendar.shared.util.StringsUtil;
import com.melravel.handicalendar.shared.util.TextSpeaker;
import com.melravel.handicalendar.shared.util.TtsUtil;
import com.melravel.handicalendar.shared.views.RootView;
import com.melravel.handicalendar.shared.widgets.Caption;
import com.melravel.handicalendar.shared.widgets.Keyboard;
import com.melravel.handicalendar.shared.widgets.Keyboard.OnKeyboardClickListener;
import com.melravel.handicalendar.shared.widgets.Toolbar;

public class PhoneNumberInputView extends RootView implements OnKeyboardClickListener, OnTouchListener, TextWatcher {
	public static final String PHONENUMBER_INPUT_RESULT = "phonenumberInputResult";
	public static final String PHONENUMBER_OLD = "phonenumberOldResult";
	public static final String PHONENUMBER_LATEST = "phonenumberLatestNumber";
	public static final String NOT_EMPTY_TEXT = "handiPhoneNumberNoEmptyReturnString";
	public static final String PRE_FILLED_TEXT = "handiPhoneNumberInputPreFilledText";
	public static final String CAPTION_TITLE = "phonenumberInputCaptionTitle";
	public static final String CAPTION_ICON = "phonenumberInputCaptionIcon";
	public static final String EDIT_PHONENUMBER_INFO = "se.melravel.handicalendar.info.EDIT_PHONENUMBER_INFO";
	private EditText mInputText;
	/**
	 * Holds the prefilled text so OK can send back both the old and the new number.
	 */
	private String mOldNumber = "";
	private String mLatestNumber = "";
	private TextSpeaker mTextSpeaker;
	/**
	 * When true, OK does nothing while the field is empty.
	 */
	private boolean mNotEmptyText = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		drawLayout(R.layout.phone_number_input_view);

		mToolbar.addButton(0, R.drawable.btn_cancel_pressed);
		// Slots 1 (plus) and 3 (erase) are shown and hidden by updateToolbar.
		mToolbar.addButton(1, R.drawable.tb_btn_plus);
		mToolbar.addButton(3, R.drawable.tb_btn_erase_white);
		mToolbar.addButton(4, R.drawable.btn_ok_pressed);
		mToolbar.addButton(2, R.drawable.btn_tts_active);

		Keyboard keyboard = (Keyboard) findViewById(R.id.keyboard);
		keyboard.setOnKeyboardClickListener(this);
		keyboard.setKeyboardKeyLayout(R.array.keyboard_phone_numbers, 3);


		Caption caption = (Caption) findViewById(R.id.caption); 
		caption.setTitle(getIntent().getStringExtra(CAPTION_TITLE));
		int icon = getIntent().getIntExtra(CAPTION_ICON, R.drawable.img_no_image);
		if(icon != R.drawable.img_no_image) {
			caption.setIcon(icon);
		}

		mInputText = (EditText) findViewById(R.id.phonenumber_input);
		// The watcher is registered before the prefill below, so setText and later appends also
		// run updateToolbar through afterTextChanged.
		mInputText.addTextChangedListener(this);

		String preFilledText = getIntent().getStringExtra(PRE_FILLED_TEXT);
		mNotEmptyText = getIntent().getBooleanExtra(NOT_EMPTY_TEXT, false);
		if (preFilledText != null) {
			mInputText.setText(preFilledText);
			mInputText.setSelection(preFilledText.length());
			mOldNumber = preFilledText;
		}

		String latest = getIntent().getStringExtra(PHONENUMBER_LATEST);
		if (latest != null) {
			// Slot 2 starts with the latest-number icon, and updateToolbar later switches it to
			// the TTS icon once text exists.
			mToolbar.addButton(2, R.drawable.tb_btn_latest_nbr);
			mLatestNumber = latest;
		}
		mTextSpeaker = TextSpeaker.getInstance();
	}

	/** Life cycle metods **/

	@Override
	protected void onStart() {
		super.onStart();
		forceHidingKeyboard();
		updateToolbar();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		stopTextSpeaker();		
	}


	/** Metods from implemented classes **/

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The touch moves the caret, and the toolbar is refreshed because the plus button depends
		// on the caret being at 0.
		mInputText.onTouchEvent(event);
		updateToolbar();

		return true;
	}

	@Override
	public void afterTextChanged(Editable s) {
		updateToolbar();
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	private void updateToolbar() {
		// A non-empty field gives slot 2 the TTS icon and passes along showSpeakButton's answer.
		// An empty field shows the latest-number button if one is known and hides slot 2
		// otherwise.
		if (!StringsUtil.isNullOrEmpty(mInputText.getText().toString())) {
			mToolbar.addButton(2, R.drawable.btn_tts_active, showSpeakButton());
		}
		else {
			if (StringsUtil.isNullOrEmpty(mLatestNumber)) {
				mToolbar.setButtonVisibility(2, false);
			}
			else {
				mToolbar.addButton(2, R.drawable.tb_btn_latest_nbr);
				mToolbar.setButtonVisibility(2, true);			
			}
		}
		// Erase is shown only when there is text. Plus is shown only with the caret at position 0,
		// so the toolbar can only add '+' as the first character.
		mToolbar.setButtonVisibility(3, (mInputText.getText().length() > 0));
		mToolbar.setButtonVisibility(1, mInputText.getSelectionStart() == 0);		
	}

	@Override
	public void onKeyboardClick(char key) {
		String str = Character.toString(key);		
		int start = mInputText.getSelectionStart();
		int end = mInputText.getSelectionEnd();

		// Same backspace rules as the number screen: a collapsed caret deletes the character
		// before it, a selection is deleted whole, and position 0 deletes nothing.
		if(key == 'C') {
			if(!StringsUtil.isNullOrEmpty(mInputText.getText().toString())) {
				if (start == end && start != 0) {
					start--;
				}
				mInputText.getText().delete(Math.min(start, end), Math.max(start, end));
			}
		} else {
			mInputText.getText().replace(Math.min(start, end), Math.max(start, end), str, 0, str.length());
		}

		// The character is looked up in the numeric key map, keycode 0 is used when no events come
		// back, and a matching key-up is sent to the EditText.
		KeyEvent[] k = KeyCharacterMap.load(KeyCharacterMap.NUMERIC).getEvents(new char[] { key });
		int keycode = k != null ? k[0].getKeyCode() : 0;

		mInputText.onKeyUp(keycode, new KeyEvent(KeyEvent.ACTION_UP, keycode));
		updateToolbar();		
		stopTextSpeaker();
	}

	@Override
	public void onToolbarClick(Toolbar toolbar, int id) {

		switch (id) {
		case 0:
			//Cancel
			setResult(Activity.RESULT_CANCELED);
			finish();
			break;

		case 1:
			//Plus
			onKeyboardClick('+');
			break;

		case 3:
			//Erase
			onKeyboardClick('C');
			break;

		case 4:
			//OK
			String inputString = mInputText.getText().toString();
			// OK goes ahead when there is text or when empty input is allowed. Otherwise the
			// screen just stays open.
			if (!StringsUtil.isNullOrEmpty(inputString) || !mNotEmptyText) {
				Intent intent = new Intent();
				intent.putExtra(PHONENUMBER_INPUT_RESULT, inputString);
				intent.putExtra(PHONENUMBER_OLD, mOldNumber);
				setResult(RESULT_OK, intent);

				Intent phoneNumberIntent = getIntent();
				// When the caller sent a PhoneNumberInfoData, it gets the new number and is passed
				// to HandiInfoCreateData.setInfoDataAsResult after the plain result extras are
				// set.
				if(phoneNumberIntent.hasExtra(EDIT_PHONENUMBER_INFO)) {
					PhoneNumberInfoData phoneNumberInfoData = (PhoneNumberInfoData) phoneNumberIntent.getSerializableExtra(EDIT_PHONENUMBER_INFO);
					if(phoneNumberInfoData != null) {
						phoneNumberInfoData.setPhoneNumber(inputString);
						HandiInfoCreateData.setInfoDataAsResult(this, phoneNumberInfoData);
					}
				}
				finish();
			}
			break;

		case 2:
			//TTS or latest number
			handleTbButton_3();
			break;

		default:
			break;
		}
	}

	protected boolean showSpeakButton() {
		// Unlike the number screen, this check ignores emptiness, because updateToolbar only asks
		// it when the field has text.
		return HandiPreferences.getBoolean(PhoneNumberInputView.this, R.string.setting_use_TTS, false);
	}
	
	private void stopTextSpeaker() {
		if (mTextSpeaker.isSpeaking()) {
			mTextSpeaker.stopSpeaker();
		}
	}

	private void handleTbButton_3() {
		stopTextSpeaker();
		//Latest clicked
		if (!StringsUtil.isNullOrEmpty(mLatestNumber) && StringsUtil.isNullOrEmpty(mInputText.getText().toString())) {
			mInputText.append(mLatestNumber);
			updateToolbar();
		}
		//TTS clicked
		else {
			// TtsUtil turns the raw number into the text that is spoken.
			mTextSpeaker.speakText(TtsUtil.phoneNumberTtsString(this, mInputText.getText().toString()));
		}
	}

	private void forceHidingKeyboard() {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		inputManager.hideSoftInputFromWindow(mInputText.getWindowToken(), 0);		
	}

}
