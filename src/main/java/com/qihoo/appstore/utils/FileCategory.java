package com.qihoo.appstore.utils;

/**
 * The kind of file a FileType belongs to.
 */
public enum FileCategory {
    APK, ARCHIVE, AUDIO, DOCUMENT, IMAGE, OTHER, VIDEO
}
