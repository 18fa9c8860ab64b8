package com.qihoo.storage;

import android.text.TextUtils;

import java.io.File;

public class StorageUtils {

    public static boolean isFileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }
}
