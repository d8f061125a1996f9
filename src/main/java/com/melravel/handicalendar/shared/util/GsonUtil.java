/*
 * Gives typed access by key to the members of a Gson JsonObject.
 */
package com.melravel.handicalendar.shared.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

public class GsonUtil {
    public static class HandiJsonReader {

        private final JsonObject mJson;

        public HandiJsonReader(JsonObject json) {
            mJson = json;
        }

        /**
         * A key holding JSON null returns Java null instead of throwing.
         */
        public String getString(String jsonElementKey) {
            JsonElement elem = mJson.get(jsonElementKey);
            if (!(elem instanceof JsonNull)) {
                return elem.getAsString();
            }
            return null;
        }

        /**
         * Unlike getString, this getter and the ones below give JSON null no special case.
         * hasElement tells whether a key is present.
         */
        public int getInt(String jsonElementKey) {
            return mJson.get(jsonElementKey).getAsInt();
        }

        public long getLong(String jsonElementKey) {
            return mJson.get(jsonElementKey).getAsLong();
        }

        public boolean getBoolean(String jsonElementKey) {
            return mJson.get(jsonElementKey).getAsBoolean();
        }

        public boolean hasElement(String jsonElementKey) {
            return mJson.has(jsonElementKey);
        }
    }
}
