/*
 * A notifiable message of the "credential" type. Its data holds only the notified flag, either
 * parsed from storage or built fresh from a boolean.
 */
package com.melravel.handicalendar.util.message;

import com.melravel.handicalendar.common.jackson.JacksonHolder;

public class CredentialsMessage extends NotifiedMessageData {
	public static final String CREDENTIALS_MESSAGE = "credential";

	public CredentialsMessage(JacksonHolder data) {
		super(CREDENTIALS_MESSAGE, data);
	}

	public CredentialsMessage(boolean notified) {
		super(CREDENTIALS_MESSAGE, new JacksonHolder());
		setNotified(notified);
	}
}
