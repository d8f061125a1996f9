/*
 * Abstract keyed bag of values behind one info entry; subclasses supply the type string that the
 * serializer writes beside the map.
 */
package com.melravel.handicalendar.calendarbase.info;

import java.io.Serializable;
import java.util.Map;

public abstract class InfoData implements Serializable {
    private static final long serialVersionUID = 3230089608107127428L;
    private final Map<String, Object> mData;

    public InfoData(Map<String, Object> data) {
        // The given map is stored as-is, so later changes made through the caller's reference show
        // up here.
        mData = data;
    }

    public void set(String key, Object object) {
        mData.put(key, object);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key) {
        if (contains(key)) {
            return (T) mData.get(key);
        }
        return null;
    }

    public Map<String, Object> getData() {
        return mData;
    }

    public boolean contains(String key) {
        return mData.containsKey(key);
    }

    public abstract String getType();
}
