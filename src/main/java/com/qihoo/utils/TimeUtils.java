/*
 * Wall-clock time; the seconds value is the milliseconds divided by 1000, truncated.
 */
package com.qihoo.utils;

public class TimeUtils {

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static long currentTimeSeconds() {
        return System.currentTimeMillis() / 1000;
    }
}
