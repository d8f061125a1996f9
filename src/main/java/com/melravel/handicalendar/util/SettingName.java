/*
 * Two string constants: a settings file name and the analog clock setting key.
 */
package com.melravel.handicalendar.util;

public class SettingName {

	public static final String SETTINGS_FILE = "handiCalendarSettings";
	public static final String USE_ANALOG_CLOCK = "useAnalogClock";

}
