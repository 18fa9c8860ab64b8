/*
 * Shares one Random, seeded from the uptime clock, across all callers.
 */
package com.qihoo.utils;

import android.os.SystemClock;

import java.util.Random;

/**
 * 简单的Math.random的替代方法
 * RandomUtils.java
 */
public class RandomUtils {

    private static final Random random = new Random(SystemClock.uptimeMillis());

    /**
     * @param bound 小于该值的随机数
     * @return [0, bound) 之间的伪随机数
     */
    public static int nextInt(final int bound) {
        // bound must be positive, otherwise Random throws IllegalArgumentException. For example,
        // nextInt(3) yields 0, 1 or 2.
        return getRandom().nextInt(bound);
    }

    public static Random getRandom() {
        return random;
    }

}
