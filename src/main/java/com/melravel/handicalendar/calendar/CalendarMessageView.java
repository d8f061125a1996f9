/*
 * Shows a confirmation dialog for one activity item, built from Intent extras that give the item,
 * the dialog action (confirm, edit or delete) and an optional question string resource. onCreate
 * reads the extras, fills in the title and image, wires up three scope buttons and then hands off
 * to initState. initState picks the question text and decides whether the scope buttons are shown.
 * The user answers either by a second click on a scope button or by toolbar OK, and both paths go
 * through sendResult, which returns the button's tag and the dialog action to the caller.
 */
package com.melravel.handicalendar.calendar;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.calendarbase.model.ActivityBase;
import com.melravel.handicalendar.shared.util.HLog;
import com.melravel.handicalendar.shared.util.HandiPreferences;
import com.melravel.handicalendar.shared.util.ImageUtil;
import com.melravel.handicalendar.shared.util.StringsUtil;
import com.melravel.handicalendar.shared.util.TextSpeaker;
import com.melravel.handicalendar.shared.views.RootView;
import com.melravel.handicalendar.shared.widgets.SecondClickButton;
import com.melravel.handicalendar.shared.widgets.Toolbar;
import com.melravel.handicalendar.util.ActivityInstanceHelper;

public class CalendarMessageView extends RootView implements SecondClickButton.OnSecondClickListener {

	/**
	 * Result code sent on toolbar cancel; it is kept apart from RESULT_CANCELED, which this view
	 * uses for bad input or an unsupported action.
	 */
	public static final int CALENDARVIEW_RESULT_CANCELED = -2;
	/**
	 * NONE is the default for both the dialog action and the question text extras; a question text
	 * of NONE lets each mode use its own built-in string.
	 */
	public static final int NONE = 0;
	/**
	 * Dialog action values matched in initState's switch; any other value cancels the dialog.
	 */
	public static final int CONFIRM = 1;
	public static final int EDIT = 2;
	public static final int DELETE = 4;
	public static final String CALENDAR_MESSAGE_RESULT = "se.melravel.handicalendar.CalendarMessageView.CalendarMessageResult";
	public static final String ACTIVITY_TO_DISPLAY = "se.melravel.handicalendar.CalendarMessageView.ActivityInstance";

	public static final String DIALOG_ACTION = "se.melravel.handicalendar.CalendarMessageView.DialogAction";
	public static final String IGNORE_LOCKSCREEN = "se.melravel.handicalendar.CalendarMessageView.IgnoreLockscreen";
	public static final String QUESTION_TEXT = "se.melravel.handicalendar.CalendarMessageView.QuestionText";

	/**
	 * Values stored as tags on the change_this_only, change_this_onwards and change_all buttons
	 * and returned under CALENDAR_MESSAGE_RESULT.
	 */
	public static final int SINGLE = 1;
	public static final int RECURRENT = 2;

	private static final int CHANGE_THIS = 0;
	private static final int CHANGE_RECURRENT = 1;
	public static final int ALL = 3;
	private static final int CHANGE_ALL = 2;

	private ActivityBase mItem = null;
	private int mDialogAction = NONE;
	private RadioGroup mButtonsContainer;
	/**
	 * Indexed 0 to 2 in the order SINGLE, RECURRENT, ALL; toolbar OK scans them for the checked
	 * one.
	 */
	private final SecondClickButton mButtons[] = new SecondClickButton[3];

	private ImageView mImage;
	private TextView mImageText;
	private TextView mQuestionLabel;
	private LinearLayout mImageFrame;
	/**
	 * String resource id from QUESTION_TEXT, or NONE.
	 */
	private int mQuestionText;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Bundle extras = getIntent().getExtras();

		// With IGNORE_LOCKSCREEN set, the window shows over the lock screen and turns the display
		// on.
		final boolean ignoreLockscreen = extras != null ? extras.getBoolean(IGNORE_LOCKSCREEN) : false;
		if (ignoreLockscreen)
			getWindow().addFlags(LayoutParams.FLAG_SHOW_WHEN_LOCKED | LayoutParams.FLAG_TURN_SCREEN_ON);

		drawLayout(R.layout.calendar_message_view);

		mQuestionLabel = (TextView) findViewById(R.id.message);
		mImageText = (TextView) findViewById(R.id.images_message);
		mImage = (ImageView) findViewById(R.id.image);
		mImageFrame = (LinearLayout) findViewById(R.id.image_holder);

		if (extras != null) {
			mItem = (ActivityBase) extras.get(ACTIVITY_TO_DISPLAY);
			mDialogAction = extras.getInt(DIALOG_ACTION, NONE);
			mQuestionText = extras.getInt(QUESTION_TEXT, NONE);
			if (mItem != null) {
				mImageText.setText(mItem.getTitle());
				// Without an icon, both the image and its frame are hidden so only the title
				// remains; with an icon, the view is made visible even if decoding returned null.
				if (!StringsUtil.isNullOrEmpty(mItem.getIcon())) {
					final Bitmap image = ImageUtil.getBitmap(mItem.getIcon(), this, (int) getResources()
							.getDimension(R.dimen.full_size_image));
					if (image != null)
						mImage.setImageBitmap(image);
					mImage.setVisibility(View.VISIBLE);
				} else {
					mImage.setVisibility(View.GONE);
					mImageFrame.setVisibility(View.GONE);
				}
			}
		} else {
			HLog.e("CalendarMessageView: No ActivityInstance provided in the Intent, Cancelling!");
			setResult(RESULT_CANCELED);
			finish();
		}

		mButtonsContainer = (RadioGroup) findViewById(R.id.linear_layout_buttons);
		mButtons[0] = (SecondClickButton) findViewById(R.id.change_this_only);
		mButtons[0].setOnSecondClickListener(this);
		mButtons[0].setTag(SINGLE);

		mButtons[1] = (SecondClickButton) findViewById(R.id.change_this_onwards);
		mButtons[1].setOnSecondClickListener(this);
		mButtons[1].setTag(RECURRENT);

		mButtons[2] = (SecondClickButton) findViewById(R.id.change_all);
		mButtons[2].setOnSecondClickListener(this);
		mButtons[2].setTag(ALL);

		// Runs after the buttons are looked up, because it sets their visibility and may finish
		// the activity.
		initState(mItem, mDialogAction);
		// Checking the first button makes toolbar OK return SINGLE by default, including when
		// initSingle has hidden the scope group.
		mButtons[0].setChecked(true);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The speak button is shown only when the TTS setting is on.
		mToolbar.addButton(2, R.drawable.btn_tts_active, showSpeakButton());
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops speech so it does not go on after the dialog leaves the screen.
		TextSpeaker.getInstance().stopSpeaker();
	}

	@Override
	public void onToolbarClick(final Toolbar view, final int tag) {
		// Tags match those given to addButton: 0 cancel, 2 speak, 4 ok.
		switch (tag) {
		case 2: // speak
			speak();
			break;
		case 0: // cancel
			setResult(CALENDARVIEW_RESULT_CANCELED);
			finish();
			break;
		case 4: // ok
			for (final SecondClickButton button : mButtons) {
				if (button.isChecked()) {
					sendResult(button);
				}
			}
			break;
		default:
			break;
		}
	}

	private void speak() {
		final StringBuilder textToSpeak = new StringBuilder();

		// Reads the question label and then the title, for example the delete question followed by
		// the activity name.
		textToSpeak.append(mQuestionLabel.getText());
		if (mItem != null) {
			textToSpeak.append(" ");
			textToSpeak.append(mItem.getTitle());
		}
		TextSpeaker.getInstance().speakText(textToSpeak.toString());
	}

	@Override
	public void onSecondClick(final SecondClickButton secondClickButton) {
		sendResult(secondClickButton);
	}

	private void sendResult(final SecondClickButton button) {
		// The tag is SINGLE, RECURRENT or ALL as set in onCreate; DIALOG_ACTION is echoed back so
		// the caller can tell which mode answered.
		final int result = (Integer) button.getTag();
		final Intent intent = new Intent();
		intent.putExtra(CALENDAR_MESSAGE_RESULT, result);
		intent.putExtra(DIALOG_ACTION, mDialogAction);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * EDIT sets up only for recurring items; DELETE picks the recurrent or single layout; CONFIRM
	 * returns NONE with RESULT_OK at once for a timer, shows yes/no for a checkable item, and
	 * otherwise cancels.
	 */
	private void initState(final ActivityBase item, final int actionType) {
		switch (actionType) {
		case EDIT:
			if (isReccurring(item)) {
				initEdit(item);
			} else
				HLog.e("CalendarMessageView: called for EDIT mode without recurring activity");
			break;
		case DELETE:
			// A question given by the caller overrides the default delete text.
			if (mQuestionText != NONE)
				mQuestionLabel.setText(getString(mQuestionText));
			else
				mQuestionLabel.setText(getString(R.string.deleteactivity));

			if (isReccurring(item)) {
				initRecurrent(item);

			} else {
				// Timers get their own default text only when no question was supplied.
				if (item.isTimer() && mQuestionText == NONE)
					mQuestionLabel.setText(getString(R.string.deletetimer));
				initSingle(item);
			}
			break;
		case CONFIRM:
			if (item.isTimer()) {
				final Intent intent = new Intent();
				intent.putExtra(CALENDAR_MESSAGE_RESULT, NONE);
				setResult(RESULT_OK, intent);
				finish();
				return;
			} else if (item.isCheckable()) {
				if (mQuestionText == NONE) {
					mQuestionLabel.setText(getString(R.string.confirmactivity));
					initSingle(item);
				}
				break;
			} else {
				HLog.e("CalendarMessageView: Confirm Action is not allowed on not Checkable Items, Cancelling!");
				setResult(RESULT_CANCELED);
				finish();
				return;
			}
		default:
			HLog.e("CalendarMessageView: Wrong Dialog Action provided in the Intent, Cancelling!");
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
	}

	private static boolean isReccurring(final ActivityBase item) {
		return ActivityInstanceHelper.isRecurring(item);
	}

	/**
	 * Yes/no form: adds toolbar cancel and OK and hides the scope group, so OK returns the
	 * pre-checked SINGLE.
	 */
	private void initSingle(final ActivityBase item) {
		if (mToolbar != null) {
			mToolbar.addButton(0, R.drawable.tb_btn_no);
			mToolbar.addButton(4, R.drawable.tb_btn_yes);
		}
		mButtonsContainer.setVisibility(View.GONE);
	}

	/**
	 * Deleting a recurring item offers all three scopes.
	 */
	private void initRecurrent(final ActivityBase item) {
		if (mToolbar != null) {
			mToolbar.addButton(0, R.drawable.tb_btn_no);
			mToolbar.addButton(4, R.drawable.tb_btn_yes);
		}
		mButtonsContainer.setVisibility(View.VISIBLE);
		if (mQuestionText != NONE)
			mQuestionLabel.setText(getString(mQuestionText));
		else
			mQuestionLabel.setText(getString(R.string.deleteperiodactivity));

		mButtons[0].setVisibility(View.VISIBLE);
		mButtons[1].setVisibility(View.VISIBLE);
		mButtons[2].setVisibility(View.VISIBLE);
	}

	/**
	 * Editing a recurring item offers only this occurrence or onwards; the ALL button is hidden.
	 */
	private void initEdit(final ActivityBase item) {
		if (mToolbar != null) {
			mToolbar.addButton(0, R.drawable.tb_btn_no);
			mToolbar.addButton(4, R.drawable.tb_btn_yes);
		}
		mButtonsContainer.setVisibility(View.VISIBLE);
		if (mQuestionText != NONE)
			mQuestionLabel.setText(getString(mQuestionText));
		else
			mQuestionLabel.setText(getString(R.string.editperiodactivity));

		mButtons[0].setVisibility(View.VISIBLE);
		mButtons[1].setVisibility(View.VISIBLE);
		mButtons[2].setVisibility(View.GONE);
	}

	/**
	 * Reads the TTS preference, which is false when unset.
	 */
	protected boolean showSpeakButton() {
		return HandiPreferences.getBoolean(this, R.string.setting_use_TTS, false);
	}
}
