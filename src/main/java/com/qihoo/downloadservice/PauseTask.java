package com.qihoo.downloadservice;

import android.os.RemoteException;

import com.qihoo.download.base.QHDownloadResInfo;
import com.qihoo.utils.AppLog;

/**
 * Queued by DownloadServiceClient.pause; runs once the download service is bound and pauses the
 * task there. A RemoteException is only logged.
 */
class PauseTask implements Runnable {
	final DownloadServiceClient owner;
	final QHDownloadResInfo info;

	PauseTask(DownloadServiceClient owner, QHDownloadResInfo info) {
		this.owner = owner;
		this.info = info;
	}

	@Override
	public void run() {
		try {
			DownloadObjs.appStoreServiceClient.remoteService.pauseDownload(info);
		} catch (RemoteException e) {
			AppLog.e("PauseTask", "pause " + info.id + " " + e);
		}
	}
}
