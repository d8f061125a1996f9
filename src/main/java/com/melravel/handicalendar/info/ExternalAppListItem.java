/*
 * Holds the title, image data and settings id of one external app list row, with the values fixed
 * at construction and read back through getters.
 */
package com.melravel.handicalendar.info;

import com.melravel.handicalendar.shared.data.ListItemImageData;

public class ExternalAppListItem {

	private String mTitle;
	private ListItemImageData mImage;
	private String mSettingId;

	public ExternalAppListItem(String title, ListItemImageData image, String settingId) {
		mTitle = title;
		mImage = image;
		mSettingId = settingId;
	}

	public String getTitle() {
		return mTitle;
	}

	public ListItemImageData getImage() {
		return mImage;
	}

	public String getSettingsId() {
		return mSettingId;
	}
}
