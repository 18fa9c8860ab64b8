package com.qihoo.sdk.report.common;

import android.content.Context;

import java.util.Calendar;

/**
 * Times kept by name in the "QH_SDK_Counter" preference file: when data was last sent, when a
 * level's file last joined the upload, and the day the session count last restarted.
 */
public class CounterFlags {
    private static final String FILE = "QH_SDK_Counter";

    public enum CounterKey {
        LastSendDate, TodayNumber
    }

    public static boolean hasFlag(Context context, String name) {
        return getTime(context, name) > 0;
    }

    public static void updateTime(Context context, String name) {
        SharedPrefsUtil.put(FILE, context, name, System.currentTimeMillis());
    }

    /**
     * Restarts the count from now.
     */
    public static void reset(Context context, String name) {
        updateTime(context, name);
    }

    /**
     * True when the time was never set or at least interval ms have passed since.
     */
    public static boolean isIntervalPassed(Context context, String name, long interval) {
        return System.currentTimeMillis() - getTime(context, name) >= interval;
    }

    public static void markToday(Context context, String name) {
        updateTime(context, name);
    }

    public static boolean isMarkedToday(Context context, String name) {
        long time = getTime(context, name);
        if (time <= 0) {
            return false;
        }
        Calendar marked = Calendar.getInstance();
        marked.setTimeInMillis(time);
        Calendar now = Calendar.getInstance();
        return marked.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && marked.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
    }

    private static long getTime(Context context, String name) {
        return SharedPrefsUtil.getLong(FILE, context, name, 0L);
    }
}
