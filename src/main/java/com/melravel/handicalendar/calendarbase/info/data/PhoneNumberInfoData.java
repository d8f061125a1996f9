/*
 * Stores a contact's name, number and an image string in the InfoData map, under the keys "name",
 * "number" and "androidImage". The public no-argument constructor starts from an empty map, and
 * the setters return this so calls chain, for example new
 * PhoneNumberInfoData().setName(n).setPhoneNumber(p). fromData instead wraps a map that may
 * already hold these keys.
 */
package com.melravel.handicalendar.calendarbase.info.data;

import com.melravel.handicalendar.calendarbase.info.InfoData;

import java.util.HashMap;
import java.util.Map;

public class PhoneNumberInfoData extends InfoData {
	private static final long serialVersionUID = -7468456671231912489L;
	public static final String TYPE = "phone";

	public static final String ANDROID_IMAGE = "androidImage";
	public static final String PHONE_NAME = "name";
	public static final String PHONE_NUMBER = "number";

	public PhoneNumberInfoData() {
		this(new HashMap<String, Object>());
	}

	private PhoneNumberInfoData(final Map<String, Object> dataMap) {
		super(dataMap);
	}

	public static PhoneNumberInfoData fromData(Map<String, Object> dataMap) {
		return new PhoneNumberInfoData(dataMap);
	}

	@Override
	public String getType() {
		return TYPE;
	}

	public String getName() {
		return (String) get(PHONE_NAME);
	}

	public PhoneNumberInfoData setName(String name) {
		set(PHONE_NAME, name);
		return this;
	}

	public String getPhoneNumber() {
		return (String) get(PHONE_NUMBER);
	}

	public PhoneNumberInfoData setPhoneNumber(String number) {
		set(PHONE_NUMBER, number);
		return this;
	}

	public String getImage() {
		return (String) get(ANDROID_IMAGE);
	}

	public PhoneNumberInfoData setImage(String image) {
		set(ANDROID_IMAGE, image);
		return this;
	}

}
