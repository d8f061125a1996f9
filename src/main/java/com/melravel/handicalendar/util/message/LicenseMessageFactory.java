/*
 * Factory bound to the license type. It rebuilds stored license entries as LicenseMessage objects
 * and reports whether the stored one is still unnotified.
 */
package com.melravel.handicalendar.util.message;

import com.melravel.handicalendar.common.jackson.JacksonHolder;

public class LicenseMessageFactory extends MessageFactory {

	public LicenseMessageFactory() {
		super(LicenseMessage.LICENSE_MESSAGE);
	}

	@Override
	public MessageData createMessageObject(String type, JacksonHolder data) {
		if (LicenseMessage.LICENSE_MESSAGE.equals(type)) {
			return new LicenseMessage(data);
		} else {
			return super.createMessageObject(type, data);
		}
	}

	public boolean hasUnnotifiedMessage() {
		if (super.hasMessage()) {
			// The cast relies on license entries having been created as LicenseMessage objects by
			// createMessageObject during loading.
			return !((LicenseMessage) getMessage()).hasNotified();
		}
		return false;
	}
}
