package com.android.downloader.core;

import com.android.downloader.core.IDownloadServiceListener;
import com.qihoo.download.base.QHDownloadResInfo;

/**
 * The bound download service: each call is passed on to the download engine.
 */
interface IDownloadService {
    void ping();

    void setMainActivityFront(boolean isFront);

    void pauseDownload(in QHDownloadResInfo info);

    void cancelDownload(in QHDownloadResInfo info);

    /** The user's answer to checkConditionByUser. */
    void onCheckCondition(boolean bOK, in QHDownloadResInfo info, int count);

    void registerListener(IDownloadServiceListener listener);

    void unregisterListener(IDownloadServiceListener listener);
}
