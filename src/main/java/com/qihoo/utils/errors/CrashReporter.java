package com.qihoo.utils.errors;

import android.util.Log;

import com.qihoo.utils.AppLog;

/**
 * Reports errors that the app caught and went on from: each goes to the error log with its stack
 * trace and the caller's note.
 */
public class CrashReporter {

    private static final String TAG = "CrashReporter";
    private static final CrashReporter instance = new CrashReporter();

    public static CrashReporter getInstance() {
        return instance;
    }

    public void report(Throwable t) {
        report(t, "");
    }

    public void report(Throwable t, String msg) {
        AppLog.error(TAG, msg + "\n" + Log.getStackTraceString(t));
    }
}
