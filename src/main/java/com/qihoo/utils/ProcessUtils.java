/*
 * Finds the current process's name by matching this process's pid against the ActivityManager's
 * list of running app processes.
 */
package com.qihoo.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

public class ProcessUtils {

    /** The name of the running process, found by its pid; "" when it is not listed. */
    public static String getCurrentProcessName() {
        ActivityManager am = (ActivityManager) AppContext.getContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // A null list and a pid missing from the list both fall through to the empty result.
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return "";
    }
}
