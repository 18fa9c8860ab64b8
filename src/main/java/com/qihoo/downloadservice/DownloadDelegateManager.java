package com.qihoo.downloadservice;

import com.qihoo.download.base.QHDownloadResInfo;

/**
 * Decides whether a download is left to the download service as it stands: 102, with the flag
 * set, when the service already runs the task; 0, flag cleared, when it is to be started.
 */
public class DownloadDelegateManager {

	public int delegateDownload(QHDownloadResInfo info, Boolean[] bIsDownloading) {
		bIsDownloading[0] = DownloadObjs.downloadServiceDelegate.isDownloading(info);
		return bIsDownloading[0] ? 102 : 0;
	}
}
