package com.qihoo.downloadservice;

import android.text.TextUtils;

import com.qihoo.download.base.QHDownloadResInfo;
import com.qihoo.downloadmanager.DownloadManager;

/**
 * Downloads an app's data pack as a task of its own, hidden from the download list: the zip that
 * the server keeps beside the apk (the apk's url with ".zip" for ".apk"), saved beside the apk. Its
 * id is the app's id with ".apkdata", the mark of a data task.
 */
public class ApkDataZipDownload {

	public void download(QHDownloadResInfo info) {
		if (TextUtils.isEmpty(info.downloadUrl) || TextUtils.isEmpty(info.savePath)) {
			return;
		}
		QHDownloadResInfo data = new QHDownloadResInfo();
		data.id = info.id + ".apkdata";
		data.resType = info.resType;
		data.resPackageName = info.resPackageName;
		data.versionCode = info.versionCode;
		data.resName = info.resName;
		data.downloadUrl = info.downloadUrl.replaceFirst("(\\.apk)?$", ".zip");
		data.savePath = info.savePath.replaceFirst("(\\.apk)?$", ".zip");
		data.notVisible = 1;
		data.canUseDataNet = info.canUseDataNet;
		DownloadManager.getInstance().startDownload(data, false);
	}
}
