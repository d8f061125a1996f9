/*
 * Loads every stored message from the MESSAGES setting into a list, lets a subclass manage the
 * entry of its own type, and writes the whole list back on save. Each stored string is a JSON
 * object whose data field is itself a JSON string, so loading parses twice and saving serializes
 * twice. Changes stay in memory until save() is called, and entries of other types are carried
 * along and written back untouched.
 */
package com.melravel.handicalendar.util.message;

import com.melravel.handicalendar.common.jackson.JacksonHolder;
import com.melravel.handicalendar.common.jackson.JacksonSerializer;
import com.melravel.handicalendar.common.jackson.JacksonSingleParser;
import com.melravel.handicalendar.common.settings.ConfigSettings;
import com.fasterxml.jackson.core.JsonFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

abstract public class MessageFactory {

	private List<MessageData> mMessages;
	/**
	 * The one message type this factory looks up, replaces and removes; other types in the list
	 * are only kept.
	 */
	private String mType;
	private final JsonFactory mFactory;

	public MessageFactory(String type) {
		mMessages = new ArrayList<MessageData>();
		this.mType = type;
		this.mFactory = new JsonFactory();

		for (String messages : ConfigSettings.MESSAGES.get()) {
			JacksonSingleParser parser = new JacksonSingleParser(mFactory, messages);
			JacksonHolder message = parser.getJacksonHolder();
			// Entries missing either key are skipped here, so they disappear from the setting on
			// the next save.
			if (message.containsKey(MessageData.JSON_TYPE) && message.containsKey(MessageData.JSON_DATA)) {
				String messageType = message.getStringOrThrow(MessageData.JSON_TYPE);
				String messageData = message.getStringOrThrow(MessageData.JSON_DATA);
				JacksonSingleParser dataParser = new JacksonSingleParser(mFactory, messageData);

				// This runs inside the superclass constructor, so a subclass override executes
				// before the subclass's own fields are initialized.
				MessageData messageObject = createMessageObject(messageType, dataParser.getJacksonHolder());
				mMessages.add(messageObject);
			}
		}
	}

	public MessageData createMessageObject(String type, JacksonHolder data) {
		return new MessageData(type, data);
	}

	/**
	 * Drops every entry of this factory's type, then appends the new message; the argument's own
	 * type is not checked.
	 */
	public MessageFactory insertOrUpdateMessage(MessageData message) {
		removeMessage();
		mMessages.add(message);
		return this;
	}

	public boolean hasMessage() {
		boolean hasMessage = false;
		for (MessageData data : mMessages) {
			if (data.getType().equals(mType)) {
				hasMessage = true;
				break;
			}
		}
		return hasMessage;
	}

	/**
	 * Unchecked cast to whatever T the caller expects; gives the first entry of this type, or null
	 * when there is none.
	 */
	public <T extends MessageData> T getMessage() {
		T returnMessage = null;
		for (MessageData data : mMessages) {
			if (data.getType().equals(mType)) {
				returnMessage = (T) data;
				break;
			}
		}
		return returnMessage;
	}

	public MessageFactory save() {
		String[] savedMessages = new String[mMessages.size()];
		for (int i = 0; i < mMessages.size(); i++) {
			MessageData message = mMessages.get(i);

			JacksonHolder messageMap = new JacksonHolder();
			messageMap.put(MessageData.JSON_TYPE, message.getType());
			// The data holder is serialized to a string and nested as a string value, matching the
			// two-step parse in the constructor.
			messageMap.put(MessageData.JSON_DATA, JacksonSerializer.serialize(mFactory, message.getData()));

			savedMessages[i] = JacksonSerializer.serialize(mFactory, messageMap);
		}
		ConfigSettings.MESSAGES.set(savedMessages);
		return this;
	}

	private void removeMessage() {
		Iterator<MessageData> iterator = mMessages.iterator();
		while (iterator.hasNext()) {
			if (iterator.next().getType().equals(mType)) {
				iterator.remove();
			}
		}
	}
}
