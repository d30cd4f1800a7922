package com.taldatia.media.sync;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Null-tolerant readers for server JSON. A null container, a missing key or a JSON null gives
 * null (or the given default, or false) instead of an exception.
 */
public class JsonUtils {

    public static JSONObject getJSONObject(JSONArray array, int index) {
        if (array == null) {
            return null;
        }
        return array.optJSONObject(index);
    }

    public static JSONObject getJSONObject(JSONObject object, String key) {
        if (object == null) {
            return null;
        }
        return object.optJSONObject(key);
    }

    public static JSONArray getJSONArray(JSONObject object, String key) {
        if (object == null) {
            return null;
        }
        return object.optJSONArray(key);
    }

    public static String getString(JSONObject object, String key) {
        return getString(object, key, null);
    }

    /**
     * Non-string values come back in their JSON text form, e.g. true gives "true".
     */
    public static String getString(JSONObject object, String key, String defaultValue) {
        if (object == null || !object.has(key) || object.isNull(key)) {
            return defaultValue;
        }
        return object.optString(key, defaultValue);
    }

    /**
     * true for a JSON true or the text "true" in any case, false otherwise.
     */
    public static boolean getBoolean(JSONObject object, String key) {
        if (object == null) {
            return false;
        }
        return object.optBoolean(key, false);
    }
}
