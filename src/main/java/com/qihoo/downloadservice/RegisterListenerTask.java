package com.qihoo.downloadservice;

import android.os.RemoteException;

import com.android.downloader.core.DownloadServiceListener;
import com.qihoo.utils.AppLog;

/**
 * Queued by DownloadServiceClient.registerListener; runs once the download service is bound and
 * registers the listener there. A RemoteException is only logged.
 */
class RegisterListenerTask implements Runnable {
	final DownloadServiceClient owner;
	final DownloadServiceListener listener;

	RegisterListenerTask(DownloadServiceClient owner, DownloadServiceListener listener) {
		this.owner = owner;
		this.listener = listener;
	}

	@Override
	public void run() {
		try {
			DownloadObjs.appStoreServiceClient.remoteService.registerListener(listener);
		} catch (RemoteException e) {
			AppLog.e("RegisterListenerTask", "registerListener " + e);
		}
	}
}
