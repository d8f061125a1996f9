/*
 * Stores a single web address under the "url" key, which is the same string as the type.
 * fromWebAddress builds a fresh map holding the address, fromData wraps an existing map, and
 * setWebAddress overwrites the stored value.
 */
package com.melravel.handicalendar.calendarbase.info.data;

import com.melravel.handicalendar.calendarbase.info.InfoData;

import java.util.HashMap;
import java.util.Map;

public class WebAddressInfoData extends InfoData {

	private static final long serialVersionUID = 929291950154763201L;
	public static final String TYPE = "url";
	private static final String WEBADDRESS_URL = "url";

	private WebAddressInfoData(final Map<String, Object> dataMap) {
		super(dataMap);
	}

	public static WebAddressInfoData fromWebAddress(String address) {
		final Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put(WEBADDRESS_URL, address);
		return new WebAddressInfoData(dataMap);
	}

	public static WebAddressInfoData fromData(Map<String, Object> dataMap) {
		return new WebAddressInfoData(dataMap);
	}

	@Override
	public String getType() {
		return TYPE;
	}

	public String getWebAddress() {
		return (String) get(WEBADDRESS_URL);
	}

	public void setWebAddress(String address) {
		set(WEBADDRESS_URL, address);
	}
}
