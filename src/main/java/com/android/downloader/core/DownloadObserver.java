package com.android.downloader.core;

import com.qihoo.download.base.QHDownloadResInfo;

/**
 * Hears every change of a task, on the main thread.
 */
public interface DownloadObserver {
    void onDownloadChange(QHDownloadResInfo info);
}
