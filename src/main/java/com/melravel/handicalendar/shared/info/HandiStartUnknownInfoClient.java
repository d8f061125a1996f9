/*
 * Fallback client for start-app data that has no registered client and whose app is not on the
 * device. It shows a disabled button titled with the unsupported-app string and no icon.
 */
package com.melravel.handicalendar.shared.info;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.calendarbase.info.InfoData;
import com.melravel.handicalendar.calendarbase.model.ActivityInstance;
import com.melravel.handicalendar.common.baseapplication.RootProject;
import com.melravel.handicalendar.common.log.Logg;

public class HandiStartUnknownInfoClient extends HandiStartAppInfoClient {
	private static final long serialVersionUID = 9130476340272541331L;

	/**
	 * Not expected to be called: it logs through Logg.logAndCrasch and returns null.
	 */
	@Override
	public InfoData createInfoData() {
		Logg.logAndCrasch("Should never be possible to create unknown start app info data");
		return null;
	}

	/**
	 * The id equals the localized title, so it follows the device language.
	 */
	@Override
	public String getId() {
		return getTitle();
	}

	@Override
	public String getTitle() {
		return RootProject.getContext().getString(R.string.unsupported_info_app);
	}

	@Override
	public Drawable getIcon() {
		return null;
	}

	/**
	 * Reuses the start-app button but disables it.
	 */
	@Override
	public View getViewFor(InfoData infoData, ActivityInstance activityInstance, Context context) {
		View v = super.getViewFor(infoData, activityInstance, context);
		v.setEnabled(false);
		return v;
	}
}
