package com.qihoo.downloadservice;

import android.os.RemoteException;

import com.qihoo.download.base.QHDownloadResInfo;
import com.qihoo.utils.AppLog;

/**
 * Queued by DownloadServiceClient.cancel; runs once the download service is bound and cancels the
 * task there. A RemoteException is only logged.
 */
class CancelTask implements Runnable {
	final DownloadServiceClient owner;
	final QHDownloadResInfo info;

	CancelTask(DownloadServiceClient owner, QHDownloadResInfo info) {
		this.owner = owner;
		this.info = info;
	}

	@Override
	public void run() {
		try {
			DownloadObjs.appStoreServiceClient.remoteService.cancelDownload(info);
		} catch (RemoteException e) {
			AppLog.e("CancelTask", "cancel " + info.id + " " + e);
		}
	}
}
