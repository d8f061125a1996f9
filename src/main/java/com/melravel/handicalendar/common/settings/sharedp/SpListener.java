package com.melravel.handicalendar.common.settings.sharedp;

/**
 * Notified by SpSettingsEditor after every write, even when the commit fails.
 */
public interface SpListener {
	/**
	 * If listener is used, this will get called after write() in Editor
	 */
	void onSettingChanged();
}
