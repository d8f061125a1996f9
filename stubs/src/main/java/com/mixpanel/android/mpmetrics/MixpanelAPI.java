/*
 * Stand-in for the Mixpanel analytics SDK (not the real package): the members the app calls. It
 * keeps one instance per token and writes each tracked event to the Android log instead of
 * sending it anywhere.
 */
package com.mixpanel.android.mpmetrics;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class MixpanelAPI {
    private static final Map<String, MixpanelAPI> sInstances = new HashMap<>();
    private final String mToken;

    private MixpanelAPI(String token) {
        mToken = token;
    }

    public static synchronized MixpanelAPI getInstance(Context context, String token, boolean trackAutomaticEvents) {
        MixpanelAPI instance = sInstances.get(token);
        if (instance == null) {
            instance = new MixpanelAPI(token);
            sInstances.put(token, instance);
        }
        return instance;
    }

    public void track(String eventName) {
        Log.i("Mixpanel", mToken + ": " + eventName);
    }
}
