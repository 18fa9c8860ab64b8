package com.qihoo.utils;

import android.text.format.Formatter;

public class FormatUtils {

    /** A byte count for people, such as "1.5 GB". */
    public static String formatSize(long size) {
        return Formatter.formatFileSize(AppContext.getContext(), size);
    }
}
