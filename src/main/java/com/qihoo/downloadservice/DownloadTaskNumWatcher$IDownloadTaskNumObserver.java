package com.qihoo.downloadservice;

import com.qihoo.download.base.QHDownloadResInfo;

/**
 * Callbacks from DownloadTaskNumWatcher. Counts arrive in the order downloading, paused, error,
 * success.
 */
public interface DownloadTaskNumWatcher$IDownloadTaskNumObserver{
	public void onNewDownloadInfo(QHDownloadResInfo info);
	public void onDownloadTaskNumChanged(int nDownloadingTaskNum,int nPauseTaskNum
			,int nErrorTaskNum ,int nSuccessTaskNum);
}
