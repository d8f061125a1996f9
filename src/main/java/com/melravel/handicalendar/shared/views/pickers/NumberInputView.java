/*
 * Activity that reads a number from an on-screen numeric keypad and returns it to its caller as a
 * double. onCreate reads the caption, the optional bounds and any prefilled text from the intent
 * extras. Each key press edits the EditText at its selection and copies the text into mUserInput.
 * The OK button parses mUserInput and checks it against mMinValue and mMaxValue before setting the
 * result. Key presses, onPause and each new speak request stop the shared TextSpeaker first, so
 * speech never runs past an edit.
 */
package com.melravel.handicalendar.shared.views.pickers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.shared.util.HLog;
import com.melravel.handicalendar.shared.util.HandiPreferences;
import com.melravel.handicalendar.shared.util.TextSpeaker;
import com.melravel.handicalendar.shared.views.MessageView;
import com.melravel.handicalendar.shared.views.RootView;
import com.melravel.handicalendar.shared.widgets.Caption;
import com.melravel.handicalendar.shared.widgets.Keyboard;
import com.melravel.handicalendar.shared.widgets.Keyboard.OnKeyboardClickListener;
import com.melravel.handicalendar.shared.widgets.Toolbar;

public class NumberInputView extends RootView implements OnKeyboardClickListener, OnTouchListener {

	public static final String NUMBER_INPUT_RESULT = "numberInputResult";
	public static final String PRE_FILLED_TEXT = "numberInputPreFilledText";
	public static final String CAPTION_TITLE = "numberInputCaptionTitle";
	public static final String CAPTION_ICON = "numberInputCaptionIcon";
	public static final String MIN_USER_INPUT = "numberInputMinUserInput";
	public static final String MAX_USER_INPUT = "numberInputMaxUserInput";
	private EditText mInputText;
	private String mUserInput = "";
	/**
	 * With these defaults the range check at OK passes for every finite double unless the caller
	 * sends bounds.
	 */
	private double mMaxValue = Double.MAX_VALUE;
	private double mMinValue = -Double.MAX_VALUE;
	private TextSpeaker mTextSpeaker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		drawLayout(R.layout.phone_number_input_view);

		mToolbar.addButton(0, R.drawable.btn_cancel_pressed);
		mToolbar.addButton(4, R.drawable.btn_ok_pressed);
		mToolbar.addButton(2, R.drawable.btn_tts_active);

		mInputText = (EditText)findViewById(R.id.phonenumber_input);

		Keyboard keyboard = (Keyboard)findViewById(R.id.keyboard);
		keyboard.setOnKeyboardClickListener(this);
		keyboard.setKeyboardKeyLayout(R.array.keyboard_double_numbers, 3);

		Caption caption = (Caption)findViewById(R.id.caption); 
		// The caption title is a string resource id, and it falls back to insert_value when the
		// extra is missing.
		caption.setTitle(getIntent().getIntExtra(CAPTION_TITLE, R.string.insert_value));
		int icon = getIntent().getIntExtra(CAPTION_ICON, R.drawable.img_no_image);
		// img_no_image doubles as the "no icon" marker, so only a different id is set on the
		// caption.
		if(icon != R.drawable.img_no_image) {
			caption.setIcon(icon);
		}

		if(getIntent().hasExtra(MAX_USER_INPUT)) {
			mMaxValue = getIntent().getDoubleExtra(MAX_USER_INPUT, Double.MAX_VALUE);
		}

		if(getIntent().hasExtra(MIN_USER_INPUT)) {
			mMinValue = getIntent().getDoubleExtra(MIN_USER_INPUT, -Double.MAX_VALUE);
		}		
		
		mTextSpeaker = TextSpeaker.getInstance();
		
		// The caret goes to the end so keypad input appends. mUserInput is set too, so OK and
		// speech work before any key is pressed.
		String preFilledText = getIntent().getStringExtra(PRE_FILLED_TEXT);
		if (preFilledText != null) {
			mInputText.setText(preFilledText);
			mInputText.setSelection(preFilledText.length());
			mUserInput = preFilledText;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The field reports TYPE_NULL while it handles the touch, so the caret moves without the
		// field asking for text input. The original type is then restored, and returning true
		// consumes the event.
		int inputType = mInputText.getInputType();
		mInputText.setInputType(InputType.TYPE_NULL);
		mInputText.onTouchEvent(event);
		mInputText.setInputType(inputType);
		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();

		// This runs on every start, not only on creation, so the system soft keyboard stays hidden
		// and only the custom Keyboard widget enters text.
		forceHidingKeyboard();
		updateToolbar();
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopTextSpeaker();
	}

	@Override
	public void onKeyboardClick(char key) {
		String str = Character.toString(key);

		// Start can be past end when text is selected backwards, which is why the edits below use
		// Math.min and Math.max.
		int start = mInputText.getSelectionStart();
		int end = mInputText.getSelectionEnd();

		// 'C' acts as backspace. With "123" and the caret at 3, start drops to 2 and delete(2,3)
		// leaves "12". A selection is deleted whole, and a caret at 0 deletes nothing.
		if(key == 'C') {
			if(mInputText.getText().length() > 0) {
				if (start == end && start != 0) {
					start--;
				}
				mInputText.getText().delete(Math.min(start, end), Math.max(start, end));
			}
		} else {
			// Any other key replaces the selection, or inserts at the caret when nothing is
			// selected.
			mInputText.getText().replace(Math.min(start, end), Math.max(start, end), str, 0, str.length());
		}
		// This snapshot is what OK parses and what the speak button reads aloud.
		mUserInput = mInputText.getText().toString();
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
			
		case 4:
			//OK
			double num = 0;
			try {
				num = Double.parseDouble(mUserInput);
				
			} catch (NumberFormatException e) {
				HLog.exception(e);
			}
			// With bounds 1 to 10, "12" shows the too-large message and "0.5" the too-small one.
			// The break skips finish(), so the user stays on this screen to correct the value.
			if(num > mMaxValue || num < mMinValue) {
				Intent i = new Intent(this, MessageView.class);
				int msgId = num > mMaxValue ? R.string.forms_numbertoolarge : R.string.forms_numbertoosmall; 
				i.putExtra("messageViewData", new MessageView.MessageViewData(msgId, null, MessageView.TOOLBAR_OK));
				startActivity(i);
				break;
			}
			Intent intent = new Intent();
			intent.putExtra(NUMBER_INPUT_RESULT, num);
			setResult(RESULT_OK, intent);
			finish();
			break;
			
		case 2:
			//TTS
			stopTextSpeaker();
			mTextSpeaker.speakText(mUserInput);
			break;

		default:
			break;
		}
	}

	private void updateToolbar() {
		mToolbar.setButtonVisibility(2, showSpeakButton());
	}

	private void stopTextSpeaker() {
		if (mTextSpeaker.isSpeaking()) {
			mTextSpeaker.stopSpeaker();
		}
	}

	private void forceHidingKeyboard() {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		inputManager.hideSoftInputFromWindow(mInputText.getWindowToken(), 0);		
	}

	protected boolean showSpeakButton() {
		// Both conditions are needed: some input, and the TTS setting, which defaults to off.
		return (mUserInput.length() > 0 && HandiPreferences.getBoolean(NumberInputView.this, R.string.setting_use_TTS, false));
	}
}
