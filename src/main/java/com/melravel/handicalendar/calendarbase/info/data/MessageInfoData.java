/*
 * Represents a message entry whose body, recipient list and protocol live under fixed keys in the
 * map held by InfoData, and every accessor reads or writes that map through get and set. fromData
 * wraps a map that already holds these keys. smsFromText starts from an empty map and fills the
 * recipient, the body and then the protocol, so the result is complete as soon as it is returned.
 */
package com.melravel.handicalendar.calendarbase.info.data;

import com.melravel.handicalendar.calendarbase.info.InfoData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageInfoData extends InfoData {
	private static final long serialVersionUID = 5505062251723485066L;
	public static final String TYPE = "message";

	private static final String SMS_PROTOCOL = "sms";
	private static final String RECIPIENTS_FIELD = "recipients";
	private static final String BODY_FIELD = "body";
	private static final String PROTOCOL_FIELD = "protocol";

	private MessageInfoData(Map<String, Object> dataMap) {
		super(dataMap);
	}

	public static MessageInfoData fromData(Map<String, Object> dataMap) {
		return new MessageInfoData(dataMap);
	}

	/**
	 * The recipient list gets exactly one entry, phoneNbr, and the protocol is fixed to "sms".
	 */
	public static MessageInfoData smsFromText(String sms, String phoneNbr) {
		final MessageInfoData messageInfoData = new MessageInfoData(
				new HashMap<String, Object>());
		messageInfoData.setASingleRecipient(phoneNbr);
		messageInfoData.setTextBody(sms);
		messageInfoData.setProtocolToSms();
		return messageInfoData;
	}

	@Override
	public String getType() {
		return TYPE;
	}

	public String getBody() {
		return (String) get(BODY_FIELD);
	}

	/**
	 * Returns null both when no recipient list is stored and when the list is empty; otherwise it
	 * returns element 0.
	 */
	public String getFirstRecipient() {
		final List<String> recipiens = getRecipients();
		if (recipiens != null && recipiens.size() > 0)
			return recipiens.get(0);
		else
			return null;
	}

	public void setTextBody(String text) {
		set(BODY_FIELD, text);
	}

	public void setASingleRecipient(String phoneNbr) {
		final List<String> recipients = new ArrayList<String>();
		recipients.add(phoneNbr);
		setRecipients(recipients);
	}

	public void setProtocolToSms() {
		set(PROTOCOL_FIELD, SMS_PROTOCOL);
	}

	/**
	 * @return true if the message is intended to be sent as sms
	 */
	public boolean isSmsProtocol() {
		// Expects a protocol value to be stored, as smsFromText does, since the stored value is
		// cast and equals is called on it.
		return ((String) get(PROTOCOL_FIELD)).equals(SMS_PROTOCOL);
	}

	private void setRecipients(final List<String> recipients) {
		set(RECIPIENTS_FIELD, recipients);
	}

	/**
	 * The cast is unchecked, so the value is whatever list the map holds: an ArrayList from
	 * setASingleRecipient, or the list type in the map passed to fromData.
	 */
	@SuppressWarnings("unchecked")
	private List<String> getRecipients() {
		return (List<String>) get(RECIPIENTS_FIELD);
	}
}
