/*
 * Every logging and assert helper here checks isDebug. isDebug reads the app's debuggable flag
 * once, through AppContext, and keeps it for later calls. e and error write to the error log in
 * every build, and a failed assert is logged before the debug check decides whether to throw.
 */
package com.qihoo.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.util.Log;

/**
 * The app's log, written through android.util.Log. Debug output and failing asserts follow the
 * app's debuggable flag: in a debug build a failed assert throws, in a release build it is logged.
 */
public class AppLog {

    private static final String TAG = "AppLog";

    /**
     * Stays null until a context is available. A call made with no context returns false without
     * storing anything, so a later call still reads the real flag.
     */
    private static Boolean debug;

    public static boolean isDebug() {
        if (debug == null) {
            Context context = AppContext.getContext();
            if (context == null) {
                return false;
            }
            debug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        }
        return debug;
    }

    public static boolean isFileLogEnabled() {
        return isDebug();
    }

    /**
     * context is not read: the answer is the same debug flag as for file logging.
     */
    public static boolean isDumpEnabled(Context context) {
        return isDebug();
    }

    public static String getDumpOption() {
        return "all";
    }

    public static void debug(String tag, String msg) {
        if (isDebug()) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    /** Logs the calling method with the message. */
    public static void trace(String msg) {
        if (isDebug()) {
            // In a fresh Throwable's stack, index 0 is trace itself, so index 1 is the method that
            // called it.
            StackTraceElement caller = new Throwable().getStackTrace()[1];
            Log.d(TAG, caller.getClassName() + "." + caller.getMethodName() + " " + msg);
        }
    }

    public static void assertTrue(boolean condition) {
        assertTrue(condition, "assert failed");
    }

    public static void assertTrue(boolean condition, String msg) {
        if (!condition) {
            Log.e(TAG, msg);
            if (isDebug()) {
                throw new AssertionError(msg);
            }
        }
    }

    public static void assertNotEmpty(String value) {
        assertTrue(!TextUtils.isEmpty(value), "empty value");
    }
}
