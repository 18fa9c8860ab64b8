package com.qihoo.utils;

import android.text.TextUtils;

import java.io.File;

public class ArgChecks {

    /** Throws IllegalArgumentException for a null or empty argument. */
    public static void check(String arg) {
        if (TextUtils.isEmpty(arg)) {
            throw new IllegalArgumentException("empty argument");
        }
    }

    /** True when a file or directory is at path. */
    public static boolean exists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /** True when a plain file is at path. */
    public static boolean fileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    /** The file's last-modified time in milliseconds, 0 when it is missing. */
    public static long getLastModified(String path) {
        return TextUtils.isEmpty(path) ? 0 : new File(path).lastModified();
    }
}
