package com.qihoo.sdk.report.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences shared by the app's processes (the upload service may run in another one): mode 4
 * is Context.MODE_MULTI_PROCESS, which reloads the file when another process has changed it.
 */
public class MultiprocessSharedPreferences {

    public static SharedPreferences getSharedPreferences(Context context, String name, int mode) {
        return context.getSharedPreferences(name, mode);
    }
}
