/*
 * Reads and writes boolean settings. The preferences are fetched from SharedPrefsProvider on every
 * call, so the class keeps no state of its own.
 */
package com.qihoo.appstore.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.qihoo.storage.SharedPrefsProvider;
import com.qihoo.utils.AppContext;

/**
 * The app's settings, kept in the "app_settings" preference file.
 */
public class AppSettings {

    private static SharedPreferences getPrefs() {
        return SharedPrefsProvider.getSharedPreferences(AppContext.getContext(), "app_settings",
                Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getPrefs().getBoolean(key, defValue);
    }

    public static void setBoolean(String key, boolean value) {
        // apply() writes to disk in the background and reports no failure.
        getPrefs().edit().putBoolean(key, value).apply();
    }
}
