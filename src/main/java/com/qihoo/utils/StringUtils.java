/*
 * Null-tolerant string checks: null counts as empty, and nullToEmpty turns null into "".
 */
package com.qihoo.utils;

public class StringUtils {

    public static boolean isNullOrEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static String nullToEmpty(String str) {
        return str == null ? "" : str;
    }
}
