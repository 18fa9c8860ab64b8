/*
 * A video resource. parse runs the base parse and then copies video keys into private fields,
 * which this class sets only there. serializeData and deserializeData return "" and null.
 */
package com.qihoo.productdatainfo.base;

import org.json.JSONObject;

/**
 * 视频信息类
 */
public class VideoResInfo extends BaseResInfo {

	/**
	 * key为 video_id, 每一个视频的id
	 */
	private String videoId;

	/**
	 * 视频分数
	 */
	private String score;

	/**
	 * 视频标题
	 */
	private String title;

	/**
	 * 视频类型
	 */
	private String catName;

	/**
	 * 播放链接
	 */
	private String playlink;

	/**
	 * 付费播放链接
	 */
	private String vipPlaylink;

	/**
	 * 导演
	 */
	private String director;

	/**
	 * 主演
	 */
	private String actor;

	/**
	 * 标签
	 */
	private String tag;

	/**
	 * 地区
	 */
	private String area;

	/**
	 * 年代
	 */
	private String year;

	/**
	 * 总集数
	 */
	private int total;

	/**
	 * 更新集数
	 */
	private int upinfo;

	/**
	 * 视频截图
	 */
	private String cover;

	/**
	 * 时长
	 */
	private String period;

	/**
	 * 扩展类型
	 * key为 ext_type
	 */
	private String extType;

	/**
	 * cat_id
	 */
	private String catId;

	@Override
	public JSONObject deserializeData() {
		return null;
	}

	@Override
	public boolean parse(JSONObject dataJsonObject) {
		// Base fields are filled first. The result of the base parse is ignored, and this method
		// returns true.
		super.parse(dataJsonObject);
		// Missing string keys become "". Note that the paid link key is all lowercase,
		// "vipplaylink".
		this.score = dataJsonObject.optString("score");
		this.title = dataJsonObject.optString("title");
		this.catName = dataJsonObject.optString("cat_name");
		this.playlink = dataJsonObject.optString("playlink");
		this.vipPlaylink = dataJsonObject.optString("vipplaylink");
		this.director = dataJsonObject.optString("director");
		this.actor = dataJsonObject.optString("actor");
		this.tag = dataJsonObject.optString("tag");
		this.area = dataJsonObject.optString("area");
		this.year = dataJsonObject.optString("year");
		// total and upinfo become 0 when missing. optInt also accepts numeric strings such as
		// "24".
		this.total = dataJsonObject.optInt("total");
		this.upinfo = dataJsonObject.optInt("upinfo");
		this.cover = dataJsonObject.optString("cover");
		this.period = dataJsonObject.optString("period");
		this.videoId = dataJsonObject.optString("video_id");
		this.catId = dataJsonObject.optString("cat_id");
		this.extType = dataJsonObject.optString("ext_type");
		return true;
	}

	@Override
	public String serializeData() {
		return "";
	}
}
