/*
 * Lets the user toggle sound alarm, vibration and confirmation for an activity, and returns them
 * as one alarm code plus a confirm flag. In onCreate the incoming ALARM_VIBRATION code is split
 * into two booleans. The buttons flip those booleans and redraw their images. On OK,
 * setAlarmVibrateStatus folds the booleans back into a code, using the only-on-start-time checkbox
 * to pick the code family. For full-day activities the sound and vibration buttons are hidden and
 * a fixed code is returned.
 */
package com.melravel.handicalendar.calendar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.shared.util.HandiPreferences;
import com.melravel.handicalendar.shared.views.RootView;
import com.melravel.handicalendar.shared.widgets.Caption;
import com.melravel.handicalendar.shared.widgets.Toolbar;

public class SelectAlarmConfirmView extends RootView implements View.OnClickListener {

	/**
	 * Intent extra keys: the first three are read in onCreate, and the last two are written to the
	 * result on OK.
	 */
	public static final String ALARM_VIBRATION = "handiAlarmVibration";
	public static final String CONFIRM = "handiConfirm";
	public static final String FULL_DAY = "handiFullDay";
	public static final String SELECT_CONFIRM_RESULT = "handiConfirmResult";
	public static final String SELECT_ALARM_VIBRATION_RESULT = "handiAlarmVibrationResult";
	private ImageButton mSoundAlarmButton;
	private ImageButton mVibrationButton;
	private ImageButton mConfirmButton;
	private boolean mSoundAlarm;
	private boolean mVibration;
	private boolean mConfirm;
	private boolean mFullDay;
	private int mAlarmVibration;
	private CheckBox mOnlyOnStartTime;
	private boolean mAlarmOnlyOnStart;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		drawLayout(R.layout.alarm_confirm_view);
		if (mToolbar != null) {
			mToolbar.addButton(0, R.drawable.btn_back_pressed);
			mToolbar.addButton(4, R.drawable.btn_ok_pressed);
		}
		mSoundAlarmButton = (ImageButton) findViewById(R.id.soundalarm);
		mVibrationButton = (ImageButton) findViewById(R.id.vibration);;
		mConfirmButton = (ImageButton) findViewById(R.id.confirm);;
		mConfirmButton.setOnClickListener(this);
		mFullDay = getIntent().getBooleanExtra(FULL_DAY, false);
		// Confirmation defaults to on when the extra is absent.
		mConfirm = getIntent().getBooleanExtra(CONFIRM, true);
		setConfirmButton();
		setAlarmOnStartCheckBox();

		if (!mFullDay) {
			// The alarm code defaults to 0, which matches no case in
			// separateToAlarmAndVibrateButtons, so both sound and vibration start off.
			mAlarmVibration = getIntent().getIntExtra(ALARM_VIBRATION, 0);
			separateToAlarmAndVibrateButtons();	
			mSoundAlarmButton.setOnClickListener(this);
			mVibrationButton.setOnClickListener(this);	
			setSoundAlarmButton();
			setVibrationButton();
		}else{
			findViewById(R.id.soundalarmbutton).setVisibility(View.GONE);
			findViewById(R.id.vibrationbutton).setVisibility(View.GONE);	
			mSoundAlarmButton.setVisibility(View.GONE);
			mVibrationButton.setVisibility(View.GONE);	
			// Full-day activities return 104, because setAlarmVibrateStatus is skipped on OK.
			mAlarmVibration = 104;
		}
		
		Caption captionView = (Caption) findViewById(R.id.caption);
		if(mFullDay){
			captionView.setTitle(R.string.extra2);
		}else{
			captionView.setTitle(R.string.extra);
		}
		captionView.setIcon(R.drawable.add_activity_icn);
	}

	private void setSoundAlarmButton() {
		int img;
		if (mSoundAlarm) {
			img = R.drawable.alarm_sound;
		} else {
			img = R.drawable.alarm_no_alarm;
		}
		((ImageView)findViewById(R.id.soundalarm)).setImageResource(img);
	}

	private void setAlarmOnStartCheckBox() {
		HandiPreferences hp = new HandiPreferences(this);
		mOnlyOnStartTime = (CheckBox)findViewById(R.id.on_start_time);
		// The checkbox starts from the stored preference. A change only updates mAlarmOnlyOnStart,
		// which picks the code family on OK.
		mAlarmOnlyOnStart = hp.getBoolean(R.string.setting_alarm_only_start_time, false);
		mOnlyOnStartTime.setChecked(mAlarmOnlyOnStart);
		mOnlyOnStartTime.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mAlarmOnlyOnStart = isChecked;
			}
		});
	}

	private void setVibrationButton() {
		int img;
		if (mVibration) {
			img = R.drawable.alarm_vibrate;
		} else {
			img = R.drawable.extra_vibrate_off;
		}
		((ImageView)findViewById(R.id.vibration)).setImageResource(img);
	}

	private void setConfirmButton() {
		int img;
		if (mConfirm) {
			img = R.drawable.extra_confirmed;
		} else {
			img = R.drawable.extra_confirmed_off;
		}
		((ImageView)findViewById(R.id.confirm)).setImageResource(img);
	}

	@Override
	public void onClick(View v) {
		// Each button flips its own boolean and redraws only its own image; the code is not
		// computed until OK.
		if (v.equals(mSoundAlarmButton)) {
			mSoundAlarm = !mSoundAlarm;
			setSoundAlarmButton();
		} else if (v.equals(mVibrationButton)) {
			mVibration = !mVibration;
			setVibrationButton();
		} else if (v.equals(mConfirmButton)) {
			mConfirm = !mConfirm;
			setConfirmButton();
		}
	}

	@Override
	public void onToolbarClick(Toolbar toolbar, int id) {
		// 0: back button, 4: ok button
		switch (id) {
		case 0:
			// Back cancels without any result data.
			setResult(RESULT_CANCELED);
			finish();
			break;
		case 4:
			setResult(RESULT_OK);
			if (!mFullDay) {
				setAlarmVibrateStatus();
			}
			Intent returnIntent = new Intent();
			returnIntent.putExtra(SELECT_ALARM_VIBRATION_RESULT, mAlarmVibration);
			returnIntent.putExtra(SELECT_CONFIRM_RESULT, mConfirm);
			setResult(RESULT_OK, returnIntent);
			finish();
			break;
		default:
			break;
		}
		
	}

	private void separateToAlarmAndVibrateButtons() {
		mSoundAlarm = false;
		mVibration = false;
		// Codes 101 and 99 mean sound only, 100 and 95 mean both, and 102 and 96 mean vibration
		// only. Code 103 and any unknown code leave both off.
		switch (mAlarmVibration) {
		case 101:
			mSoundAlarm = true;
			break;
		case 100:
			mSoundAlarm = true;
			mVibration = true;
			break;
		case 102:
			mVibration = true;
			break;
		case 99:
			mSoundAlarm = true;
			break;
		case 95:
			mSoundAlarm = true;
			mVibration = true;
			break;
		case 96:
			mVibration = true;
			break;
		default:
			break;
		}

	}

	// Codes 95, 96 and 99 are used when the alarm is only on start time, 100-102 otherwise,
	// 103 when there is neither sound nor vibration.
	private void setAlarmVibrateStatus() {
		// Example: sound only with the checkbox ticked gives 99, and 101 when unticked. Neither
		// sound nor vibration gives 103 either way.
		if (mAlarmOnlyOnStart) {
			if (mSoundAlarm && mVibration) {
				mAlarmVibration = 95;
			} else if (mSoundAlarm) {
				mAlarmVibration = 99;
			} else if (mVibration) {
				mAlarmVibration = 96;
			} else {
				mAlarmVibration = 103;
			}
		} else {
			if (mSoundAlarm && mVibration) {
				mAlarmVibration = 100;
			} else if (mSoundAlarm) {
				mAlarmVibration = 101;
			} else if (mVibration) {
				mAlarmVibration = 102;
			} else {
				mAlarmVibration = 103;
			}
		}
	}
}
