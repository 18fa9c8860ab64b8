package com.qihoo.downloadservice;

import com.qihoo.download.base.QHDownloadResInfo;

import java.util.HashMap;

/**
 * The check made before downloads start: 2 when there is nothing to start because the engine
 * already runs the task (for a batch: every task of it), 0 otherwise. The flag tells whether
 * that is so.
 */
public class DownloadPreChecker {
	private static final DownloadPreChecker instance = new DownloadPreChecker();

	public static DownloadPreChecker getInstance() {
		return instance;
	}

	public int preCheck(QHDownloadResInfo info, Boolean[] bIsDownloading) {
		bIsDownloading[0] = DownloadObjs.downloadServiceDelegate.isDownloading(info);
		return bIsDownloading[0] ? 2 : 0;
	}

	public int preCheck(HashMap<String, QHDownloadResInfo> infos, Boolean[] bIsDownloading) {
		bIsDownloading[0] = true;
		for (QHDownloadResInfo info : infos.values()) {
			if (!DownloadObjs.downloadServiceDelegate.isDownloading(info)) {
				bIsDownloading[0] = false;
			}
		}
		return bIsDownloading[0] ? 2 : 0;
	}
}
