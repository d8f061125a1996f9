/*
 * Simple info client that supplies only a fixed title and a generic icon, the same for any data.
 * Its view, identifier and created data are all null, and it reports that no customizing is
 * needed.
 */
package com.melravel.handicalendar.info;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.calendarbase.info.InfoData;
import com.melravel.handicalendar.calendarbase.model.ActivityInstance;
import com.melravel.handicalendar.common.baseapplication.RootProject;
import com.melravel.handicalendar.shared.info.HandiSimpleInfoClient;

public class UnknownHandiInfoClient implements HandiSimpleInfoClient {
	private static final long serialVersionUID = -365213839503125380L;

	@Override
	public String getTitle() {
		return RootProject.getContext().getResources().getString(R.string.unknown_info);
	}

	@Override
	public Drawable getIcon() {
		return RootProject.getContext().getResources().getDrawable(R.drawable.info_unknown_icn);
	}

	@Override
	public Drawable getIconFor(InfoData infoData) {
		return getIcon();
	}

	@Override
	public View getViewFor(InfoData infoData,
			ActivityInstance activityInstance, Context context) {
		// Callers get null here, so they must handle an item that has no view.
		return null;
	}

	@Override
	public String getId() {
		return null;
	}

	@Override
	public InfoData createInfoData() {
		return null;
	}

    @Override
    public boolean shouldBeCustomized() {
        return false;
     }
}
