/*
 * Parses a JSON object string into one JacksonHolder of its top-level fields, built by
 * createJsonHolder during the base constructor.
 */
package com.melravel.handicalendar.common.jackson;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;

import java.io.IOException;

public class JacksonSingleParser extends JacksonDeserializer {

	/**
	 * No initializer, since createMap fills this during the super constructor.
	 */
	private JacksonHolder mMap;

	public JacksonSingleParser(final String jsonString) {
		this(new JsonFactory(), jsonString);
	}

	public JacksonSingleParser(final JsonFactory jsonFactory, final String jsonString) {
		super(jsonFactory, jsonString);
	}

	@Override
	protected void createMap(JsonParser jsonParser) throws IOException {
		mMap = JacksonDeserializer.createJsonHolder(jsonParser);
	}

	public JacksonHolder getJacksonHolder() {
		return mMap;
	}

}
