/*
 * Shows one holiday activity passed in ACTIVITY_TO_DISPLAY: its title in the caption text, its
 * start date in the calendar caption, and its icon if it has one. Tapping the picture speaks the
 * title, the toolbar speak button reads the caption text, and OK closes the view without setting a
 * result. onCreate and onStart read the activity without a null check, so it must be present in
 * the extras.
 */
package com.melravel.handicalendar.calendar;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.common.helpers.HandiDate;
import com.melravel.handicalendar.data.HolidayActivity;
import com.melravel.handicalendar.shared.util.HandiPreferences;
import com.melravel.handicalendar.shared.util.TextSpeaker;
import com.melravel.handicalendar.shared.views.RootView;
import com.melravel.handicalendar.shared.widgets.Toolbar;
import com.melravel.handicalendar.widget.CalendarCaption;

public class HolidayActivityView extends RootView implements View.OnClickListener {
	private ImageView mInfoPicture;
	private TextView mTextField;
	private HolidayActivity mActivity = null;
	private CalendarCaption mCaption = null;

	public static final String ACTIVITY_TO_DISPLAY = "se.melravel.handicalendar.HolidayActivityView.ACTIVITY_TO_DISPLAY";

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		drawLayout(R.layout.holiday_activity_view);

		final Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mActivity = (HolidayActivity) extras.get(ACTIVITY_TO_DISPLAY);
		}

		mInfoPicture = (ImageView) findViewById(R.id.activity_picture);
		mInfoPicture.setOnClickListener(this);

		mCaption = (CalendarCaption) findViewById(R.id.caption);
		mTextField = (TextView) findViewById(R.id.base_caption_title);
		// The caption date comes from the instance start date.
		updateCaption();

		final ImageView clock = (ImageView) findViewById(R.id.calendar_caption_month_symbol);
		// The clock symbol shares the click listener, but onClick reacts only to the picture.
		clock.setOnClickListener(this);

		mTextField.setText(mActivity.getTitle());
	}

	@Override
	protected void onStart() {
		super.onStart();
		mToolbar.addButton(4, R.drawable.btn_ok_pressed);
		mToolbar.addButton(2, R.drawable.btn_tts_active, showSpeakButton());

		// The image is set in onStart, so it is loaded again each time the view returns to the
		// screen.
		initImage();
	}

	private void updateCaption() {
		if (mCaption != null) {
			mCaption.update(new HandiDate(mActivity.getInstanceStartDate()));
		}
	}

	private void initImage() {
		mActivity.getInstanceEndDate();
		System.currentTimeMillis();
		final Uri iconUri;
		// The icon is a URI string; an empty or null value hides the picture.
		if (!TextUtils.isEmpty(mActivity.getIcon())) {
			iconUri = Uri.parse(mActivity.getIcon());
			mInfoPicture.setVisibility(View.VISIBLE);
			mInfoPicture.setImageURI(iconUri);
		} else {
			mInfoPicture.setVisibility(View.GONE);
		}
	}

	@Override
	public void onToolbarClick(final Toolbar view, final int tag) {
		switch (tag) {
		case 4: // ok
			finish();
			break;
		case 2: // speak
			TextSpeaker.getInstance().speakText(mTextField.getText().toString());
		default:
			break;
		}
	}

	@Override
	public void onClick(final View v) {
		if (v.equals(mInfoPicture)) {
			TextSpeaker.getInstance().speakText(mActivity.getTitle());
		}

	}

	/**
	 * Same TTS preference as the other views, false when unset.
	 */
	protected boolean showSpeakButton() {
		return HandiPreferences.getBoolean(this, R.string.setting_use_TTS, false); //TODO: TTS enable for Holiday?
	}
}
