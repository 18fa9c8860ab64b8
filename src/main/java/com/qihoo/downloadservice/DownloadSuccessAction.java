package com.qihoo.downloadservice;

import com.qihoo.download.base.QHDownloadResInfo;
import com.qihoo.utils.AppContext;
import com.qihoo.utils.PackageUtils;

/**
 * What follows a finished download: the engine calls it when a download succeeds, and the helper
 * for a record that had finished before. The file is installed when the record's autoInstall is 1.
 */
public class DownloadSuccessAction {

	public void onDownloadSuccess(QHDownloadResInfo info) {
		if (info.autoInstall == 1) {
			PackageUtils.installApk(AppContext.getContext(), info.savePath, 0);
		}
	}
}
