/*
 * Runs SharedPrefsUtil reads, writes and removals against the application context taken from
 * whatever context the caller passes. Methods without a file name use SharedPrefsUtil's default
 * store. The ByName variants pass the file name through, so the value lands in a named store
 * instead. Nothing is cached here, so each call goes straight to SharedPrefsUtil.
 */
package com.qihoo.sdk.report.common;

import android.content.Context;

/**
 * 使用ApplicationContext进行Preferences操作
 */
public class ContextPrefs {

    public static void remove(Context context, String key) {
        // A null context throws NullPointerException at this call, as it does in every method of
        // this class.
        Context ctx = context.getApplicationContext();
        SharedPrefsUtil.remove(ctx, key);
    }

    public static void saveLong(Context context, String name, long val) {
        Context ctx = context.getApplicationContext();
        SharedPrefsUtil.put(ctx, name, val);
    }


    public static void saveString(Context context, String name, String val) {
        Context ctx = context.getApplicationContext();
        SharedPrefsUtil.put(ctx, name, val);
    }

    public static void saveLongByName(String fileName, Context context, String key, long value) {
        Context ctx = context.getApplicationContext();
        SharedPrefsUtil.put(fileName, ctx, key, value);
    }


    public static void saveStringByName(String fileName, Context context, String key, String value) {
        Context ctx = context.getApplicationContext();
        SharedPrefsUtil.put(fileName, ctx, key, value);
    }

    /**
     * def is returned when the key has no stored value, as decided by SharedPrefsUtil.getLong.
     */
    public static long getLong(Context context, String name, long def) {
        Context ctx = context.getApplicationContext();
        return SharedPrefsUtil.getLong(ctx, name, def);

    }

    public static long getLongByName(String fileName, Context context, String key, long defVal) {
        Context ctx = context.getApplicationContext();
        return SharedPrefsUtil.getLong(fileName, ctx, key, defVal);
    }


    /**
     * A null def is passed through unchanged; ReportUtils.getChannel needs null back here to tell
     * that no channel was saved.
     */
    public static String getString(Context context, String name, String def) {
        Context ctx = context.getApplicationContext();
        return SharedPrefsUtil.getString(ctx, name, def);
    }

    public static String getStringByName(String fileName, Context context, String key, String def) {
        Context ctx = context.getApplicationContext();
        return SharedPrefsUtil.getString(fileName, ctx, key, def);
    }
}
