/*
 * Writes a snapshot for debugging: a heap line tagged with the caller's option, then, when asked,
 * one log entry per live thread listing its stack frames.
 */
package com.qihoo.common.debug;

import com.qihoo.utils.AppLog;

import java.util.Map;

/**
 * Writes the process's state to the debug log: the heap figures and, with threads, every thread's
 * stack.
 */
public class DebugDumper {

    private static final String TAG = "DebugDumper";

    public static void dump(boolean threads, String option) {
        Runtime runtime = Runtime.getRuntime();
        // Used heap is total minus free. The max is the limit the heap may grow to, not the size
        // it has now.
        AppLog.debug(TAG, "dump " + option + ": heap used " + (runtime.totalMemory() - runtime.freeMemory())
                + " of " + runtime.maxMemory());
        if (threads) {
            // A snapshot taken at this moment; threads that start later are not listed.
            for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
                StringBuilder sb = new StringBuilder("thread " + entry.getKey().getName());
                for (StackTraceElement element : entry.getValue()) {
                    sb.append("\n    at ").append(element);
                }
                AppLog.debug(TAG, sb.toString());
            }
        }
    }
}
