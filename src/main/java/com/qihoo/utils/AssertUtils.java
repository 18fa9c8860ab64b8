package com.qihoo.utils;

/**
 * Asserts as AppLog does: logged always, thrown only in debug builds.
 */
public class AssertUtils {

    public static void assertTrue(boolean condition) {
        AppLog.assertTrue(condition);
    }

    public static void assertTrue(boolean condition, String msg) {
        AppLog.assertTrue(condition, msg);
    }
}
