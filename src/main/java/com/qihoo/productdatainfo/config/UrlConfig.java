package com.qihoo.productdatainfo.config;

import com.qihoo.productdatainfo.url.UrlBuilder;

/**
 * The app-store server's hosts. They are settings: the defaults are placeholders, which the start
 * and the tests point at a server of their own.
 */
public class UrlConfig {

	public static String defaultHost = "http://openbox.appstore.example/";

	public static String backupHost = "http://openbox2.appstore.example/";

	public static boolean useBackupHost = false;

	/**
	 * A request url as it is sent: the url with the common parameters appended.
	 */
	public static String buildUrl(String url) {
		return UrlBuilder.appendCommonParams(url);
	}
}
