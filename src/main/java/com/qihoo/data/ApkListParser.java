package com.qihoo.data;

import com.qihoo.productdatainfo.base.ApkResInfo;

import java.util.List;

import org.json.JSONArray;

/**
 * Fills app lists from the server's "apps" arrays.
 */
public class ApkListParser {

	/**
	 * Adds one ApkResInfo per element that parses as an app (it has a package name and a download
	 * url); other elements are skipped. A null array adds nothing.
	 */
	public static void parseApps(JSONArray appsArray, List<ApkResInfo> apps) {
		if (appsArray != null) {
			for (int i = 0; i < appsArray.length(); i++) {
				ApkResInfo app = new ApkResInfo();
				if (app.parse(appsArray.optJSONObject(i))) {
					apps.add(app);
				}
			}
		}
	}

	/**
	 * The apps of a card come in the same form as any other app list.
	 */
	public static void parseCardApps(JSONArray appsArray, List<ApkResInfo> apps) {
		parseApps(appsArray, apps);
	}
}
