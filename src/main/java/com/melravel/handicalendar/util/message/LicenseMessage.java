/*
 * A notifiable message of the "license" type that also stores an end date, as a long under the
 * endDate key of its data holder. The second constructor builds a fresh holder and fills both
 * values.
 */
package com.melravel.handicalendar.util.message;

import com.melravel.handicalendar.common.jackson.JacksonHolder;

public class LicenseMessage extends NotifiedMessageData {

	public static final String LICENSE_MESSAGE = "license";
	private static final String JSON_END_DATE = "endDate";

	public LicenseMessage(JacksonHolder data) {
		super(LICENSE_MESSAGE, data);
	}

	public LicenseMessage(long endDate, boolean notified) {
		super(LICENSE_MESSAGE, new JacksonHolder());
		setEndDate(endDate);
		setNotified(notified);
	}

	public long getEndDate() {
		return getData().getLongOrThrow(JSON_END_DATE);
	}

	public void setEndDate(long endDate) {
		getData().put(JSON_END_DATE, endDate);
	}
}
