package com.qihoo.downloadservice;

import com.qihoo.download.base.DownloadConsts;
import com.qihoo.download.base.QHDownloadResInfo;

/**
 * The client's view of the download service's work: whether the engine already runs a task (the
 * record it holds under the same id is queued or running).
 */
public class DownloadServiceDelegate {

	public boolean isDownloading(QHDownloadResInfo info) {
		QHDownloadResInfo task = DownloadObjs.downloadInfoMgr.getDownloadInfoById(info.id);
		return task != null && DownloadConsts.isStatusDownloading(task.mStatus);
	}
}
