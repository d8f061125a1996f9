/*
 * Factory bound to the credential type. It rebuilds stored credential entries as
 * CredentialsMessage objects and reports whether the stored one is still unnotified.
 */
package com.melravel.handicalendar.util.message;

import com.melravel.handicalendar.common.jackson.JacksonHolder;

public class CredentialsMessageFactory extends MessageFactory {

	public CredentialsMessageFactory() {
		super(CredentialsMessage.CREDENTIALS_MESSAGE);
	}

	@Override
	public MessageData createMessageObject(String type, JacksonHolder data) {
		if (CredentialsMessage.CREDENTIALS_MESSAGE.equals(type)) {
			return new CredentialsMessage(data);
		} else {
			return super.createMessageObject(type, data);
		}
	}

    public boolean hasUnnotifiedMessage() {
        if (super.hasMessage()) {
            // The cast relies on entries of this type being CredentialsMessage objects, which is
            // how the loading constructor creates them through createMessageObject.
            return !((CredentialsMessage)getMessage()).hasNotified();
        }
        return false;
    }
}
