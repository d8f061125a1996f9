/*
 * Lets the user turn code protection on or off and choose the code, then stores both in
 * preferences only when the OK toolbar button is pressed. The checkbox controls whether the code
 * button is enabled. That button opens a code input wizard for a result. A returned code is kept
 * in mCodeBtnText and shown zero-padded until onSaveSettings writes it. Cancel finishes without
 * writing anything.
 */
package com.melravel.handicalendar.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.shared.util.HandiPreferences;
import com.melravel.handicalendar.shared.views.SettingsView;
import com.melravel.handicalendar.shared.widgets.Caption;
import com.melravel.handicalendar.shared.widgets.Toolbar;

public class CodeProtectSettingView extends SettingsView implements View.OnClickListener {

	/**
	 * Code used when no code has been stored yet; the %04d format shows it as "0353".
	 */
	public static final int DEFAULT_CODE = 353;
	private static final int CODE_PROTECT_REQUEST = 101;
	private Button mCodeBtn;
	private CheckBox mCodeProtectCheckBox;
	// The current code
	private int mCodeBtnText = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		drawLayout(R.layout.code_protect_setting_view);
		
		initCaption();

		initToolbar();

		HandiPreferences prefs = new HandiPreferences(this);
		mCodeProtectCheckBox = (CheckBox) findViewById(R.id.codeProtectCheckbox);
		mCodeBtn = (Button) findViewById(R.id.btnCodeProtectCode);

		mCodeProtectCheckBox.setOnClickListener(this);
		mCodeBtn.setOnClickListener(this);

		// Get existing settings
		mCodeProtectCheckBox.setChecked(prefs.getBoolean(getString(R.string.setting_codeprotect), false));
		mCodeBtnText = prefs.getInt(getString(R.string.setting_codeprotect_code), DEFAULT_CODE);
		mCodeBtn.setText(String.format("%04d", mCodeBtnText));

		// setChecked does not fire the click listener, so the code button's enabled state is
		// matched to the restored checkbox here by hand.
		onHandleCheckBoxClicked();
	}

	@Override
	public void onToolbarClick(Toolbar toolbar, int resourceId) {
		switch (resourceId) {
		// These are the button ids added in initToolbar: 4 saves and closes, 0 closes without
		// saving.
		case 4:
			onSaveSettings();
			break;
		case 0:
			finish();
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.codeProtectCheckbox:
			onHandleCheckBoxClicked();
			break;
		case R.id.btnCodeProtectCode:
			onHandleCodeBtnClick();
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Receive the wizard result
		if (requestCode == CODE_PROTECT_REQUEST && resultCode == Activity.RESULT_OK) {
			// A missing extra yields -1, which leaves the current code as it is.
			Integer code = data.getIntExtra("com.melravel.handicalendar.settings.CodeProtectCodeInput.CODE", -1);
			if (code != -1) {
				setCode(code);
			}
		}
	}

	private void onHandleCheckBoxClicked() {
		mCodeBtn.setEnabled(mCodeProtectCheckBox.isChecked());
	}

	private void setCode(Integer code) {
		mCodeBtnText = code;
		mCodeBtn.setText(String.format("%04d", code));
	}

	private void onSaveSettings() {
		HandiPreferences prefs = new HandiPreferences(this);
		SharedPreferences.Editor ed = prefs.getEditor();

		// Inserting/editing an off code
		if (shouldSaveCode()) {
			ed.putInt(getString(R.string.setting_codeprotect_code), mCodeBtnText);
		}

		// The on/off flag is written on every save, but the code is written only while protection
		// is checked, so unchecking keeps the previously stored code.
		ed.putBoolean(getString(R.string.setting_codeprotect), mCodeProtectCheckBox.isChecked());
		// apply updates the in-memory preferences at once and writes to disk in the background, so
		// finishing right after does not wait for the disk.
		ed.apply();

		finish();
	}

	private boolean shouldSaveCode() {
		return mCodeProtectCheckBox.isChecked() && mCodeBtnText != -1;
	}

	private void onHandleCodeBtnClick() {
		Intent intent = new Intent(this, WizardCodeProtectInput.class);
		intent.putExtra("com.melravel.handicalendar.settings.WizardCodeProtectInput.MODE", true);
		// The chosen code comes back through onActivityResult under CODE_PROTECT_REQUEST.
		startActivityForResult(intent, CODE_PROTECT_REQUEST);
	}

	/**
	 * Handle the caption
	 */
	private void initCaption() {
		Caption caption = (Caption) findViewById(R.id.settingsCaption);
		// The layout may have no caption; in that case the title is skipped.
		if (caption != null) {
			caption.setTitle(R.string.code_protection_setting_title);
		}
	}
	
	/**
	 * Handle the toolbar
	 */
	private void initToolbar() {
		// mToolbar is inherited from SettingsView; buttons are added only when it is present.
		if (mToolbar != null) {
			mToolbar.addButton(0, R.drawable.btn_cancel_pressed);
			mToolbar.addButton(4, R.drawable.btn_ok_pressed);
		}
	}
}
