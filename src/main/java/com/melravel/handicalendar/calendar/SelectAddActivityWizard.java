/*
 * Picks one of two add-activity wizards by the setting_addactivity preference and launches it with
 * the optional start date and a hardware-key handler. When the wizard returns, the view hands the
 * wizard's result back to its own caller and finishes.
 */
package com.melravel.handicalendar.calendar;

import android.content.Intent;
import android.os.Bundle;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.shared.other.WizardHwKeyClick;
import com.melravel.handicalendar.shared.util.HandiPreferences;
import com.melravel.handicalendar.shared.views.RootView;

public class SelectAddActivityWizard extends RootView {

	/**
	 * Marks a missing currentDate extra; in that case no start date is forwarded.
	 */
	private static final int DEFAULT_DATE = -1;
	private Long mStartDate;
	public static final String CURRENT_DATE = "currentDate";
	private static final int REQUEST_ADD_ACTIVITY = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mStartDate = getIntent().getLongExtra(CURRENT_DATE, DEFAULT_DATE);
		// The wizard is launched only when savedInstanceState is null, so a recreated view does
		// not start a second wizard.
		if (savedInstanceState == null) {
			loadWizard();
		}
	}

	private void loadWizard() {
		// Setting value 0, which is also the default, selects AddActivityViaEditViewWizard; any
		// other value selects AddActivityWizard.
		boolean isOldAddActivity = HandiPreferences.getInt(this,R.string.setting_addactivity,0) == 0 ;
		Intent wizardIntent;
		if (isOldAddActivity) {
			wizardIntent = new Intent(this, AddActivityViaEditViewWizard.class);
			if(mStartDate != DEFAULT_DATE){
				wizardIntent.putExtra("activityStartDate", mStartDate);
			}
		} else {
			wizardIntent = new Intent(this, AddActivityWizard.class);
			if(mStartDate != DEFAULT_DATE){
				wizardIntent.putExtra("activityStartDate", mStartDate);
			}
		}
		wizardIntent.putExtra("rootViewHardwareClickHandler", getHwClickHandler());
		startActivityForResult(wizardIntent, REQUEST_ADD_ACTIVITY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_ADD_ACTIVITY:
			if (resultCode == RESULT_OK) {
				// The wizard's data is passed back unchanged for both outcomes, and then this view
				// finishes.
				setResult(RESULT_OK, data);
			} else {
				setResult(RESULT_CANCELED, data);
			}
			finish();
			break;
		default:
			break;
		}
	}

	private WizardHwKeyClick getHwClickHandler() {
		return new WizardHwKeyClick(R.string.activity_wizard_cancel, R.drawable.add_activity_icn, CalendarView.class.getName());
	}
}
