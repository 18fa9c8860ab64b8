package com.qihoo.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Hands out the app's named preference files.
 */
public class SharedPrefsProvider {

    public static SharedPreferences getSharedPreferences(Context context, String name, int mode) {
        return context.getSharedPreferences(name, mode);
    }
}
