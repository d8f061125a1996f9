/*
 * Pass-through activity that hides its own captions, forwards all of its intent extras to the real
 * input screen and hands that screen's result back to its caller. The real screen is
 * TextInputViewImpl unless the caller supplies an intent under INPUT_VIEW_TO_START. The key
 * constants name the extras that travel along to the launched screen.
 */
package com.melravel.handicalendar.shared.views.pickers;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.shared.views.RootView;

public class TextInputView extends RootView {
	public static final String TEXT_INPUT_RESULT = "handiTextInputResult";
	public static final String PRE_FILLED_TEXT = "handiTextInputPreFilledText";
	public static final String INPUT_TYPE = "handiInputType";
	public static final String DISPLAY_CAPTION_CLOCK = "handiTextInputCaptionClock";
	public static final String PRE_SELECTED_TEXT = "se.melravel.shared.views.pickers.TextInputView.PRE_SELECTED_TEXT";
	public static final String MAX_NUMBER_OF_CHAR = "se.melravel.shared.views.pickers.TextInputView.MAX_NUMBER_OF_CHAR";
	public static final String IGNORE_LOGIN_CHECK = "handiTextInputIgnoreLoginCheck";
	public static final String INPUT_VIEW_TO_START = "textInputViewToStart";
	public static final String NOT_EMPTY_TEXT = "se.melravel.shared.views.pickers.TextInputView.NOT_EMPTY_TEXT";
	public static final String CAPTION_TITLE = "se.melravel.shared.views.pickers.TextInputView.CAPTION_TITLE";
	public static final String SHOW_SMILEYS = "handiTextInputShowSmileys";
	/**
	 * onActivityResult does not compare against this code, so any returned result ends this
	 * screen.
	 */
	protected static final int DUMMY_RESULT = 101;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		drawLayout(R.layout.text_input_layout_dummy);
		
		findViewById(R.id.caption).setVisibility(View.GONE);
		findViewById(R.id.settingsCaption).setVisibility(View.GONE);
		
		if(getIntent().getBooleanExtra(IGNORE_LOGIN_CHECK, false)) {
			ignoreLoginCheck();
		}
		
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		Intent inputViewToStart;

		if(intent.hasExtra(INPUT_VIEW_TO_START)) {
			inputViewToStart = (Intent) intent.getParcelableExtra(INPUT_VIEW_TO_START);
			// The nested intent is removed from the extras before they are copied onto it, so the
			// launched screen does not receive itself.
			extras.remove(INPUT_VIEW_TO_START);
		} else {
			inputViewToStart = new Intent(this, TextInputViewImpl.class);
		}

		inputViewToStart.putExtras(extras);
		// Launching only on first creation avoids starting the inner screen twice after
		// recreation.
		if (savedInstanceState == null) {
			startActivityForResult(inputViewToStart, DUMMY_RESULT);
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code and data are passed through unchanged. For example, RESULT_CANCELED with
		// null data reaches the caller as is.
		setResult(resultCode, data);
		finish();
	}

}
