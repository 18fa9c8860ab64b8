/*
 * Lazily gets the application Context through ReflectUtils and caches it in a static field; a null
 * result is tried again on the next call.
 */
package com.qihoo.utils;

import android.content.Context;

import com.qihoo.utils.reflect.ReflectUtils;

public class AppContext {
    private static Context context;

    public static Context getContext() {
        if (context != null) {
            return context;
        } else {
            synchronized (AppContext.class) {
                if (context == null) {
                    context = ReflectUtils.getApplicationContext();
                }
            }
        }
        return context;
    }

}
