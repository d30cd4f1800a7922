// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), which is not served
// here. A fetch reads the flat JSON object (key -> string) in the classpath resource
// "/remote_config.json" (stubs/remote_config.json in the source tree); the values never come from
// code. A key the file lacks reads as "", as with the real service.
package com.google.firebase.remoteconfig;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * One instance per process. getString reads the activated values, which stay empty until the
 * first fetchAndActivate.
 */
public class FirebaseRemoteConfig {

    private static final String TAG = "FirebaseRemoteConfig";
    private static final String CONFIG_RESOURCE = "/remote_config.json";
    private static FirebaseRemoteConfig instance;

    private final Map<String, String> activeValues = new HashMap<>();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /**
     * The values come from the config file whatever the settings say; nothing is kept.
     */
    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    /**
     * The task's result is true when the activated values changed, false when the file held what
     * was already active. A missing or unreadable file gives a failed task and keeps the old
     * values.
     */
    public Task<Boolean> fetchAndActivate() {
        Map<String, String> fetched;
        try {
            fetched = readConfigFile();
        } catch (Exception e) {
            Log.w(TAG, "fetchAndActivate: unable to read " + CONFIG_RESOURCE, e);
            return Tasks.forException(e);
        }
        boolean changed;
        synchronized (this) {
            changed = !fetched.equals(activeValues);
            activeValues.clear();
            activeValues.putAll(fetched);
        }
        Log.d(TAG, "fetchAndActivate: " + fetched.size() + " values, changed " + changed);
        return Tasks.forResult(changed);
    }

    public synchronized String getString(String key) {
        String value = activeValues.get(key);
        return value == null ? "" : value;
    }

    private static Map<String, String> readConfigFile() throws IOException, org.json.JSONException {
        InputStream in = FirebaseRemoteConfig.class.getResourceAsStream(CONFIG_RESOURCE);
        if (in == null) {
            throw new IOException(CONFIG_RESOURCE + " is not on the classpath");
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        JSONObject json = new JSONObject(bytes.toString("UTF-8"));
        Map<String, String> values = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            values.put(key, json.optString(key, ""));
        }
        return values;
    }
}
