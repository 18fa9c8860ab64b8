package com.qihoo.common;

import android.text.TextUtils;

import java.io.File;

public class FileUtils {

    /** Deletes the file at path; false when there was none or it could not be deleted. */
    public static boolean deleteFile(String path) {
        return !TextUtils.isEmpty(path) && new File(path).delete();
    }
}
