package com.qihoo.downloadservice;

import com.qihoo.downloadmanager.DownloadManager;
import com.qihoo.utils.AppContext;
import com.qihoo.utils.ToastUtils;

/**
 * Debug builds only: posted to the main thread when a download is asked for, it shows how many
 * downloads are running.
 */
class ShowDownloadUiRunnable implements Runnable {
	final DownloadServiceClientHelper owner;

	ShowDownloadUiRunnable(DownloadServiceClientHelper owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		ToastUtils.showToast(AppContext.getContext(), "下载中: "
				+ DownloadManager.getInstance().downloadTaskNumWatcher.downloadingTaskNum);
	}
}
