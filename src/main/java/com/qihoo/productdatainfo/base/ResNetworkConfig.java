package com.qihoo.productdatainfo.base;

import com.qihoo.utils.NumberUtils;

import org.json.JSONObject;

/**
 * 资源网络配置信息
 */
public class ResNetworkConfig extends BaseResInfo {

	/**
	 * cid
	 */
	public String cid;

	/**
	 * 更新时间
	 * field : update_time
	 */
	public long updateTime;

	/**
	 * 是否开启云控
	 */
	public boolean enabled = false;

	/**
	 * 3G模式下的小图质量
	 * filed : small_3g
	 */
	public int smallPic3g = 30;

	/**
	 * 3G模式下的下载概率
	 * filed : download_3g
	 */
	public int downloadPercent3g = 60;

	/**
	 * 3G模式下的大图质量
	 * filed : big_3g
	 */
	public int bigPic3g = 45;

	/**
	 * 3G模式下的中图质量
	 * filed : middle_3g
	 */
	public int middlePic3g = 40;

	/**
	 * 2G模式下的小图质量
	 * filed : small_2g
	 */
	public int smallPic2g = 30;

	/**
	 * 2G模式下的下载概率
	 * filed : download_2g
	 */
	public int downloadPercent2g = 60;

	/**
	 * 2G模式下的大图质量
	 * filed : big_2g
	 */
	public int bigPic2g = 45;

	/**
	 * 2G模式下的中图质量
	 * filed : middle_2g
	 */
	public int middlePic2g = 40;

	/**
	 * 是否开启WebView图片优化
	 * field : web
	 */
	public boolean webView = false;

	public int status = 0;

	public boolean forced = false;

	/**
	 * Returns "", and deserializeData returns null, so nothing extra is stored.
	 */
	@Override
	public String serializeData() {
		return "";
	}

	/**
	 * 格式
	 * filed : format
	 */
	public String format;

	/**
	 * Parsing always sets enabled to true. The field defaults (30/60/45/40) only hold for unparsed
	 * instances. When a key is absent, the 3G values and download_2g default to "100", and the 2G
	 * picture qualities default to "60".
	 */
	@Override
	public boolean parse(JSONObject dataJsonObject) {
		super.parse(dataJsonObject);

		// downloadCount comes from the key "download", read as an int.
		this.downloadCount = dataJsonObject.optInt("download");
		this.format = dataJsonObject.optString("format");
		this.cid = dataJsonObject.optString("cid");
		this.updateTime = Long.valueOf(NumberUtils.toNumber(dataJsonObject.optString("update_time")));
		this.enabled = true;
		this.smallPic3g = Integer.valueOf(NumberUtils.toNumber(dataJsonObject.optString("small_3g", "100")));
		this.downloadPercent3g = Integer.valueOf(NumberUtils.toNumber(dataJsonObject.optString("download_3g", "100")));
		this.bigPic3g = Integer.valueOf(NumberUtils.toNumber(dataJsonObject.optString("big_3g", "100")));
		this.middlePic3g = Integer.valueOf(NumberUtils.toNumber(dataJsonObject.optString("middle_3g", "100")));
		this.smallPic2g = Integer.valueOf(NumberUtils.toNumber(dataJsonObject.optString("small_2g", "60")));
		this.downloadPercent2g = Integer.valueOf(NumberUtils.toNumber(dataJsonObject.optString("download_2g", "100")));
		this.bigPic2g = Integer.valueOf(NumberUtils.toNumber(dataJsonObject.optString("big_2g", "60")));
		this.middlePic2g = Integer.valueOf(NumberUtils.toNumber(dataJsonObject.optString("middle_2g", "60")));
		// "web" is read like the keys above: a missing or non-numeric value reads as 0. Only 1
		// turns webView on, and any other value leaves it unchanged.
		int web = Integer.valueOf(NumberUtils.toNumber(dataJsonObject.optString("web")));
		if (web == 1) {
			this.webView = true;
		}

		return true;
	}

	@Override
	public JSONObject deserializeData() {
		return null;
	}

}
