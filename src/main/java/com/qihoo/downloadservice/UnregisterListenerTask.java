package com.qihoo.downloadservice;

import android.os.RemoteException;

import com.android.downloader.core.DownloadServiceListener;
import com.qihoo.utils.AppLog;

/**
 * Queued by DownloadServiceClient.unRegisterListener; runs once the download service is bound and
 * unregisters the listener there. A RemoteException is only logged.
 */
class UnregisterListenerTask implements Runnable {
	final DownloadServiceClient owner;
	final DownloadServiceListener listener;

	UnregisterListenerTask(DownloadServiceClient owner, DownloadServiceListener listener) {
		this.owner = owner;
		this.listener = listener;
	}

	@Override
	public void run() {
		try {
			DownloadObjs.appStoreServiceClient.remoteService.unregisterListener(listener);
		} catch (RemoteException e) {
			AppLog.e("UnregisterListenerTask", "unregisterListener " + e);
		}
	}
}
