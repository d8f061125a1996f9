/*
 * Full-screen text entry screen that is set up by Intent extras and returns the typed text to its
 * caller under TEXT_INPUT_RESULT. onCreate reads the extras, builds the caption, and calls
 * setupTextView to configure the EditText, its filters and its prefilled selection. onStart reads
 * the speech preferences and registers the activity as the text watcher, so onTextChanged can
 * speak each finished word while the speak button reads the whole text. Speech completion goes
 * back through UpdateHandler to reset the button icon. mStateClosing, set in onPause and cleared
 * in onResume, stops the window-focus handler from forcing the keyboard up again.
 */
package com.melravel.handicalendar.shared.views.pickers;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.shared.data.SmileyFilter;
import com.melravel.handicalendar.shared.data.SmileyUtil;
import com.melravel.handicalendar.shared.util.HandiPreferences;
import com.melravel.handicalendar.shared.util.StringsUtil;
import com.melravel.handicalendar.shared.util.TextSpeaker;
import com.melravel.handicalendar.shared.views.RootView;
import com.melravel.handicalendar.shared.widgets.Caption;

import java.lang.ref.WeakReference;

public class TextInputViewImpl extends RootView implements View.OnClickListener, View.OnTouchListener, View.OnFocusChangeListener, TextWatcher, TextSpeaker.OnTextSpeakComplete {
    /**
     * Sentinel for the MAX_NUMBER_OF_CHAR extra; when the extra is absent, this value means no
     * length filter is installed.
     */
    private static final int NO_MAX_LENGTH = -1;
    /**
     * Line cap used when the input type lacks the IME multi-line flag, so long text wraps instead
     * of being limited to one line.
     */
    private static final int MAX_LINES = 1000;

    /**
     * Intent extra keys read in onCreate and setupTextView; TEXT_INPUT_RESULT is the key of the
     * result extra written by finishWithResult.
     */
    public static final String INPUT_TYPE = "handiInputType";
    public static final String DISPLAY_CAPTION_CLOCK = "handiTextInputCaptionClock";
    public static final String PRE_FILLED_TEXT = "handiTextInputPreFilledText";
    public static final String TEXT_INPUT_RESULT = "handiTextInputResult";
    public static final String SHOW_SMILEYS = "handiTextInputShowSmileys";
    public static final String MAX_NUMBER_OF_CHAR = "se.melravel.shared.views.pickers.TextInputView.MAX_NUMBER_OF_CHAR";
    public static final String NOT_EMPTY_TEXT = "se.melravel.shared.views.pickers.TextInputView.NOT_EMPTY_TEXT";
    public static final String PRE_SELECTED_TEXT = "se.melravel.shared.views.pickers.TextInputView.PRE_SELECTED_TEXT";
    public static final String CAPTION_TITLE = "se.melravel.shared.views.pickers.TextInputView.CAPTION_TITLE";
    private EditText mTextView;
    private ImageButton mSpeakButton;
    private LinearLayout mSpeakButtonHolder;
    private Button mOk;
    private Button mCancel;
    private boolean mSpeakText;
    private UpdateHandler mUpdateHandler;
    /**
     * True between onPause and onResume; onWindowFocusChanged checks it so the keyboard is not
     * shown again while the screen is being left.
     */
    private boolean mStateClosing = false;
    /**
     * Characters that end a word; typing any one of them makes onTextChanged speak the word before
     * it.
     */
    private static final String mWordSeparators = " .,;:!?\n";
    private boolean mNotEmptyText = false;
    private boolean mPreSelectedText = false;
    private boolean mShowSmileys = false;
    private RelativeLayout mContainerLayout;

    @Override
    protected boolean isPortraitOnly() {
        // The resource flag is ignored on API level 26 (O), where this always returns false.
        return getResources().getBoolean(R.bool.portrait_only) && Build.VERSION.SDK_INT != Build.VERSION_CODES.O;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        drawLayout(R.layout.text_input_layout, R.style.fullscreen_fix);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		// Each flag defaults to false when its extra is missing.
		boolean ignoreLoginCheck = getIntent().getBooleanExtra("handiTextInputIgnoreLoginCheck", false);
		if(ignoreLoginCheck) {
			ignoreLoginCheck();
		}
		mNotEmptyText = getIntent().getBooleanExtra(NOT_EMPTY_TEXT, false);
		mPreSelectedText = getIntent().getBooleanExtra(PRE_SELECTED_TEXT, false);
		mShowSmileys = getIntent().getBooleanExtra(SHOW_SMILEYS, false);
		mContainerLayout = (RelativeLayout) findViewById(R.id.text_input_layout);

		// The caption is set up only outside landscape; in landscape none of the caption code
		// runs.
		if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
			String captionTitle = getIntent().getStringExtra(CAPTION_TITLE);
            boolean displayCaptionClock = getIntent().getBooleanExtra(DISPLAY_CAPTION_CLOCK, false);
			Caption caption;
			// A missing settings-mode extra yields 1000 and takes the normal caption branch; an
			// extra that is present but not an int falls back to 101 and takes the settings
			// branch.
			int userSettingsMode = getIntent().hasExtra("se.melravel.shared.views.RootView.SETTINGS_MODE") ? getIntent().getIntExtra("se.melravel.shared.views.RootView.SETTINGS_MODE", 101) : 1000;
			if (userSettingsMode == 101) {
				findViewById(R.id.caption).setVisibility(View.GONE);
				caption = (Caption) findViewById(R.id.settingsCaption);
				mContainerLayout.setBackgroundDrawable(getResources().getDrawable(R.color.settings_bg_color));
            } else {
					findViewById(R.id.settingsCaption).setVisibility(View.GONE);
					caption = (Caption) findViewById(R.id.caption);
				}
				if (captionTitle != null) {
                    caption.setTitle(captionTitle);
                } else {
                    caption.setTitle(R.string.text_input_view_title);
                }
				if (displayCaptionClock) {
                    caption.displayClock(true);
                }
			}

		mSpeakButton = (ImageButton) findViewById(R.id.speak_button);
		mSpeakButtonHolder = (LinearLayout) findViewById(R.id.speak_button_holder);

		mUpdateHandler = new UpdateHandler(this);

		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Landscape pins the speak button to the top; onConfigurationChanged applies the same rule
		// after rotation.
		if (getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
			LinearLayout.LayoutParams speakButtonParams = new LinearLayout.LayoutParams(mSpeakButton.getLayoutParams());
			speakButtonParams.gravity = Gravity.TOP;

            mSpeakButton.setLayoutParams(speakButtonParams);
		}
		Display display = getWindowManager().getDefaultDisplay();
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mContainerLayout.getLayoutParams();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		// Forces the container to the full display width in pixels.
		params.width = outMetrics.widthPixels;
		mContainerLayout.setLayoutParams(params);

		setupTextView();

		mOk = (Button) findViewById(R.id.ok);
		mOk.setOnClickListener(this);
		mCancel = (Button) findViewById(R.id.cancel);
		mCancel.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		mSpeakText = HandiPreferences.getBoolean(this, R.string.setting_editspeaker, true);
		boolean speakOnWordSpacing = HandiPreferences.getBoolean(this, R.string.setting_spacespeak, true);
		if (mSpeakText) {
			mSpeakButtonHolder.setVisibility(View.VISIBLE);
			mSpeakButton.setOnClickListener(this);
		} else {
			mSpeakButtonHolder.setVisibility(View.GONE);
		}
		// Removing before adding keeps the watcher registered at most once, even though onStart
		// runs on every return to the screen; when word-spacing speech is off, it stays
		// unregistered.
		mTextView.removeTextChangedListener(this);
		if (speakOnWordSpacing) {
			mTextView.addTextChangedListener(this);
		}

		super.onStart();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		int screenOrientation = getScreenOrientation();
		LinearLayout.LayoutParams speakButtonParams = new LinearLayout.LayoutParams(mSpeakButton.getLayoutParams());
		if(screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			speakButtonParams.gravity = Gravity.TOP;
		} else {
			speakButtonParams.gravity = Gravity.CENTER;
		}
		mSpeakButton.setLayoutParams(speakButtonParams);
	}

	private int getScreenOrientation() {
		return getResources().getConfiguration().orientation;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		// When focus is regained, this either shows the keyboard or requests EditText focus; the
		// focus request then triggers onFocusChange, which shows it.
		if (hasFocus == true && !mStateClosing) {
			if (mTextView.hasFocus()) {
				forceShowingKeyboard();
			} else {
				mTextView.requestFocus();
			}
			mContainerLayout.postInvalidateDelayed(50);

		}

		super.onWindowFocusChanged(hasFocus);
	}

	private void setupTextView()
	{
		mTextView = (EditText)findViewById(R.id.input_text);

		mTextView.setOnFocusChangeListener(this);

        // Defaults to plain text when the caller gives no input type.
        int inputType = getIntent().getIntExtra(INPUT_TYPE, InputType.TYPE_CLASS_TEXT);

        mTextView.setInputType(inputType);
        mTextView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        // without the IME multi-line flag, wrap the text over many lines instead of scrolling horizontally
        if ((inputType & InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE) == 0){
            mTextView.setHorizontallyScrolling(false);
            mTextView.setMaxLines(MAX_LINES);
        }

		String prefilledText = getIntent().getStringExtra(PRE_FILLED_TEXT);
		// With prefilledText as null the field stays empty and no selection is set.
		if(prefilledText != null)
		{
			if(mShowSmileys)
			{
				SpannableString spannableString = new SpannableString(prefilledText);
				mTextView.setText(SmileyUtil.smileyfyText(spannableString, this));
			}
			else
			{
				mTextView.setText(prefilledText);
			}
			if(mPreSelectedText)
			{
				mTextView.setSelected(true);
				// Selects the trimmed text. For "abc  " this selects "abc" and
				// leaves the trailing spaces unselected.
				int selectionStart = prefilledText.indexOf(prefilledText.trim());
				// For whitespace-only text, trim gives "", indexOf returns 0, and the selection is
				// the empty range 0..0.
				mTextView.setSelection(selectionStart, selectionStart + prefilledText.trim().length());
			}
			else
			{
				// Places the cursor at the end of the prefilled text.
				mTextView.setSelection(prefilledText.length());
			}
		}

		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

		mTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning true consumes the search action so it does nothing; every other editor
				// action goes to the default handling.
				return actionId == EditorInfo.IME_ACTION_SEARCH;
			}
		});

		int maxNrOfChar = getIntent().getIntExtra(MAX_NUMBER_OF_CHAR, NO_MAX_LENGTH);
		boolean shouldLimitNrOfChars = maxNrOfChar != NO_MAX_LENGTH;
		// setFilters replaces the whole filter list, so both filters go into one array when both
		// are needed; with neither, the field keeps whatever filters it already has.
		if(shouldLimitNrOfChars && mShowSmileys)
		{
			mTextView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxNrOfChar), new SmileyFilter(this) });
		}
		else if(shouldLimitNrOfChars)
		{
			mTextView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxNrOfChar) } );
		}
		else if(mShowSmileys)
		{
			mTextView.setFilters(new InputFilter[] { new SmileyFilter(this) });
		}

	}

	private void forceShowingKeyboard()
	{
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		// The window mode is reset on each call so the keyboard stays visible, not only on the
		// first call.
		inputManager.showSoftInput(mTextView, InputMethodManager.SHOW_FORCED);
	}

	private void forceHidingKeyboard()
	{
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(mTextView.getWindowToken(), 0);
	}

	@Override
	public void onClick(View v) {

		if(v.equals(mOk))
		{
			// With NOT_EMPTY_TEXT set, a blank or whitespace-only entry makes OK do nothing and
			// the screen stays open.
			if(mNotEmptyText && StringsUtil.isNullOrEmpty(getEnteredText().trim()))
			{
				return;
			}
			finishWithResult(RESULT_OK);
		}
		else if(v.equals(mSpeakButton))
		{
			if (mSpeakText) {
				TextSpeaker ts = TextSpeaker.getInstance();

				// The speak button toggles: a second press while speaking stops speech instead of
				// starting it again.
				if (ts.isSpeaking()) {
					stopPlaying();
				} else {
					String textToSpeak = getEnteredText();
					// With smileys shown, the smileys are turned into words before speaking.
					startPlaying(mShowSmileys ? SmileyUtil.translateSmileysToText(textToSpeak, this) : textToSpeak);
				}
			}
		}
		else if(v.equals(mCancel))
		{
			finishWithResult(RESULT_CANCELED);
		}
	}

	private void finishWithResult(int result) {
		Intent intent = new Intent();
		// The typed text is returned for both OK and Cancel; only the result code tells them
		// apart.
		intent.putExtra(TEXT_INPUT_RESULT, getEnteredText());
		setResult(result, intent);
		finish();
	}

	protected String getEnteredText()
	{
		return mTextView.getText().toString();
	}

	@Override
	protected void onPause() {
		mStateClosing = true;
		// Hiding the keyboard and stopping speech here keeps neither running after the screen
		// loses the foreground.
		forceHidingKeyboard();
		TextSpeaker.getInstance().stopSpeaker();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mStateClosing = false;
		super.onResume();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if(hasFocus)
		{
			forceShowingKeyboard();
		}
	}

	private void startPlaying(String text) {
		TextSpeaker ts = TextSpeaker.getInstance();
		// Empty text is not spoken, and the button icon is left as it was.
		if(text.length() > 0) {
			mSpeakButton.setImageResource(R.drawable.info_sound_stop);
			ts.speakText(text, this);
		}
	}

	private void stopPlaying() {
		TextSpeaker ts = TextSpeaker.getInstance();
		ts.stopSpeaker();
		mSpeakButton.setImageResource(R.drawable.info_sound_play);
	}

	@Override
	public void onTextSpeakComplete() {
		// Goes through the handler so updateView runs on the looper of the thread that created it
		// in onCreate, not inside the speaker callback.
		mUpdateHandler.sendEmptyMessage(0);
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		if (count > 0)			// way to make speak only when a new character has been added
		{
			StringBuilder sb = new StringBuilder(s);
			// For typing "hello " with one added space, start is 5 and count is 1, so the inserted
			// text is " ".
			int index = start + count;
			String substring = sb.substring(start, index);
			if (substring.length() == 1 && isWordSeparator(substring.charAt(0))) 
			{
				// When the separator is typed at position 0, start - 1 is -1. lastIndexOf then
				// finds nothing, the text before the separator is empty, and nothing is spoken.
				int lastWordIndex = indexOfLastSeparator(sb.toString(), start - 1);		// substract 1 to look before the word separator
				// Trace: for "hi there " the space sits at start 8, the search from 7 finds the
				// space at 2, and the text spoken is substring(3, 8), which is "there".
				String text = sb.substring(0, start);
				if (lastWordIndex > -1) 
				{
					text = sb.substring(lastWordIndex + 1, start);						// the string begins with a wordseparator,
				}																		// hence the +1 to start after the separator
				text = text.trim();

				if(text.length() > 0)
				{
					startPlaying(text);
				}
			}
			else if(mShowSmileys && substring.length() > 1 && isWordSeparator(substring.charAt(substring.length() - 1)))
			{
				String smileyTranslatedText = SmileyUtil.translateSmileysToText(substring, this);
				if(smileyTranslatedText.compareToIgnoreCase(substring) != 0)
				{
					startPlaying(smileyTranslatedText);
				}
			}
		}
	}

	/**
	 * Returns the largest index at or before startIndex of any separator character, or -1 if there
	 * is none; a negative startIndex always gives -1.
	 */
	private static int indexOfLastSeparator(String text, int startIndex) {
		int lastSeparator = -1;

		for (int cnt = 0; cnt < mWordSeparators.length(); cnt++)			// go through each
		{																	// separator
			int lastByCurrent = text.lastIndexOf(mWordSeparators.charAt(cnt), startIndex);
			if (lastByCurrent > lastSeparator) 								// if this was further
			{																// down the string set
				lastSeparator = lastByCurrent;					// the index to this one.
			}
		}

		return lastSeparator;
	}

	private static boolean isWordSeparator(char character) {
		return mWordSeparators.contains(String.valueOf(character));
	}

	@Override
	public void onBackPressed() {
		// Unlike Cancel, Back returns no result intent, so the caller gets no text.
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Consumes every touch after making sure the keyboard is shown.
		forceShowingKeyboard();
		return true;
	}

	/**
	 * Holds the activity only weakly, so a pending message does not keep a finished activity in
	 * memory; once it has been collected, the message is dropped.
	 */
	private static class UpdateHandler extends Handler {
		WeakReference<TextInputViewImpl> mRef;

		UpdateHandler(TextInputViewImpl view) {
			mRef = new WeakReference<TextInputViewImpl>(view);

		}

		@Override
		public void handleMessage(Message msg) {
			TextInputViewImpl ref = mRef.get();
			if (ref != null) {
				ref.updateView();
			}
		}
	}

	@Override
	public void onDestroy() {
		// Views are unbound before super.onDestroy so the layout tree is cleared while the
		// activity is finishing.
		unbindDrawables(findViewById(R.id.text_input_layout));
		super.onDestroy();
	}

	private void unbindDrawables(View view) {
		if (view == null)
			return;
		if (view.getBackground() != null) {
			// Clearing the callback stops the background drawable from keeping a reference to its
			// view.
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			// View groups such as AdapterView throw UnsupportedOperationException on
			// removeAllViews; it is caught and ignored so the rest of the tree is still unbound.
			try {
				((ViewGroup) view).removeAllViews();
			} catch (UnsupportedOperationException e) {
			}
		}
	}

	private void updateView() {
		// Called only through UpdateHandler after speech finishes, to reset the speak button icon.
		mSpeakButton.setImageResource(R.drawable.speak_up_small_icn);
	}
}
