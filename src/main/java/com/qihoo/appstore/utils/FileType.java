package com.qihoo.appstore.utils;

/**
 * One row of FileTypes: a file extension (without its dot), its MIME type, its icon id from
 * FileIconIds and its category.
 */
public class FileType {
    public final String extension;
    public final String mimeType;
    public final int iconId;
    public final FileCategory category;

    public FileType(String extension, String mimeType, int iconId, FileCategory category) {
        this.extension = extension;
        this.mimeType = mimeType;
        this.iconId = iconId;
        this.category = category;
    }
}
