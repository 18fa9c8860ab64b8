package com.qihoo.storage;

import com.qihoo.utils.ArgChecks;

public class StorageUtils {

    /** True when a file or directory is at path: the same check as ArgChecks.exists. */
    public static boolean isFileExists(String path) {
        return ArgChecks.exists(path);
    }
}
