package com.qihoo.utils.reflect;

/**
 * System properties, read through android.os.SystemProperties.
 */
public class SystemProps {

    /** The property's value, "" when it is unset. */
    public static String get(String key) {
        return ReflectUtils.getSystemProperty(key, "");
    }
}
