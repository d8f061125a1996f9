/*
 * Keeps the map of an entry together with the type string it was built with, and getType returns
 * that string instead of a fixed constant.
 */
package com.melravel.handicalendar.calendarbase.info.data;

import com.melravel.handicalendar.calendarbase.info.InfoData;

import java.util.Map;

public class NotSupportedInfoData extends InfoData {
	private static final long serialVersionUID = -8332348314673033450L;
	private String mType;

	public NotSupportedInfoData(String type, Map<String, Object> dataMap) {
		super(dataMap);
		this.mType = type;
	}

	@Override
	public String getType() {
		return mType;
	}
}
