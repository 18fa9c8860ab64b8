package com.qihoo.sdk.report;

import android.content.Context;

/**
 * In manual mode the SDK stores records but never starts the upload service itself.
 */
public class QHConfig {
    private static volatile boolean manualMode = false;

    static void setManualMode(boolean manual) {
        manualMode = manual;
    }

    public static boolean isManualMode(Context context) {
        return manualMode;
    }
}
