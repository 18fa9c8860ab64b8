/*
 * Typed read and write helpers over SharedPreferences obtained through
 * MultiprocessSharedPreferences, with overloads that default to the QH_SDK_UserData file and
 * overloads that take a file name. Getters return the supplied default on any exception and report
 * it through QHStatAgent.onError only when bit 3 of the error report flags is set. put reports
 * failures the same way, while remove lets exceptions reach the caller.
 */
package com.qihoo.sdk.report.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.qihoo.sdk.report.QHStatAgent;

public class SharedPrefsUtil {
    public static Boolean getBoolean(Context context, String key, Boolean defValue) {
        return getBoolean("QH_SDK_UserData", context, key, defValue);
    }

    /**
     * A stored value of another type throws ClassCastException, so the default comes back. A null
     * defValue is unboxed for the call, throws inside the try, and so returns null.
     */
    public static Boolean getBoolean(String fileName, Context context, String key, Boolean defValue) {
        Boolean result = defValue;
        try {
            SharedPreferences prefs = getPrefs(context, fileName);
            result = prefs.getBoolean(key, defValue);
        } catch (Exception e) {
            if (ReportUtils.isBitSet(ReportConfig.getErrorReportFlags(context), 3)) {
                QHStatAgent.onError(context, ReportUtils.exceptionToString(e), "dcsdk");
            }
        }

        return result;
    }

    public static Long getLong(Context context, String key, Long defValue) {
        return getLong("QH_SDK_UserData", context, key, defValue);
    }

    /**
     * Same rules as getBoolean: a type mismatch or a null defValue returns defValue.
     */
    public static Long getLong(String fileName, Context context, String key, Long defValue) {
        Long result = defValue;
        try {
            SharedPreferences prefs = getPrefs(context, fileName);
            result = prefs.getLong(key, defValue);
        } catch (Exception e) {
            if (ReportUtils.isBitSet(ReportConfig.getErrorReportFlags(context), 3)) {
                QHStatAgent.onError(context, ReportUtils.exceptionToString(e), "dcsdk");
            }
        }

        return result;
    }

    public static String getString(Context context, String key, String defValue) {
        return getString("QH_SDK_UserData", context, key, defValue);
    }

    /**
     * A value stored as another type returns defValue through the caught ClassCastException.
     */
    public static String getString(String fileName, Context context, String key, String defValue) {
        String result = defValue;
        try {
            SharedPreferences prefs = getPrefs(context, fileName);
            result = prefs.getString(key, defValue);
        } catch (Exception e) {
            if (ReportUtils.isBitSet(ReportConfig.getErrorReportFlags(context), 3)) {
                QHStatAgent.onError(context, ReportUtils.exceptionToString(e), "dcsdk");
            }
        }

        return result;
    }

    public static void remove(Context context, String key) {
        remove("QH_SDK_UserData", context, key);
    }

    /**
     * Writes to QH_SDK_UserData, the same file the short getters read.
     */
    public static void put(Context context, String key, Object value) {
        put("QH_SDK_UserData", context, key, value);
    }

    /**
     * Writes synchronously with commit; with no catch here, a failure propagates to the caller.
     */
    public static void remove(String fileName, Context context, String key) {
        SharedPreferences prefs = getPrefs(context, fileName);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * Picks the typed setter from the runtime class. Any other type, such as Double, is stored as
     * its toString text, so 1.5 becomes "1.5" and must be read back with getString.
     */
    public static void put(String fileName, Context context, String key, Object object) {
        try {
            SharedPreferences prefs = getPrefs(context, fileName);
            SharedPreferences.Editor editor = prefs.edit();
            if (object == null) {
                // In SharedPreferences a null string removes the key.
                editor.putString(key, null);
            } else if (object instanceof String) {
                editor.putString(key, (String) object);
            } else if (object instanceof Integer) {
                editor.putInt(key, ((Integer) object).intValue());
            } else if (object instanceof Boolean) {
                editor.putBoolean(key, ((Boolean) object).booleanValue());
            } else if (object instanceof Float) {
                editor.putFloat(key, ((Float) object).floatValue());
            } else if (object instanceof Long) {
                editor.putLong(key, ((Long) object).longValue());
            } else {
                editor.putString(key, object.toString());
            }

            editor.commit();
        } catch (Exception e) {
            if (ReportUtils.isBitSet(ReportConfig.getErrorReportFlags(context), 3)) {
                QHStatAgent.onError(context, ReportUtils.exceptionToString(e), "dcsdk");
            }

            e.printStackTrace();
        }

    }

    @SuppressLint({"InlinedApi"})
    private static SharedPreferences getPrefs(Context context, String fileName) {
        // MODE_MULTI_PROCESS is requested only from Honeycomb on; older releases get MODE_PRIVATE.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                ? MultiprocessSharedPreferences.getSharedPreferences(context, fileName, Context.MODE_MULTI_PROCESS)
                : MultiprocessSharedPreferences.getSharedPreferences(context, fileName, Context.MODE_PRIVATE);
    }
}
