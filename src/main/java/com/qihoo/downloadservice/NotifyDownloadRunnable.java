/*
 * Runnable that customDownload posts to the main handler. It passes one task to the helper's
 * downloadNotifyManager.notifyDownload.
 */
package com.qihoo.downloadservice;

import com.qihoo.download.base.QHDownloadResInfo;

class NotifyDownloadRunnable implements Runnable{
	final DownloadServiceClientHelper owner;
	final QHDownloadResInfo info;
	NotifyDownloadRunnable(DownloadServiceClientHelper owner,QHDownloadResInfo info){
		this.owner = owner;
		this.info = info;
	}
	@Override
	public void run() {
		owner.downloadNotifyManager.notifyDownload(info);
	}
}
