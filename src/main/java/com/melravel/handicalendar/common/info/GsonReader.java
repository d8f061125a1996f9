/*
 * Typed accessors over a Gson JsonObject. getString turns JSON null into Java null. The other
 * getters call Gson's conversions directly, so a missing key makes mJson.get return null and the
 * call throws NullPointerException.
 */
package com.melravel.handicalendar.common.info;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class GsonReader {

    private final JsonObject mJson;

    public GsonReader(final JsonObject json) {
        mJson = json;
    }

    public String getString(final String element) {
        JsonElement returnElement = mJson.get(element);
        // A missing key also passes this check, because a Java null is not an instance of
        // JsonNull, and getAsString then throws.
        if (!(returnElement instanceof JsonNull)) {
            return returnElement.getAsString();
        }
        return null;
    }

    public int getInt(final String element) {
        return mJson.get(element).getAsInt();
    }

    public long getLong(final String element) {
        return mJson.get(element).getAsLong();
    }

    public boolean getBoolean(final String element) {
        return mJson.get(element).getAsBoolean();
    }

    public boolean hasElement(final String element) {
        return mJson.has(element);
    }

    /**
     * Each element is converted with getAsInt. A missing key leaves array null, so forEach throws.
     */
    public List<Integer> getIntegerList(final String element) {
        final List<Integer> result = new ArrayList<Integer>();
        final JsonArray array = mJson.getAsJsonArray(element);
        array.forEach((e) -> {
            result.add(e.getAsInt());
        });
        return result;
    }

}
