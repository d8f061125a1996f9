/*
 * Parses JSON text whose top level is an array of objects into a list of JacksonHolder.
 * createJsonHolder files an unnamed top-level array under the "" key, and a root that is not an
 * array gives an empty list.
 */
package com.melravel.handicalendar.common.jackson;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class JacksonMultipleParser extends JacksonDeserializer {

	/**
	 * No initializer, because createMap assigns this during the super constructor and an
	 * initializer would then overwrite it.
	 */
	private List<JacksonHolder> mList;
	
	public JacksonMultipleParser(final String jsonString) {
		super(new JsonFactory(), jsonString);
	}
	
	@Override
	protected void createMap(JsonParser jsonParser) throws IOException {
		JacksonHolder root = JacksonDeserializer.createJsonHolder(jsonParser);
		Object nameObject = root.get("");
		if(nameObject instanceof List){
			mList = (List<JacksonHolder>) nameObject;
		} else {
			mList = new ArrayList<>();
		}
	}
	
	public List<JacksonHolder> getList(){
		return mList;
	}
}
