package com.qihoo.downloadservice;

import android.os.RemoteException;

import com.qihoo.download.base.QHDownloadResInfo;
import com.qihoo.utils.AppLog;

/**
 * Queued by DownloadServiceClient.onCheckCondition; runs once the download service is bound and
 * hands it the user's answer. A RemoteException is only logged.
 */
class ConditionResultTask implements Runnable {
	final DownloadServiceClient owner;
	final boolean bOK;
	final QHDownloadResInfo info;
	final int count;

	ConditionResultTask(DownloadServiceClient owner, boolean bOK, QHDownloadResInfo info, int count) {
		this.owner = owner;
		this.bOK = bOK;
		this.info = info;
		this.count = count;
	}

	@Override
	public void run() {
		try {
			DownloadObjs.appStoreServiceClient.remoteService.onCheckCondition(bOK, info, count);
		} catch (RemoteException e) {
			AppLog.e("ConditionResultTask", "onCheckCondition " + info.id + " " + e);
		}
	}
}
