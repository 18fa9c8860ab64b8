package com.android.downloader.core;

import com.qihoo.download.base.QHDownloadResInfo;

/**
 * What the download engine tells a registered listener.
 */
interface IDownloadServiceListener {
    void onNotifyDownloadInfo(in QHDownloadResInfo info);

    void onNoConnection();

    /** reason is one of DownloadConsts.Condition: the user decides, and answers with onCheckCondition. */
    void checkConditionByUser(in QHDownloadResInfo info, int reason);
}
