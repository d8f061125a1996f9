/*
 * Numeric code entry screen. Keypad digits build up one integer that is shown across four text
 * views, and 'C' clears it. OK returns the value under CODE_INPUT_RESULT. Outside settings mode
 * the entry must equal the stored code, or DEFAULT_CODE when none is stored; in settings mode any
 * complete four-digit entry is accepted. Incomplete or rejected entries show an alert and keep the
 * screen open. The caller chooses the caption, icon, toolbar icons and whether OK appears through
 * intent extras.
 */
package com.melravel.handicalendar.settings;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.shared.util.HandiPreferences;
import com.melravel.handicalendar.shared.views.SettingsView;
import com.melravel.handicalendar.shared.widgets.Caption;
import com.melravel.handicalendar.shared.widgets.Keyboard;
import com.melravel.handicalendar.shared.widgets.Toolbar;

public class CodeProtectCodeInput extends SettingsView implements Keyboard.OnKeyboardClickListener {

	public static final String CAPTION_TITLE = "com.melravel.handicalendar.settings.CodeProtectCodeInput.TITLE";
	public static final String CAPTION_ICON = "com.melravel.handicalendar.settings.CodeProtectCodeInput.ICON";
	public static final String CODE_INPUT_RESULT = "com.melravel.handicalendar.settings.CodeProtectCodeInput.CODE";
	public static final String TOOLBAR_TYPE="com.melravel.handicalendar.settings.CodeProtectCodeInput.TOOLBAR";
	public static final int TOOLBAR_NEXT_BACK = 101;
	public static final int TOOLBAR_NEXT_CANCEL = 102;
	public static final int TOOLBAR_OK_CANCEL = 103;
	public static final int TOOLBAR_BACK_OK = 104;
	/**
	 * Index 0 (FIRST_CODE_INPUT) shows the last digit typed and index 3 the first, so digits shift
	 * left as more are entered.
	 */
	private TextView[] mCodeInputs = new TextView[MAX_NUMBER_OF_INPUTS];
	/**
	 * The code as a number, built digit by digit. Leading zeros are not kept, so typing 0,1,2,3
	 * yields 123.
	 */
	private int mCurrentInputValue = 0;
	/**
	 * Digits entered since the last clear, from 0 to 4; 4 means the code is complete.
	 */
	private int mInputCounter = 0;
	
	private static final int KEYBOARD_COLUMNS = 5;
	private final static int MAX_NUMBER_OF_INPUTS = 4;
	private static final int FIRST_CODE_INPUT = 0;
	private static final int SECOND_CODE_INPUT = 1;
	private static final int THIRD_CODE_INPUT = 2;
	private static final int FOURTH_CODE_INPUT = 3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		drawLayout(R.layout.code_protect_code_input);
		initCaption();
		initToolbar();

		// The boxes are bound in reverse: time1 shows the first digit typed and time4 the last.
		mCodeInputs[FOURTH_CODE_INPUT] = (TextView) findViewById(R.id.time1);
		mCodeInputs[THIRD_CODE_INPUT] = (TextView) findViewById(R.id.time2);
		mCodeInputs[SECOND_CODE_INPUT] = (TextView) findViewById(R.id.time3);
		mCodeInputs[FIRST_CODE_INPUT] = (TextView) findViewById(R.id.time4);

		Keyboard keyboard = (Keyboard) findViewById(R.id.keyboard);
		keyboard.setOnKeyboardClickListener(this);
		keyboard.setKeyboardKeyLayout(R.array.keyboard_numbers, KEYBOARD_COLUMNS);
	}

	@Override
	public void onToolbarClick(Toolbar toolbar, int buttonId) {
		switch (buttonId) {
			// Ids 0 and 4 are the buttons added in initToolbar.
			case 0: // cancel
				setResult(RESULT_CANCELED);
				finish();
				break;

			case 4:
				onSendResult();
				break;
		}
	}

	@Override
	public void onKeyboardClick(char key) {
		// Upper-casing lets 'c' clear as well; every other key is parsed as a single decimal
		// digit.
		char convertedKey = Character.toUpperCase(key);
		
		if (convertedKey == 'C') {
			clearAll();
		} else {
			checkInputData(Integer.parseInt(String.valueOf(convertedKey)));	
		}

	}

	private void checkInputData(int value) {
		//clear for re-entering the code
		if (mInputCounter == MAX_NUMBER_OF_INPUTS) {
			// A fifth digit starts a new code: after 1,2,3,4, typing 5 leaves just 5.
			clearAll();
		}
		
		// Appends the digit: 12 followed by 3 gives 123.
		mCurrentInputValue = mCurrentInputValue * 10 + value;

		// Each case has no break, so case n also runs every case below it and rewrites all filled
		// boxes from the new value. For example, entering 1,2,3,4 reaches case 3 with 1234 and
		// sets time1 to time4 to 1, 2, 3 and 4.
		switch (mInputCounter) {
			case 3:
				int inputOne = mCurrentInputValue / 1000;
				mCodeInputs[FOURTH_CODE_INPUT].setText(Integer.toString(inputOne));
			case 2:
				int inputTwo = mCurrentInputValue / 100 % 10;
				mCodeInputs[THIRD_CODE_INPUT].setText(Integer.toString(inputTwo));
			case 1:
				int inputThree = mCurrentInputValue / 10 % 10;
				mCodeInputs[SECOND_CODE_INPUT].setText(Integer.toString(inputThree));
			case 0:
				int inputFour = mCurrentInputValue % 10;
				mCodeInputs[FIRST_CODE_INPUT].setText(Integer.toString(inputFour));
				break;
			default:
				clearAll();
		}
		mInputCounter++;
	}

	private void clearAll() {
		mInputCounter = 0;
		mCurrentInputValue = 0;
		mCodeInputs[FOURTH_CODE_INPUT].setText("");
		mCodeInputs[THIRD_CODE_INPUT].setText("");
		mCodeInputs[SECOND_CODE_INPUT].setText("");
		mCodeInputs[FIRST_CODE_INPUT].setText("");
	}

	private void onSendResult() {
		// Check if the input code is complete and accepted.
		if (shouldShowDialog()) {
			showDialog();
		} else {
			Intent intent = new Intent();
			// Reached only with a complete entry that matched the stored code or was made in
			// settings mode.
			intent.putExtra(CODE_INPUT_RESULT, mCurrentInputValue);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	//Returns true if a dialog should be shown: the inserted code is not four digits, or,
	//outside settings mode, the code does not match the stored code.
	private boolean shouldShowDialog() {
		
		// Fewer than four digits always shows the dialog, in settings mode too.
		if (mInputCounter != MAX_NUMBER_OF_INPUTS) {
			return true;
		} 
		
		Intent i = getIntent();
		HandiPreferences prefs = new HandiPreferences(this);
		boolean resetPassword = false;
		
		// In settings mode any complete entry is accepted without comparing it to the stored code.
		if (i.hasExtra("se.melravel.shared.views.RootView.SETTINGS_MODE") && 
				i.getBooleanExtra("se.melravel.shared.views.RootView.SETTINGS_MODE", false)
				) {
			resetPassword = true;
		}
		
		// DEFAULT_CODE is only the default handed to prefs.getInt when no code is stored.
		boolean codeMatchesSettings = prefs.getInt(R.string.setting_codeprotect_code, CodeProtectSettingView.DEFAULT_CODE) == mCurrentInputValue;
		
		return !resetPassword && !codeMatchesSettings;
	}
	
	//Shows a dialog when the inserted code is not accepted.
	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.wizard_code_input_dialog_title))
						.setMessage(getString(R.string.wizard_code_input_dialog_message))
						.setNegativeButton(getString(R.string.wizard_code_input_dialog_neg_btn), null);
		
		// The negative button has a null listener, so it only closes the dialog. The entered
		// digits stay until cleared or until a fifth digit restarts entry.
		AlertDialog alertDialog = builder.create();
		alertDialog.show();	
	}

	private void initCaption() {
		Intent intent = getIntent();
		Caption caption;
		
		//if setting mode, remove the original caption and set caption from settings mode
		if(getIntent().hasExtra("se.melravel.shared.views.RootView.SETTINGS_MODE") && getIntent().getBooleanExtra("se.melravel.shared.views.RootView.SETTINGS_MODE", false)){
			findViewById(R.id.caption).setVisibility(View.GONE);
			caption = (Caption) findViewById(R.id.settingsCaption);
			findViewById(R.id.codePickerArea).setBackgroundResource(R.color.settings_bg_color);


		} else {
			findViewById(R.id.settingsCaption).setVisibility(View.GONE);
			caption = (Caption) findViewById(R.id.caption);
		}
		
		if (caption != null) {
			// CAPTION_TITLE carries a string resource id, not text; R.string.code is used when the
			// extra is absent.
			caption.setTitle(intent.getIntExtra(CAPTION_TITLE, R.string.code));
			
			int icon = intent.getIntExtra(CAPTION_ICON, R.drawable.img_no_image);
			// img_no_image marks the absence of an icon, leaving the caption's own icon in place.
			if (icon != R.drawable.img_no_image) {
				caption.setIcon(icon);
			}
		}
		
	}

	private void initToolbar() {
		Intent intent = getIntent();
		
		if (mToolbar != null) {
			// OK is shown unless the caller passes false; without it only button 0 remains.
			boolean alwaysDisplayLast = intent.getBooleanExtra("handiAbsListAlwaysShowFifthButton", true);
			int type = intent.getExtras().getInt(TOOLBAR_TYPE, TOOLBAR_NEXT_BACK);
			// The two cancel-style types get the cancel icon and the others the back icon. Either
			// way, button 0 finishes with RESULT_CANCELED.
			int cancelIcon = type == TOOLBAR_OK_CANCEL || type == TOOLBAR_NEXT_CANCEL ? R.drawable.btn_cancel_pressed : R.drawable.btn_back_pressed;
			mToolbar.addButton(0, cancelIcon);

			if (alwaysDisplayLast) {
				mToolbar.addButton(4, R.drawable.btn_ok_pressed);
			}
		}
	}
}
