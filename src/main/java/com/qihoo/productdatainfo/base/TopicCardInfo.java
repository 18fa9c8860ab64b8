/*
 * Parses a topic card's title, link, background colours, banner and apps from one JSON object.
 * parse fills the fields in place and returns true.
 */
package com.qihoo.productdatainfo.base;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopicCardInfo {

	/** 显示的标题 */
	public String title;

	/** 显示的图标名称 */
	public String titleLogo;

	/** 跳转链接 */
	public String link;

	/** 显示类型 */
	public String type;

	/** 背景颜色[high, mid, low] */
	public String[] bgColors;

	/** 显示的图片链接地址 */
	public String banner;

	/** 显示的应用列表 */
	public List<ApkResInfo> apps;

	/**
	 * jsonObject must be non-null, since methods are called on it directly.
	 */
	public boolean parse(JSONObject jsonObject) {
		this.title = jsonObject.optString("title");
		this.titleLogo = jsonObject.optString("title_logo");
		this.link = jsonObject.optString("link");
		this.type = jsonObject.optString("type");

		// bgColors is replaced only when bg_color is an object, and then holds [high, mid, low].
		// Missing colour keys become "", and any other bg_color value leaves bgColors as it was.
		JSONObject bgColorJO = jsonObject.optJSONObject("bg_color");
		if (null != bgColorJO) {
			this.bgColors = new String[3];
			this.bgColors[0] = bgColorJO.optString("high");
			this.bgColors[1] = bgColorJO.optString("mid");
			this.bgColors[2] = bgColorJO.optString("low");
		}

		this.banner = jsonObject.optString("banner");

		// parse apps
		JSONArray jsonArray = jsonObject.optJSONArray("apps");
		// apps is created only for a non-empty array, so an empty or missing array leaves it as it
		// was. Each element is parsed into a new ApkResInfo, and the parse result is not checked.
		if (null != jsonArray && jsonArray.length() != 0) {
			apps = new ArrayList<ApkResInfo>();
			for (int i = 0, nCount = jsonArray.length(); i < nCount; i++) {
				JSONObject app = jsonArray.optJSONObject(i);
				ApkResInfo apkResInfo = new ApkResInfo();
				apkResInfo.parse(app);
				apps.add(apkResInfo);
			}
		}
		return true;
	}
}
