package com.qihoo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.qihoo.storage.SharedPrefsProvider;

/**
 * Values of the app's own preference file, of whatever type they were put with.
 */
public class SharedPrefsUtils {

    private static final String PREFS_NAME = "app_prefs";

    private static SharedPreferences getPrefs(Context context) {
        return SharedPrefsProvider.getSharedPreferences(context, PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** The stored value, or defValue when the key is not set. */
    public static Object getValue(Context context, String key, Object defValue) {
        Object value = getPrefs(context).getAll().get(key);
        return value != null ? value : defValue;
    }

    /** Stores an Integer, Long, Boolean or Float as such and anything else as its text. */
    public static void putValue(Context context, String key, Object value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.apply();
    }
}
