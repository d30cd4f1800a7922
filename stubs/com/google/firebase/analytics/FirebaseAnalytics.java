// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), which is not served
// here. Nothing is sent anywhere: every event and user property is written to the log and kept
// in memory, where a test can read it.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance per process. The records are static, so they hold everything logged since the
 * process started (or since a test cleared them).
 */
public class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    /**
     * Names of the logged events, oldest first.
     */
    public static final List<String> loggedEvents = Collections.synchronizedList(new ArrayList<String>());

    /**
     * The last value set for each user property.
     */
    public static final Map<String, String> userProperties = Collections.synchronizedMap(new LinkedHashMap<String, String>());

    /**
     * Parameter names the app puts into an event's bundle.
     */
    public static class Param {
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String ITEM_CATEGORY = "item_category";
        public static final String CONTENT_TYPE = "content_type";
        public static final String VALUE = "value";
    }

    /**
     * Event names the app logs besides its own.
     */
    public static class Event {
        public static final String SELECT_CONTENT = "select_content";
    }

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setUserProperty(String name, String value) {
        userProperties.put(name, value);
        Log.d(TAG, "setUserProperty: " + name + " = " + value);
    }

    public void logEvent(String name, Bundle params) {
        loggedEvents.add(name);
        StringBuilder text = new StringBuilder();
        if (params != null) {
            for (String key : params.keySet()) {
                if (text.length() > 0) {
                    text.append(", ");
                }
                text.append(key).append('=').append(params.get(key));
            }
        }
        Log.d(TAG, "logEvent: " + name + " {" + text + "}");
    }
}
