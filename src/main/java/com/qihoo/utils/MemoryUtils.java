/*
 * Reads the device's total memory from the ActivityManager's MemoryInfo.
 */
package com.qihoo.utils;

import android.app.ActivityManager;
import android.content.Context;

public class MemoryUtils {

    /** The device's total memory in bytes. */
    public static long getTotalMemory() {
        ActivityManager am = (ActivityManager) AppContext.getContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // getMemoryInfo fills info in place, so totalMem can only be read after this call.
        am.getMemoryInfo(info);
        return info.totalMem;
    }
}
