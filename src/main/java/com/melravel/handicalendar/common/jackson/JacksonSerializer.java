/*
 * Writes a JacksonHolder back as a JSON object string with Jackson's streaming generator,
 * recursing into nested holders and lists of holders. Key order follows HashMap iteration. On
 * IOException the failure goes to Logg.logAndCrasch and whatever has been written so far is
 * returned.
 */
package com.melravel.handicalendar.common.jackson;

import com.melravel.handicalendar.common.log.Logg;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

public class JacksonSerializer {
	public static String serialize(JsonFactory factory, JacksonHolder jackson) {
		StringWriter stringWriter = new StringWriter();

		JsonGenerator generator;
		try {
			generator = factory.createGenerator(stringWriter);
			handle(generator, jackson);
			// Closing flushes the generator's buffered output into the StringWriter before
			// toString reads it.
			generator.close();
		} catch (IOException e) {
			Logg.logAndCrasch("JacksonSerializer: Unable to create generator", e);
		}

		return stringWriter.toString();
	}

	/**
	 * Integer is accepted alongside Long, and a null value is written as JSON null through
	 * writeStringField. Lists are cast to List<JacksonHolder> and each element is written as an
	 * object. Any other type is reported through Logg.logAndCrasch.
	 */
	private static void handle(JsonGenerator generator, JacksonHolder jackson) throws IOException {
		generator.writeStartObject();
		for (String key : jackson.keySet()) {
			Object object = jackson.get(key);
			if (object instanceof List) {
				generator.writeArrayFieldStart(key);
				for (JacksonHolder jacksonHolder : (List<JacksonHolder>) object) {
					handle(generator, jacksonHolder);
				}
				generator.writeEndArray();
			} else if(object instanceof JacksonHolder) {
				generator.writeFieldName(key);
				handle(generator, (JacksonHolder)object);
			} else if (object instanceof String || object == null) {
				generator.writeStringField(key, (String) object);
			} else if (object instanceof Long) {
				generator.writeNumberField(key, (Long) object);
			} else if (object instanceof Integer) {
				generator.writeNumberField(key, (Integer) object);
			} else if (object instanceof Boolean) {
				generator.writeBooleanField(key, (Boolean) object);
			} else if (object instanceof Double) {
				generator.writeNumberField(key, (Double) object);
			} else {
				Logg.logAndCrasch("JacksonSerializer: Unable to write. Key: " + key + ", Value: " + object);
			}
		}
		generator.writeEndObject();
	}
}
