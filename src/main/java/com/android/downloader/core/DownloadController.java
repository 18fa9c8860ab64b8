package com.android.downloader.core;

import com.qihoo.download.base.QHDownloadResInfo;

import java.util.HashMap;

/**
 * The download engine as its watchers see it.
 */
public interface DownloadController {

    /** The tasks by id: a copy, safe to walk while downloads go on. */
    HashMap<String, QHDownloadResInfo> getDownloadMap();

    /** Tells every listener onNoConnection. */
    void notifyNoConnection();
}
