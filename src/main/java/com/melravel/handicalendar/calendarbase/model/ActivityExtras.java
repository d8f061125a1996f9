/*
 * Keeps an activity's string key/value extras both as a JSON string and as a map, converting
 * between them with Jackson only when needed. The first key access parses the string into the map.
 * getData rebuilds the string only after a set or remove has marked it out of date.
 */
package com.melravel.handicalendar.calendarbase.model;

import android.text.TextUtils;

import com.melravel.handicalendar.common.log.Logg;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ActivityExtras implements Serializable{
	
	private static final long serialVersionUID = -8305979666807738117L;
	//data is a string serialization of mExtra map in JSON
	private String mData;
	/**
	 * True once the map holds changes that mData does not yet reflect.
	 */
	private boolean mDataIsDirty;
	private Map<String, String> mExtra;

	public ActivityExtras(String data) {
		mData = data;
	}

	/**
	 * Returns extra data as serialized string
	 */
	public String getData() {
		// Serialization waits until the string is asked for, so several set or remove calls cost
		// one write.
		if(mDataIsDirty){
			ObjectMapper mapper = new ObjectMapper();
			try {
				mData = mapper.writeValueAsString(mExtra);
			} catch (JsonProcessingException e) {
				Logg.logAndCrasch("ActivityExtras: Unable to serialize map", e);
			}
			mDataIsDirty = false;
		}
		return mData;
	}
	
	public boolean hasExtra(String key){
		initIfNeeded();
		return mExtra.containsKey(key);
	}
	
	public String getExtra(String key){
		initIfNeeded();
		return mExtra.get(key);
	}
	
	public void setExtra(String key, String value){
		initIfNeeded();
		mDataIsDirty = true;
		mExtra.put(key, value);
	}
	
	public void remove(String key){
		initIfNeeded();
		mDataIsDirty = true;
		mExtra.remove(key);
	}
	
	private void initIfNeeded() {		
		if(mExtra == null){
			// A null or empty string gives an empty map, without calling the parser.
			if(TextUtils.isEmpty(mData)){
				mExtra = new HashMap<String, String>();
				return;
			}
			TypeReference<HashMap<String, String>> typeRef = new TypeReference<HashMap<String, String>>() {};
			ObjectMapper mapper = new ObjectMapper();
			try {
				mExtra = mapper.readValue(mData, typeRef);
			} catch (IOException e) {
				Logg.logAndCrasch("ActivityExtras: Unable to deserialize string to map", e);
			}			
		}
	}
}
