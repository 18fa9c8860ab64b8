/*
 * Runnable that batchDownload posts to the main handler. It passes the whole task map to the
 * helper's downloadNotifyManager.notifyDownload.
 */
package com.qihoo.downloadservice;

import com.qihoo.download.base.QHDownloadResInfo;

import java.util.HashMap;

class NotifyDownloadMapRunnable implements Runnable{

	final DownloadServiceClientHelper owner;
	final HashMap<String,QHDownloadResInfo> infoMap;
	NotifyDownloadMapRunnable(DownloadServiceClientHelper owner,HashMap<String,QHDownloadResInfo> infoMap){
		this.owner = owner;
		this.infoMap = infoMap;
	}
	@Override
	public void run() {
		owner.downloadNotifyManager.notifyDownload(infoMap);
	}
}
