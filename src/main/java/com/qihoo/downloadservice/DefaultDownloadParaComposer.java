package com.qihoo.downloadservice;

import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.qihoo.download.base.DownloadConsts;
import com.qihoo.download.base.QHDownloadResInfo;
import com.qihoo.utils.AppContext;

import java.io.File;

/**
 * Gives a record what it needs before it is downloaded. A record without a save path gets one in
 * the 360Download folder of external storage, or of the app's files dir when the record is for the
 * phone only or no external storage is mounted; an app's file is named from its package and
 * version, any other from its url. An unset autoInstall becomes 1: a finished app is installed.
 */
public class DefaultDownloadParaComposer {

	public void compose(QHDownloadResInfo info) {
		if (TextUtils.isEmpty(info.savePath)) {
			File root = info.onlyToDataDir == 1
					|| !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
					? AppContext.getContext().getFilesDir() : Environment.getExternalStorageDirectory();
			info.savePath = new File(new File(root, DownloadConsts.DEFAULT_DL_SUBDIR), fileName(info)).getPath();
		}
		if (info.autoInstall == -1) {
			info.autoInstall = 1;
		}
	}

	private static String fileName(QHDownloadResInfo info) {
		if (!TextUtils.isEmpty(info.resPackageName)) {
			return info.resPackageName + "_" + info.versionCode + ".apk";
		}
		String name = Uri.parse(info.downloadUrl).getLastPathSegment();
		return TextUtils.isEmpty(name) ? info.id : name;
	}
}
