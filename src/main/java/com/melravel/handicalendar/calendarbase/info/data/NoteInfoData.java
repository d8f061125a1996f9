/*
 * Stores one plain-text note under the "text" key of the InfoData map. fromText builds a fresh map
 * with that key, fromData wraps an existing map, and setNote and getNote read and write the same
 * key.
 */
package com.melravel.handicalendar.calendarbase.info.data;

import com.melravel.handicalendar.calendarbase.info.InfoData;

import java.util.HashMap;
import java.util.Map;

public class NoteInfoData extends InfoData {

	private static final long serialVersionUID = -3655758593631598059L;
	public static final String NOTE_TYPE = "note";
	public static final String TEXT_BODY = "text";

	private NoteInfoData(final Map<String, Object> dataMap) {
		super(dataMap);
	}
	
	/**
	 * The text goes into the map before the constructor runs, so the note is present from the
	 * moment the object exists.
	 */
	public static NoteInfoData fromText(String text) {
		final Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put(TEXT_BODY, text);
		return new NoteInfoData(dataMap);
	}

	public static NoteInfoData fromData(Map<String, Object> dataMap) {
		return new NoteInfoData(dataMap);
	}

	@Override
	public String getType() {
		return NOTE_TYPE;
	}

	public void setNote(String text) {
		set(TEXT_BODY, text);
	}

	public String getNote() {
		return (String) get(TEXT_BODY);
	}

}
