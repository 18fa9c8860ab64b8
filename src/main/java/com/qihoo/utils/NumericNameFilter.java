/*
 * Accepts file names made only of digits, such as "1234". Empty names fail.
 */
package com.qihoo.utils;

import java.io.File;
import java.io.FilenameFilter;

/**
 * 过滤数字文件的FileFilter
 * NumericNameFilter.java
 */
final class NumericNameFilter implements FilenameFilter {

    @Override
    public boolean accept(File file, String s) {
        return s.matches("\\d+");
    }
}
