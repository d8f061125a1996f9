/*
 * Pairs a voice name with a locale string; both are set only in the constructor.
 */
package com.melravel.handicalendar.common.helpers;

public class AcapelaVoiceInfo {
	
	private String mName;
	private String mLocale;
	
	public AcapelaVoiceInfo(String name, String locale) {
		mName = name;
		mLocale = locale;
	}
	
	public String getName() {
		return mName;
	}
	
	public String getLocale() {
		return mLocale;
	}
}
