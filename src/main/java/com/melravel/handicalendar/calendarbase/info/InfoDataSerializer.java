/*
 * Converts between info JSON and typed values using Jackson's streaming parser and generator. The
 * expected shape is a top-level object whose "info-item" field is an array of objects, each with a
 * "type" string and a "data" object, e.g. {"info-item":[{"type":"x","data":{"a":1}}]}. Parsing
 * yields one ParsedData per array element, with nested objects as maps, arrays as lists, integers
 * as Long and decimals as Double. Serializing walks the InfoData maps back into the same shape.
 * I/O errors go to Logg.logAndCrasch, after which the entry points return null.
 */
package com.melravel.handicalendar.calendarbase.info;

import com.melravel.handicalendar.common.log.Logg;
import com.melravel.handicalendar.common.utils.CbAssert;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InfoDataSerializer {

    private static final String INFO_ITEM_TAG = "info-item";
    private static final String INFO_ITEM_TYPE_TAG = "type";
    private static final String INFO_ITEM_DATA_TAG = "data";

    /**
     * A textual check only: "info-item" may appear anywhere, even inside a value, so passing it
     * does not guarantee that deserialize succeeds.
     */
    public static boolean isValidInfoItemJson(String json) {
        return json != null && json.trim().startsWith("{") && json.contains(INFO_ITEM_TAG);
    }

    static List<ParsedData> deserialize(String json) {
        try {
            return parseInfoItemJson(json);
        } catch (IOException e) {
            Logg.logAndCrasch("InfoDataSerializer: Failed to parse \"" + json + "\"", e);
        }
        return null;
    }

    static String serialize(List<InfoData> infoDatas) {
        try {
            return generateJsonFrom(infoDatas);
        } catch (IOException e) {
            Logg.logAndCrasch("InfoDataSerializer: Failed to serialize info", e);
        }
        return null;
    }

    /**
     * Reads top-level tokens until the first one whose current name is "info-item" and parses from
     * there. Reaching the closing brace first throws.
     */
    private static List<ParsedData> parseInfoItemJson(String infoItemJson) throws IOException {
        final JsonParser jsonParser = new JsonFactory().createParser(infoItemJson);

        CbAssert.equals(jsonParser.nextToken(), JsonToken.START_OBJECT);
        while (!(jsonParser.nextToken() == JsonToken.END_OBJECT)) {
            final String name = jsonParser.getCurrentName();
            if (name.equals(INFO_ITEM_TAG)) {
                return parseInfoItem(jsonParser);
            }
        }
        throw new IOException("InfoDataSerializer: json didn't contain info-item");
    }

    private static List<ParsedData> parseInfoItem(final JsonParser jsonParser) throws IOException {
        final List<ParsedData> datas = new ArrayList<ParsedData>();
        // Asserts that the field's value is an array; each loop pass starts on one element's
        // opening brace.
        CbAssert.equals(jsonParser.nextToken(), JsonToken.START_ARRAY);
        while (!(jsonParser.nextToken() == JsonToken.END_ARRAY)) {
            datas.add(parseTypeData(jsonParser));
        }
        return datas;
    }

    private static ParsedData parseTypeData(JsonParser jsonParser) throws IOException {
        final ParsedData parsedData = new ParsedData();

        // Each key takes two tokens: the field name, then the value this loop advances to. Only
        // type and data are read.
        while (!(jsonParser.nextToken() == JsonToken.END_OBJECT)) {
            final String name = jsonParser.getCurrentName();
            jsonParser.nextToken();
            if (name.equals(INFO_ITEM_TYPE_TAG)) {
                parsedData.type = jsonParser.getText();
            } else if (name.equals(INFO_ITEM_DATA_TAG)) {
                parsedData.data = parseMap(jsonParser);
            }
        }
        return parsedData;
    }

    private static Map<String, Object> parseMap(JsonParser jsonParser) throws IOException {
        final Map<String, Object> map = new HashMap<String, Object>();
        // Each entry is visited twice. The FIELD_NAME token matches no case in parseObject, so the
        // key is first stored with null. The value token, whose current name is still that key,
        // then overwrites it. For {"a":1} this gives a=null, then a=1L.
        while (!(jsonParser.nextToken() == JsonToken.END_OBJECT)) {
            map.put(jsonParser.getCurrentName(), parseObject(jsonParser));
        }
        return map;
    }

    private static Object parseObject(JsonParser jsonParser) throws IOException {
        Object parsedObject = null;
        // Tokens that are not listed, such as a JSON null or a field name, leave the result null.
        switch (jsonParser.getCurrentToken()) {
            case START_OBJECT:
                parsedObject = parseMap(jsonParser);
                break;
            case START_ARRAY:
                parsedObject = parseList(jsonParser);
                break;
            case VALUE_STRING:
                parsedObject = jsonParser.getValueAsString();
                break;
            case VALUE_TRUE:
            case VALUE_FALSE:
                parsedObject = jsonParser.getValueAsBoolean();
                break;
            case VALUE_NUMBER_FLOAT:
                parsedObject = jsonParser.getValueAsDouble();
                break;
            case VALUE_NUMBER_INT:
                // Every JSON integer becomes a Long, even a small one, so readers must not cast it
                // to Integer.
                parsedObject = jsonParser.getValueAsLong();
                break;
        }
        return parsedObject;
    }

    private static List<Object> parseList(JsonParser jsonParser) throws IOException {
        final List<Object> list = new ArrayList<Object>();
        while (!(jsonParser.nextToken() == JsonToken.END_ARRAY)) {
            list.add(parseObject(jsonParser));
        }
        return list;
    }

    private static String generateJsonFrom(List<InfoData> infoDatas) throws IOException {
        final JsonFactory jsonFactory = new JsonFactory();
        final StringWriter jsonWriter = new StringWriter();
        final JsonGenerator jsonGenerator = jsonFactory.createGenerator(jsonWriter);

        jsonGenerator.writeStartObject();
        jsonGenerator.writeFieldName(INFO_ITEM_TAG);
        jsonGenerator.writeStartArray();
        for (InfoData infoData : infoDatas) {
            writeInfoDataJson(infoData, jsonGenerator);
        }
        jsonGenerator.writeEndArray();
        jsonGenerator.writeEndObject();
        // Closing the generator flushes its buffer into the StringWriter, so reading the writer
        // before this could return partial text.
        jsonGenerator.close();
        return jsonWriter.toString();
    }

    private static void writeInfoDataJson(InfoData infoData, JsonGenerator jsonGenerator) throws IOException {
        jsonGenerator.writeStartObject();
        jsonGenerator.writeStringField(INFO_ITEM_TYPE_TAG, infoData.getType());
        writeNameAndObject(INFO_ITEM_DATA_TAG, infoData.getData(), jsonGenerator);
        jsonGenerator.writeEndObject();
    }

    private static void writeNameAndObject(String name, Object data, JsonGenerator jsonGenerator) throws IOException {
        jsonGenerator.writeFieldName(name);
        writeObject(name, data, jsonGenerator);
    }

    /**
     * Handles null, strings, boxed numbers, booleans, lists and maps, recursing into lists and
     * maps. Any other type goes to Logg.logAndCrasch.
     */
    private static void writeObject(String name, Object object, JsonGenerator jsonGenerator) throws IOException {
        if (object == null) {
            jsonGenerator.writeNull();
        } else if (object instanceof String) {
            jsonGenerator.writeString(object.toString());
        } else if (object instanceof Integer) {
            jsonGenerator.writeNumber(((Integer) object).intValue());
        } else if (object instanceof Long) {
            jsonGenerator.writeNumber(((Long) object).longValue());
        } else if (object instanceof Double) {
            jsonGenerator.writeNumber(((Double) object).doubleValue());
        } else if (object instanceof Float) {
            jsonGenerator.writeNumber(((Float) object).floatValue());
        } else if (object instanceof Boolean) {
            jsonGenerator.writeBoolean(((Boolean) object).booleanValue());
        } else if (object instanceof List<?>) {
            writeList((List<?>) object, jsonGenerator);
        } else if (object instanceof Map<?,?>) {
            writeMap((Map<?,?>) object, jsonGenerator);
        } else {
            Logg.logAndCrasch("InfoDataSerializer: Unable to serialize " + object);
        }
    }

    private static void writeList(List<?> list, JsonGenerator jsonGenerator) throws IOException {
        jsonGenerator.writeStartArray();
        for (int i = 0; i < list.size(); i++) {
            final Object object = list.get(i);
            writeObject(null, object, jsonGenerator);
        }
        jsonGenerator.writeEndArray();
    }

    private static void writeMap(Map<?,?> map, JsonGenerator jsonGenerator) throws IOException {
        jsonGenerator.writeStartObject();
        for (final Object key : map.keySet()) {
            final Object value = map.get(key);
            // Keys are written via toString, so a non-string key becomes its string form.
            writeNameAndObject(key.toString(), value, jsonGenerator);
        }
        jsonGenerator.writeEndObject();
    }

    /**
     * A field stays null when the array element has no matching type or data key.
     */
    static class ParsedData {
        String type;
        Map<String, Object> data;
    }
}
