// Stand-in for Firebase Cloud Messaging: a plain push message with only the members the app uses,
// not the real com.google.firebase.messaging package. A test builds one with the constructor.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final String mCollapseKey;
    private final Map<String, String> mData;

    public RemoteMessage(String collapseKey, Map<String, String> data) {
        mCollapseKey = collapseKey;
        mData = data != null ? data : new HashMap<String, String>();
    }

    public String getCollapseKey() {
        return mCollapseKey;
    }

    public Map<String, String> getData() {
        return mData;
    }
}
