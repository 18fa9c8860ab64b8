package com.qihoo.utils.reflect;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * Calls into hidden framework classes by name.
 */
public class ReflectUtils {

    /** The running application's context, from ActivityThread.currentApplication(). */
    public static Context getApplicationContext() {
        return (Context) invokeStaticMethod("android.app.ActivityThread", "currentApplication",
                new Class[0]);
    }

    /** Reads a system property through android.os.SystemProperties; def when it is unset. */
    public static String getSystemProperty(String key, String def) {
        Object value = invokeStaticMethod("android.os.SystemProperties", "get",
                new Class[] {String.class, String.class}, key, def);
        return value == null ? def : (String) value;
    }

    /** Null when the class or method is missing or the call fails. */
    public static Object invokeStaticMethod(String className, String methodName,
            Class[] parameterTypes, Object... args) {
        try {
            Method method = Class.forName(className).getDeclaredMethod(methodName, parameterTypes);
            method.setAccessible(true);
            return method.invoke(null, args);
        } catch (Exception e) {
            return null;
        }
    }
}
