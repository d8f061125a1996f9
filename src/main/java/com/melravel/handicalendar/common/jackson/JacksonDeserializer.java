/*
 * Base for streaming Jackson parsers that turn JSON text into nested JacksonHolder maps. The
 * constructor creates a parser, passes it to the subclass's createMap, then always closes it; an
 * IOException is reported through Logg.logAndCrasch. createJsonHolder walks the tokens
 * recursively: objects become nested holders, arrays become lists of holders, and scalars become
 * String, Long, Double, Boolean or null.
 */
package com.melravel.handicalendar.common.jackson;

import com.melravel.handicalendar.common.log.Logg;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class JacksonDeserializer {

	private JsonFactory mFactory;

	/**
	 * createMap runs inside this constructor, before subclass field initializers, so subclass
	 * fields set there must not have initializers.
	 */
	public JacksonDeserializer(JsonFactory factory, String jsonString) {
		mFactory = factory;
		JsonParser jsonParser = null;
		try {
			jsonParser = mFactory.createParser(jsonString);
			createMap(jsonParser);
		} catch (IOException e) {
			Logg.logAndCrasch("JacksonDeserializer crashed on json: " + jsonString, e);
		} finally {
			if (jsonParser != null) {
				try {
					jsonParser.close();
				} catch (Exception e) {

				}
			}
		}
	}

	/**
	 * Tokenizes the whole input, and any exception counts as invalid.
	 */
	public static boolean isValidJson(String jsonString) {
		JsonFactory factory = new JsonFactory();
		try {
			JsonParser jsonParser = factory.createParser(jsonString);
			while (jsonParser.nextToken() != null) {
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Reads tokens until the END_OBJECT or END_ARRAY that closes the current level, or the end of
	 * input. An unnamed START_OBJECT, such as the root or an array element, is not recursed into,
	 * so its fields land in this holder. Example: {"a":{"b":1},"c":[{"d":true}]} gives a→{b:1L}
	 * and c→[{d:true}]. A top-level array has no name and is stored under "".
	 */
	protected static JacksonHolder createJsonHolder(JsonParser jsonParser)
			throws IOException {
		JacksonHolder holder = new JacksonHolder();
		JsonToken nextToken;
		while (true) {
			nextToken = jsonParser.nextToken();
			if (nextToken == JsonToken.END_OBJECT
					|| nextToken == JsonToken.END_ARRAY || nextToken == null) {
				return holder;
			}
			switch (nextToken) {
			case START_OBJECT:
				if (jsonParser.getCurrentName() != null
						&& jsonParser.getCurrentName().length() > 0) {
					holder.put(jsonParser.getCurrentName(),
							createJsonHolder(jsonParser));
				}
				break;
			case START_ARRAY:
				List<JacksonHolder> list = new ArrayList<>();
				String arrayName = jsonParser.getCurrentName() == null ? ""
						: jsonParser.getCurrentName();

				// Each inner call reads one element object and stops at its END_OBJECT. The call
				// that meets END_ARRAY returns an empty holder, which is dropped along with other
				// empty ones.
				while (jsonParser.getCurrentToken() != JsonToken.END_ARRAY) {
					JacksonHolder currentObject = createJsonHolder(jsonParser);
					if (currentObject.size() > 0) {
						list.add(currentObject);
					}
				}
				holder.put(arrayName, list);

				break;
			case VALUE_STRING:
			case VALUE_NUMBER_INT:
			case VALUE_NUMBER_FLOAT:
			case VALUE_TRUE:
			case VALUE_FALSE:
			case VALUE_NULL:
				holder.put(jsonParser.getCurrentName(),
						getObjectFromParser(jsonParser));
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Integers are stored as Long and decimals as Double; JacksonHolder's typed getters compare
	 * these exact classes.
	 */
	private static Object getObjectFromParser(JsonParser jsonParser)
			throws IOException {
		if (jsonParser.getCurrentToken() == JsonToken.VALUE_NULL) {
			return null;
		} else if (jsonParser.getCurrentToken() == JsonToken.VALUE_STRING) {
			return jsonParser.getValueAsString();
		} else if (jsonParser.getCurrentToken() == JsonToken.VALUE_NUMBER_INT) {
			return jsonParser.getValueAsLong();
		} else if (jsonParser.getCurrentToken() == JsonToken.VALUE_NUMBER_FLOAT) {
			return jsonParser.getDoubleValue();
		} else if (jsonParser.getCurrentToken() == JsonToken.VALUE_FALSE
				|| jsonParser.getCurrentToken() == JsonToken.VALUE_TRUE) {
			return jsonParser.getValueAsBoolean();
		} else {
			Logg.logAndCrasch("JacksonDeserializer: getObjectFromParser: No object found in requested jsonParser " + jsonParser.getCurrentToken());
			return null;
		}
	}

	/**
	 * Called once from the constructor with the parser before its first token. The parser is
	 * closed right after, so it must not be kept.
	 */
	protected abstract void createMap(JsonParser jsonParser) throws IOException;

}
