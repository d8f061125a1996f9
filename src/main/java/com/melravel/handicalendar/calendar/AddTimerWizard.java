/*
 * A multi-step wizard screen that builds a timer by launching picker screens one after another and
 * collecting their results. onCreate reads the settings and launch extras, then builds an ordered
 * step list. Each step starts a picker for a result, and onActivityResult writes what it returns
 * into mBaseTimer and moves forward or back in the list. When the list runs out, saveTimer does
 * one of three things: it stores a base timer, returns info data, or adds a running timer
 * activity. mSequencePosition, mCurrentViewID and mBaseTimer are shared across these calls.
 */
package com.melravel.handicalendar.calendar;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.format.DateUtils;
import android.view.Window;
import android.view.WindowManager;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.calendarbase.dao.ActivityDao;
import com.melravel.handicalendar.calendarbase.info.data.TimerInfoData;
import com.melravel.handicalendar.calendarbase.model.WhaleActivity;
import com.melravel.handicalendar.common.helpers.HandiDate;
import com.melravel.handicalendar.common.path.PathHandler;
import com.melravel.handicalendar.info.BaseTimerWrapper;
import com.melravel.handicalendar.shared.info.HandiInfoCreateData;
import com.melravel.handicalendar.shared.other.WizardHwKeyClick;
import com.melravel.handicalendar.shared.util.HandiPreferences;
import com.melravel.handicalendar.shared.util.StringsUtil;
import com.melravel.handicalendar.shared.views.RootView;
import com.melravel.handicalendar.shared.views.pickers.TextInputView;
import com.melravel.handicalendar.shared.views.pickers.TimeInputView;
import com.melravel.handicalendar.sortable.imagepicker.ImagePickerView;
import com.melravel.handicalendar.sortable.timer.BaseTimerDao;
import com.melravel.handicalendar.sortable.timer.BaseTimerLocalSortable;

import java.util.ArrayList;
import java.util.List;

public class AddTimerWizard extends RootView {
	public static final String IS_BASE_TIMER_WIZARD = "handiIsTimeBaseActivityWizard";
	/**
	 * Set from the launch extra; when true, the wizard edits a stored base timer and always runs
	 * the time, name and image steps.
	 */
	private boolean mIsBaseTimerWizard;
	/**
	 * The timer being built. In the info case it is replaced by a BaseTimerWrapper, and other code
	 * casts it back to that type.
	 */
	private BaseTimerLocalSortable mBaseTimer;

	//settings
	private HandiPreferences mSettings;
	private boolean mSettingShowBaseTimer, mSettingSelectImage, mSettingEnterName;
	private int mSettingTimerType;
	private final static int TIME_FORMAT_99 = 0, TIME_FORMAT_999 = 1, TIME_FORMAT_HOURS_MINUTES = 2;

	/**
	 * True when the launch intent carries the info extra; saveTimer then returns info data instead
	 * of storing anything.
	 */
	private boolean mIsInfoTimerWizard;
	
	//wizard sequence
	private final List<Integer> mSequenceList = new ArrayList<Integer>();
	/**
	 * Index in mSequenceList of the step now shown, used by goToPreviousView to step back.
	 */
	private int mSequencePosition = 0;
	/**
	 * Request code of the step to show next; -1 makes setCurrentView finish the activity.
	 */
	private int mCurrentViewID = 0;


	//wizard views
	private final static int REQUEST_BASETIMER = 101,
							 REQUEST_TIME = 102,
							 REQUEST_NAME = 103,
							 REQUEST_SELECT_IMAGE = 104,
							 REQUEST_FINISHED = 105,
							 INVALID_DATA_RESULT = 106;

	private int mViewMode = 101;

	private WizardHwKeyClick mWizardHwKeyClick;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		mSettings = new HandiPreferences(this);
		// Settings must be loaded first, because the info block and defineSequenceList below both
		// read them.
		getViewSettings();

		Intent intent = getIntent();
		if (intent.hasExtra("se.melravel.shared.views.RootView.SETTINGS_MODE")) {
			mViewMode = intent.getIntExtra("se.melravel.shared.views.RootView.SETTINGS_MODE", 101);
		}
		mIsBaseTimerWizard = intent.getBooleanExtra(IS_BASE_TIMER_WIZARD, false);
		if(intent.hasExtra("selected_data_item_id")){
			mBaseTimer = (BaseTimerLocalSortable) BaseTimerDao.get(intent.getStringExtra("selected_data_item_id"));
		}

		// With no stored timer found, a fresh one is created, placed in the opened group when that
		// extra is present.
		if(mBaseTimer == null){
			mBaseTimer = new BaseTimerLocalSortable();
			if(intent.hasExtra("opened_data_item_group_id")){
				mBaseTimer.setGroupId(intent.getStringExtra("opened_data_item_group_id"));
			}
		}

		// In the info case, any timer loaded above is dropped in favour of a wrapper around the
		// passed data or empty data. Name and icon are blanked when their steps are disabled, so
		// values carried over from earlier data are not kept.
		if (isInfoState(intent)) {
			if (intent.hasExtra("infoExtraData")) {
				TimerInfoData data = (TimerInfoData) getIntent().getSerializableExtra("infoExtraData");
				mBaseTimer = new BaseTimerWrapper(data);
			} else {
				mBaseTimer = new BaseTimerWrapper(new TimerInfoData());
			}

			mIsInfoTimerWizard = true;
			if (!mSettingEnterName) {
				mBaseTimer.setName("");
			}
			if (!mSettingSelectImage) {
				mBaseTimer.setIcon("");
			}
		}

		// Runs after mIsBaseTimerWizard is set, since the cancel text depends on it.
		mWizardHwKeyClick = getHwClickHandler();
		
		defineSequenceList();
		mSequencePosition = 0;
		// Every branch of defineSequenceList adds REQUEST_TIME, so the list is never empty here.
		mCurrentViewID = mSequenceList.get(0);
		setCurrentView();
	}

	/**
	 * Shows the step for mCurrentViewID. REQUEST_FINISHED saves without showing a screen, and any
	 * unknown id, such as -1, closes the wizard.
	 */
	private void setCurrentView() {
		switch (mCurrentViewID) {
			case REQUEST_BASETIMER:
				onPickBaseTimer();
				break;
			case REQUEST_TIME:
				onPickTime();
				break;
			case REQUEST_NAME:
				onPickName();
				break;
			case REQUEST_SELECT_IMAGE:
				onPickImage();
				break;
			case REQUEST_FINISHED:
				saveTimer();
				break;
			default:
				finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled picker moves back one step; on the first step this leads to finish().
		if (resultCode == RESULT_CANCELED) {
			goToPreviousView();
			setCurrentView();
			return;
		}
		
		// A chosen base timer skips all later steps and saves at once. The info wizard copies its
		// name, icon and duration into the wrapper. Otherwise the stored timer becomes mBaseTimer.
		// If nothing valid was picked, control falls through and advances from the base-timer step
		// to the time step.
		if (requestCode == REQUEST_BASETIMER && data.hasExtra("selected_data_item_id")) {
			BaseTimerLocalSortable baseTimerData = (BaseTimerLocalSortable) BaseTimerDao.get(data.getStringExtra("selected_data_item_id"));
			if(baseTimerData != null && mIsInfoTimerWizard){
				BaseTimerWrapper baseTimerWrapper = (BaseTimerWrapper)mBaseTimer;
				baseTimerWrapper.setName(baseTimerData.getName());
				baseTimerWrapper.setIcon(baseTimerData.getIcon());
				baseTimerWrapper.setDuration(baseTimerData.getDuration());
				mCurrentViewID = REQUEST_FINISHED;
				setCurrentView();
				return;
			}else if (baseTimerData != null){
				mBaseTimer = baseTimerData;
				mCurrentViewID = REQUEST_FINISHED;
				setCurrentView();
				return;
			}
		} else if (requestCode == REQUEST_TIME) {
			// The duration defaults to 0 when the picker returns no value.
			mBaseTimer.setDuration(data.getLongExtra("se.melravel.shared.timeinputview.InputResult", 0));
		} else if (requestCode == REQUEST_NAME) {
			String name = data.getStringExtra("handiTextInputResult");
			if (name != null) {
				mBaseTimer.setName(name);
			}
		} else if (requestCode == REQUEST_SELECT_IMAGE) {
			String iconName = data.getStringExtra("handiImagePathResult");
			// The picker returns an absolute path; it is stored as a relative path or URI, and
			// onPickImage converts it back.
			mBaseTimer.setIcon(PathHandler.absoluteToRelativeOrUri(iconName));
		}else if (requestCode == INVALID_DATA_RESULT) {
			goToPreviousView();
			setCurrentView();
			return;
		}
		
		// Moves to the step after the one that just returned, not the one after mSequencePosition.
		goToNextView(requestCode);
		setCurrentView();
	}

	private void onPickBaseTimer() {
		Intent i = new Intent(this, BaseTimerListView.class);
		i.putExtra("rootViewHardwareClickHandler", mWizardHwKeyClick);
		if (mIsInfoTimerWizard) {
			// The flag is passed on only for the info wizard.
			i.putExtra("is_info_timer_wizard", true);
		}
		startActivityForResult(i, REQUEST_BASETIMER);
	}

	private void onPickTime() {
		Intent intent = new Intent(this, TimeInputView.class);
		intent.putExtra("se.melravel.shared.timeinputview.CaptionTitle", R.string.settimer);
		intent.putExtra("se.melravel.shared.timeinputview.Captionicon", R.drawable.timer_icn);
		intent.putExtra("se.melravel.shared.views.RootView.SETTINGS_MODE", mViewMode);
		intent.putExtra("se.melravel.shared.timeinputview.TIME", mBaseTimer.getDuration());

		// The toolbar type is 3 when a name or image step is enabled, otherwise 2.
		if(mSettingEnterName || mSettingSelectImage){
			intent.putExtra("handiTimeToolbarType", 3);
		}else{
			intent.putExtra("handiTimeToolbarType", 2);
		}


		intent.putExtra("rootViewHardwareClickHandler", mWizardHwKeyClick);
		// Settings values 0, 1 and 2 map to the same STATE value; any other value sends no STATE
		// extra.
		switch (mSettingTimerType) {
		case TIME_FORMAT_99: {
			intent.putExtra("se.melravel.shared.timeinputview.STATE", 0);
		}
			break;
		case TIME_FORMAT_999: {
			intent.putExtra("se.melravel.shared.timeinputview.STATE", 1);
		}
			break;
		case TIME_FORMAT_HOURS_MINUTES: {
			intent.putExtra("se.melravel.shared.timeinputview.STATE", 2);
		}
			break;
		}
		startActivityForResult(intent, REQUEST_TIME);
	}

	private void onPickName() {
		Intent intent = new Intent(this, TextInputView.class);
		// An empty name is pre-filled with a name derived from the duration.
		if (!StringsUtil.isNullOrEmpty(mBaseTimer.getName())) {
			intent.putExtra("handiTextInputPreFilledText", mBaseTimer.getName());
		} else {
			intent.putExtra("handiTextInputPreFilledText", getDefaultName());
		}
		intent.putExtra("se.melravel.shared.views.pickers.TextInputView.PRE_SELECTED_TEXT", true);
		intent.putExtra("se.melravel.shared.views.pickers.TextInputView.NOT_EMPTY_TEXT", true);
		intent.putExtra("se.melravel.shared.views.pickers.TextInputView.CAPTION_TITLE", getResources().getString(R.string.nametimer));
		intent.putExtra("se.melravel.shared.views.RootView.SETTINGS_MODE", mViewMode);
		intent.putExtra("handiInputType", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		intent.putExtra("rootViewHardwareClickHandler", mWizardHwKeyClick);

		startActivityForResult(intent, REQUEST_NAME);
	}

	private void onPickImage() {
		Intent intent = new Intent(this, ImagePickerView.class);
		intent.putExtra("handiToolbarMode", 2);
		intent.putExtra("rootViewHardwareClickHandler", mWizardHwKeyClick);
		intent.putExtra("se.melravel.shared.views.RootView.SETTINGS_MODE", mViewMode);
		if (!StringsUtil.isNullOrEmpty(mBaseTimer.getIcon())) {
			intent.putExtra("handiPreSelectedImage", PathHandler.relativeOrUriToAbsolute(mBaseTimer.getIcon()));
		}

		startActivityForResult(intent, REQUEST_SELECT_IMAGE);
	}

	private void saveTimer() {
		// A name that is still empty gets the duration-based default before saving.
		if (StringsUtil.isNullOrEmpty(mBaseTimer.getName())) {
			mBaseTimer.setName(getDefaultName());
		}

		// A stored base timer returns its id to the caller.
		if (mIsBaseTimerWizard) {
			BaseTimerDao.save(mBaseTimer);
			Intent data = new Intent();
			data.putExtra("selected_data_item_id", mBaseTimer.getId());
			setResult(RESULT_OK, data);
			finish();
		} else if (mIsInfoTimerWizard) {
			HandiInfoCreateData.setInfoDataAsResult(this, ((BaseTimerWrapper) mBaseTimer).getTimerInfoData());
			finish();
		} else {
			// A new timer activity starts now and ends after the chosen duration. The duration is
			// narrowed to int for setDuration but added as a long for the end time.
			WhaleActivity timerActivity = new WhaleActivity();
			timerActivity.setTimer(true);
			timerActivity.setAlarmType(101);

			final String image = PathHandler.relativeOrUriToAbsolute(mBaseTimer.getIcon());
			timerActivity.setAbsoluteIconPath(image);
			timerActivity.setStartTime(new HandiDate().getDateTimeInMs());
			timerActivity.setDuration((int) mBaseTimer.getDuration());
			timerActivity.setEndTime(new HandiDate().getDateTimeInMs() + mBaseTimer.getDuration());
			timerActivity.setTitle(mBaseTimer.getName());

			ActivityDao.addOrUpdateWhaleActivity(timerActivity);
			onDone();
		}
	}

	private void getViewSettings() {
		mSettingShowBaseTimer = mSettings.getBoolean(R.string.setting_picktimer, false);
		mSettingSelectImage = mSettings.getBoolean(R.string.setting_choose_picture, true);
		mSettingEnterName = mSettings.getBoolean(R.string.setting_nametimer, true);
		mSettingTimerType = mSettings.getInt(R.string.setting_timertype, 0);
	}

	/**
	 * Rebuilds the step list. The base-timer step is used only when the setting is on and at least
	 * one base timer exists.
	 */
	private void defineSequenceList() {
		mSequenceList.clear();
		boolean hasBaseTimers = BaseTimerDao.getSize() > 0;

		if(mIsBaseTimerWizard){
			mSequenceList.add(REQUEST_TIME);
			mSequenceList.add(REQUEST_NAME);
			mSequenceList.add(REQUEST_SELECT_IMAGE);
		}else if (mSettingShowBaseTimer && hasBaseTimers) {
			mSequenceList.add(REQUEST_BASETIMER);
			mSequenceList.add(REQUEST_TIME);
			
			if (mSettingEnterName) {
				mSequenceList.add(REQUEST_NAME);
			} 
			if (mSettingSelectImage) {
				mSequenceList.add(REQUEST_SELECT_IMAGE);
			}
		}else{
			mSequenceList.add(REQUEST_TIME);

			if (mSettingEnterName) {
				mSequenceList.add(REQUEST_NAME);
			}

			if (mSettingSelectImage) {
				mSequenceList.add(REQUEST_SELECT_IMAGE);
			}
		}
	}
	
	/**
	 * If requestCode is not in the list, the lookup gives -1 and the increment makes it 0, so the
	 * wizard returns to the first step. Past the last step, the wizard moves to REQUEST_FINISHED.
	 */
	private void goToNextView(int requestCode) {
		mSequencePosition = getSequencePosition(requestCode);
		mSequencePosition++;

		if (mSequencePosition < mSequenceList.size()) {
			mCurrentViewID = mSequenceList.get(mSequencePosition);
		} else {
			mCurrentViewID = REQUEST_FINISHED;
		}
	}
	
	/**
	 * From position 0 there is no earlier step, so the id becomes -1 and the activity closes.
	 */
	private void goToPreviousView(){
		if(mSequencePosition > 0){
			--mSequencePosition;
			mCurrentViewID = mSequenceList.get(mSequencePosition);
		}else{
			mCurrentViewID = -1;
		}
	}
	
	/**
	 * Finds the first index holding requestId, or -1 if it is absent.
	 */
	private int getSequencePosition(int requestId) {
		for (int i = 0; i < mSequenceList.size(); i++) {
			if (mSequenceList.get(i) == requestId) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Chooses resource format strings by duration and applies them to the duration. For example,
	 * 5,400,000 ms (90 minutes) is at least one hour but under two, so the singular hour format is
	 * used. The remaining 30 minutes is two or more, so the plural minutes format follows after a
	 * space. Under one minute, the format string is empty.
	 */
	private String getDefaultName() {
		HandiDate time = new HandiDate();
		
		time.setTime((int) mBaseTimer.getDuration());
		StringBuilder dateFormat = new StringBuilder();
				
		if (mBaseTimer.getDuration() >= 2 * DateUtils.HOUR_IN_MILLIS) {
			dateFormat.append(getString(R.string.hours_date_formatted));
		} else  {
			if(mBaseTimer.getDuration() >= DateUtils.HOUR_IN_MILLIS) {
				dateFormat.append(getString(R.string.hour_date_formatted));
			}
		}
		
		if(mBaseTimer.getDuration() % DateUtils.HOUR_IN_MILLIS >= 2 * DateUtils.MINUTE_IN_MILLIS) {
			if(dateFormat.length() > 0) {
				dateFormat.append(" ");
			}
			dateFormat.append(getString(R.string.minutes_date_formatted));
		}else  {
			if(mBaseTimer.getDuration() % DateUtils.HOUR_IN_MILLIS >= DateUtils.MINUTE_IN_MILLIS) {
				if(dateFormat.length() > 0) {
					dateFormat.append(" ");
				}
				dateFormat.append(getString(R.string.minute_date_formatted));
			}
		}

		return time.format(dateFormat.toString());
	}
	
	/**
	 * The cancel text differs between the base-timer wizard and the normal wizard; the handler
	 * also names CalendarView's class.
	 */
	private WizardHwKeyClick getHwClickHandler(){
		int cancelStringId = (mIsBaseTimerWizard ? R.string.base_timer_wizard_cancel 
					   								   : R.string.timer_wizard_cancel);

		return new WizardHwKeyClick(cancelStringId, R.drawable.timer_icn, CalendarView.class.getName());
	}
	
	/**
	 * Returns the current time so the caller can show today.
	 */
	private void onDone() {
		Intent data = new Intent();
		data.putExtra("handiCalendarViewDayToDisplay", System.currentTimeMillis());
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * Tests the "infoExtra" key, while onCreate reads the payload from "infoExtraData".
	 */
	private static boolean isInfoState(Intent intent){
		return intent.hasExtra("infoExtra");
	}
}
