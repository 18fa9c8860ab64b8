package com.qihoo.sdk.report.common;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    /**
     * Appends value to the array under key, creating the array when the key is absent.
     */
    public static void appendToArray(JSONObject obj, String key, JSONObject value) throws JSONException {
        getArray(obj, key).put(value);
    }

    /**
     * The array under key; an absent key gets a new empty array put under it.
     */
    public static JSONArray getArray(JSONObject obj, String key) throws JSONException {
        JSONArray array = obj.optJSONArray(key);
        if (array == null) {
            array = new JSONArray();
            obj.put(key, array);
        }
        return array;
    }

    public static void put(JSONObject obj, String key, Object value) {
        try {
            obj.put(key, value);
        } catch (JSONException e) {
            ReportUtils.logError("JSON", key, e);
        }
    }

    /**
     * Like put, but a null value leaves the object as it is.
     */
    public static void putValue(JSONObject obj, String key, Object value) {
        if (value != null) {
            put(obj, key, value);
        }
    }

    /**
     * Puts key into the object under field, creating that object when it is absent.
     */
    public static void putField(JSONObject obj, String field, String key, Object value) throws JSONException {
        JSONObject sub = obj.optJSONObject(field);
        if (sub == null) {
            sub = new JSONObject();
            obj.put(field, sub);
        }
        sub.put(key, value);
    }
}
