/*
 * Ringtone resource. parse fills the ring fields on top of BaseResInfo's fields, and the serialize
 * hooks return "" and null.
 */
package com.qihoo.productdatainfo.base;

import com.qihoo.utils.NumberUtils;

import org.json.JSONObject;

/**
 * 铃声信息
 */
public class RingResInfo extends BaseResInfo {

	/**
	 * 铃声时长
	 * 对应字段 ring_time
	 * 单位：毫秒
	 */
	public int ringDurationMs;

	/**
	 * 作者
	 * 对应字段 author
	 */
	public String author;

	/**
	 * 试听地址
	 * 对应字段 audition_url
	 */
	public String auditionUrl;

	/**
	 * 分数
	 */
	protected int score;

	/**
	 * 格式
	 */
	public String format;

	/**
	 * 分类
	 */
	public String rescategory;

	/**
	 * tag
	 */
	public String tag;

	/**
	 * 标签 box_label
	 */
	public String boxLabel;

	@Override
	public boolean parse(JSONObject dataJsonObject) {
		super.parse(dataJsonObject);
		// ring_time goes through NumberUtils.toNumber and is then multiplied by 1000 to give
		// milliseconds. Example: "25" gives 25000.
		this.ringDurationMs = Integer.valueOf(NumberUtils.toNumber(dataJsonObject.optString("ring_time"))).intValue() * 1000;
		this.author = dataJsonObject.optString("author");
		this.auditionUrl = dataJsonObject.optString("audition_url");
		// The key read is "scores", with an s, not "score".
		this.score = Integer.valueOf(NumberUtils.toNumber(dataJsonObject.optString("scores")));
		this.format = dataJsonObject.optString("format");
		this.rescategory = dataJsonObject.optString("rescategory");
		this.tag = dataJsonObject.optString("tag");
		this.boxLabel = dataJsonObject.optString("box_label");
		return true;
	}

	/**
	 * Both hooks return empty values, so nothing extra is stored for ring items.
	 */
	@Override
	public String serializeData() {
		return "";
	}

	@Override
	public JSONObject deserializeData() {
		return null;
	}

}
