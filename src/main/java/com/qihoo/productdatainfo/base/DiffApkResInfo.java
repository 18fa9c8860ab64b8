package com.qihoo.productdatainfo.base;

import com.qihoo.productdatainfo.util.DownloadUrlChecker;

/**
 * An app update that can be downloaded as a patch against the installed version.
 */
public class DiffApkResInfo extends ApkResInfo {

	public String diffUrl;
	public String diffMd5;
	public long diffSize;

	public boolean hasDiffInfo() {
		return DownloadUrlChecker.isValidUrl(diffUrl);
	}
}
