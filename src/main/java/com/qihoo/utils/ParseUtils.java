/*
 * Parses numbers from strings and falls back to zero. Bad input is reported through AppLog
 * assertions, and for ints also through CrashReporter.
 */
package com.qihoo.utils;

import android.text.TextUtils;

import com.qihoo.utils.errors.CrashReporter;

public class ParseUtils {

    /**
     * Null or empty input returns 0 silently. Malformed input is reported and then returns 0,
     * except in debug builds, where the exception is rethrown. Example: ("ff", 16) gives 255.
     */
    public static int parseIntOrDefault(String str, int radix) {
        int ret = 0;
        if (!TextUtils.isEmpty(str)) {
            try {
                ret = Integer.parseInt(str, radix);
            } catch (NumberFormatException e) {
                AppLog.assertTrue(false, e.toString());
                CrashReporter.getInstance().report(e, "val: " + str);
                e.printStackTrace();
                if (AppLog.isDebug()) {
                    throw e;
                }
            }
        }
        return ret;
    }

    public static long parseLongOrZero(String str) {
        if (!TextUtils.isEmpty(str)) {
            try {
                return Long.parseLong(str);
            } catch (NumberFormatException e) {
                AppLog.assertTrue(false, e.toString());
                e.printStackTrace();
            }
        }
        // Reached only when str is empty or cannot be parsed; a successful parse returns inside
        // the try.
        AppLog.assertTrue(false);
        return 0L;
    }

    public static String intToString(final int value) {
        return Integer.toString(value);
    }

    /**
     * 十进制转化为数字
     */
    public static int parseDecimalInt(final String value) {
        return parseIntOrDefault(value, 10);
    }
}
