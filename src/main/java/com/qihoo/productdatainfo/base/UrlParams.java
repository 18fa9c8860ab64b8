package com.qihoo.productdatainfo.base;

import android.text.TextUtils;

/**
 * Query parts of the statistics parameters that travel with a download. A part is added only when
 * its value is not empty.
 */
public class UrlParams {

	/**
	 * The list the app was picked from and how its install was asked for, e.g. "&listid=5&q_install=card".
	 */
	public static String listParams(String listId, String qInstall) {
		return param("listid", listId) + param("q_install", qInstall);
	}

	/**
	 * The task that led to the download and where it came from, e.g. "&taskid=9&from=push".
	 */
	public static String taskParams(String taskId, String from) {
		return param("taskid", taskId) + param("from", from);
	}

	private static String param(String name, String value) {
		return TextUtils.isEmpty(value) ? "" : "&" + name + "=" + value;
	}
}
