/*
 * A message is a type string plus a JSON data holder. The type picks the factory and subclass, and
 * the two keys name the fields of its stored form.
 */
package com.melravel.handicalendar.util.message;

import com.melravel.handicalendar.common.jackson.JacksonHolder;

public class MessageData {

	public static final String JSON_TYPE = "type";
	public static final String JSON_DATA = "data";

	private String mType;
	private JacksonHolder mData;

	public MessageData(String type, JacksonHolder data) {
		this.mType = type;
		this.mData = data;
	}

	public String getType() {
		return mType;
	}

	public JacksonHolder getData() {
		return mData;
	}
}
