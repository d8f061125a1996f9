/*
 * Adds a boolean notified flag kept inside the message's own data holder under the notified key,
 * so it is saved and reloaded with the rest of the data.
 */
package com.melravel.handicalendar.util.message;

import com.melravel.handicalendar.common.jackson.JacksonHolder;

abstract public class NotifiedMessageData extends MessageData {

	private static final String JSON_NOTIFIED = "notified";

	public NotifiedMessageData(String type, JacksonHolder data) {
		super(type, data);
	}

	public boolean hasNotified() {
		return getData().getBooleanOrThrow(JSON_NOTIFIED);
	}

	public void setNotified(boolean notified) {
		getData().put(JSON_NOTIFIED, notified);
	}
}
