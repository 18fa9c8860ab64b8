package com.qihoo.productdatainfo.util;

import android.webkit.URLUtil;

public class DownloadUrlChecker {

	/**
	 * True for an http or https url; null and empty give false.
	 */
	public static boolean isValidUrl(String url) {
		return URLUtil.isNetworkUrl(url);
	}
}
