/*
 * Shows an about screen with the app version, hidden build details, backend server, license data,
 * device model and storage figures, plus a support id that can be copied. onCreate draws the
 * layout, sets the caption, adds the OK button and makes the two link views clickable. onResume
 * fills every text field again each time the screen returns to the front, so values follow current
 * settings and free space. The toolbar OK button (id 4) closes the screen.
 */
package com.melravel.handicalendar.shared.settings;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.os.StatFs;
import android.text.format.Formatter;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.melravel.handicalendar.BuildConfig;
import com.melravel.handicalendar.R;
import com.melravel.handicalendar.application.RootApplication;
import com.melravel.handicalendar.common.baseapplication.RootProject;
import com.melravel.handicalendar.common.helpers.HandiDate;
import com.melravel.handicalendar.common.path.PathHandler;
import com.melravel.handicalendar.common.settings.ConfigSettings;
import com.melravel.handicalendar.shared.util.VersionInfo;
import com.melravel.handicalendar.shared.views.SettingsView;
import com.melravel.handicalendar.shared.widgets.Caption;
import com.melravel.handicalendar.shared.widgets.Toolbar;
import com.melravel.handicalendar.util.DeviceUtil;
import com.melravel.handicalendar.util.StringUtils;

public class AboutSettingView extends SettingsView {
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		drawLayout(R.layout.about_settings_view);

		Caption caption = (Caption) findViewById(R.id.settingsCaption);
		if (caption != null) {
			caption.setTitle(R.string.abouthandi);
		}
		if(mToolbar != null) {
			// Button id 4 is the id onToolbarClick treats as OK, so the two numbers must stay in
			// step.
			mToolbar.addButton(4, R.drawable.btn_ok_pressed);
		}

		((TextView) findViewById(R.id.melravel_product_privacy_policy)).setMovementMethod(LinkMovementMethod.getInstance());
		((TextView) findViewById(R.id.research_and_evidens)).setMovementMethod(LinkMovementMethod.getInstance());

	}

    @Override
	protected void onResume() {
		super.onResume();

		final TextView versionView = (TextView) findViewById(R.id.version);
		versionView.setText(getVersionName());
		// Long press reveals the build details rows
		versionView.setOnLongClickListener(v -> {
			// These four rows stay hidden until this long press. Returning true consumes the
			// event, so no normal click fires after it.
			findViewById(R.id.versionCodeRow).setVisibility(View.VISIBLE);
			findViewById(R.id.gitHashRow).setVisibility(View.VISIBLE);
			findViewById(R.id.buildTypeRow).setVisibility(View.VISIBLE);
			findViewById(R.id.backendServerRow).setVisibility(View.VISIBLE);
			return true;
		});
		((TextView) findViewById(R.id.version_code)).setText(String.valueOf(BuildConfig.VERSION_CODE));
		((TextView) findViewById(R.id.git_hash)).setText("16217c2e");
		((TextView) findViewById(R.id.build_type)).setText("release");
		((TextView) findViewById(R.id.backend_server)).setText(ConfigSettings.WHALE_SERVER_BASE.get());
		((TextView) findViewById(R.id.license_code)).setText(ConfigSettings.WHALE_LICENSE_KEY.get());
		((TextView) findViewById(R.id.license_expiration_date)).setText(getLicenseEndDate());
		((TextView) findViewById(R.id.device_manufacturer_id)).setText(StringUtils.capitalize(DeviceUtil.getManufacturer()));
		((TextView) findViewById(R.id.modell_version_id)).setText(DeviceUtil.getModel());
		((TextView) findViewById(R.id.android_version_id)).setText(DeviceUtil.getAndroidVersion());
		((TextView) findViewById(R.id.primary_memory_id)).setText(PathHandler.getBasePath());
		((TextView) findViewById(R.id.free_memory_id)).setText(String.format(getString(R.string.part_of_whole),getPrimaryFreeStorageSize(),getPrimaryStorageSize()));

		final TextView supportId = (TextView) findViewById(R.id.support_id);
		supportId.setText(RootApplication.getSupportId());

		// A tap copies the support id to the clipboard as plain text labelled with the support_id
		// string, then confirms with a long toast.
		supportId.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				// The id is read again from RootApplication at tap time, not taken from the text
				// view.
				final ClipData clip = ClipData.newPlainText(getString(R.string.support_id), RootApplication.getSupportId());
				clipboard.setPrimaryClip(clip);

				Toast.makeText(RootProject.getContext(), R.string.support_id_copied, Toast.LENGTH_LONG).show();
			}
		});
	}

    @Override
	public void onToolbarClick(Toolbar toolbar, int buttonId) {
		switch (buttonId) {
		// Only id 4, the OK button added in onCreate, does anything; other ids are ignored.
		case 4:
			finish();
			break;
		}
	}

	private static String getLicenseEndDate(){
		// The stored end value is a long, wrapped in a HandiDate and formatted with the pattern
		// from the year_date_formatter resource.
		return (new HandiDate(ConfigSettings.WHALE_LICENSE_END_DATE.get().longValue())).format(RootProject.getContext().getString(R.string.year_date_formatter));
	}

	private static String getVersionName() {
		return new VersionInfo().getVersionName();
	}

	/**
	 * Total size is block count times block size, using the long getters so large volumes do not
	 * overflow int; for example 1,000,000 blocks of 4096 bytes gives 4,096,000,000 bytes.
	 */
	private String getPrimaryStorageSize() {
		StatFs stat_fs = new StatFs(PathHandler.getBasePath());
		return getFormattedStorageSize(stat_fs.getBlockCountLong() * stat_fs.getBlockSizeLong());
	}

	private String getFormattedStorageSize(long size){
		// Formatter.formatFileSize takes units and locale from this activity's context.
		return Formatter.formatFileSize(this, size);
	}

	/**
	 * Counts only the blocks available to the app, which can be fewer than all free blocks on the
	 * file system.
	 */
	private String getPrimaryFreeStorageSize() {
		StatFs stat_fs = new StatFs(PathHandler.getBasePath());
		return getFormattedStorageSize(stat_fs.getAvailableBlocksLong() * stat_fs.getBlockSizeLong());
	}

}
