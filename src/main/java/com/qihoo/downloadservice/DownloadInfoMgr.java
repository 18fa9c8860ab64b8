package com.qihoo.downloadservice;

import android.text.TextUtils;

import com.qihoo.download.base.QHDownloadResInfo;
import com.qihoo.downloadmanager.DownloadManager;
import com.qihoo.productdatainfo.base.ApkResInfo;
import com.qihoo.productdatainfo.base.UrlResInfo;

import java.util.HashMap;

/**
 * The registry of the download records: those the download engine holds, found by id, by package
 * and version code, or by url. newDownloadInfo makes a record, save path included, which the engine
 * takes in once it is started.
 */
public class DownloadInfoMgr {
	private final DefaultDownloadParaComposer composer = new DefaultDownloadParaComposer();

	/**
	 * A copy, keyed by id, safe to walk while downloads go on.
	 */
	public HashMap<String, QHDownloadResInfo> getDownloads() {
		return DownloadManager.getInstance().getDownloadMap();
	}

	public QHDownloadResInfo getDownloadInfoById(String id) {
		return getDownloads().get(id);
	}

	public QHDownloadResInfo getDownloadInfoById(String packageName, String versionCode) {
		for (QHDownloadResInfo info : getDownloads().values()) {
			if (TextUtils.equals(info.resPackageName, packageName)
					&& TextUtils.equals(info.versionCode, versionCode)) {
				return info;
			}
		}
		return null;
	}

	public QHDownloadResInfo getDownloadInfoByUrl(String url) {
		for (QHDownloadResInfo info : getDownloads().values()) {
			if (TextUtils.equals(info.downloadUrl, url)) {
				return info;
			}
		}
		return null;
	}

	public QHDownloadResInfo newDownloadInfo(ApkResInfo appinfo) {
		QHDownloadResInfo info = new QHDownloadResInfo(appinfo);
		composer.compose(info);
		return info;
	}

	/**
	 * stat is the record's statistics parameters, sent along with the download.
	 */
	public QHDownloadResInfo newDownloadInfo(UrlResInfo urlRes, String stat) {
		QHDownloadResInfo info = new QHDownloadResInfo(urlRes);
		info.downloadExtraStatParam = stat;
		composer.compose(info);
		return info;
	}
}
