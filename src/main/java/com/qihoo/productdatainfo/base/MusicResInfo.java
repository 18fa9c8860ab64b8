/*
 * Parses a song resource from a JSON object. The base class parse runs first, then a song id is
 * required and the other fields are copied by key. serializeData and deserializeData return "" and
 * null, so this type adds no stored form of its own.
 */
package com.qihoo.productdatainfo.base;

import org.json.JSONObject;

public class MusicResInfo extends BaseResInfo {

	/**
	 * 音乐ID
	 */
	public String songId;

	/**
	 * 音乐名称
	 */
	public String title;

	/**
	 * 副标题
	 */
	public String subtitle;

	/**
	 * 作者
	 */
	public String author;

	/**
	 * 试听url
	 */
	public String auditionUrl;

	/**
	 * 歌曲名
	 */
	public String songName;

	/**
	 * 播放时长
	 */
	public String duration;

	/**
	 * 歌手id
	 */
	public String singerId;

	/**
	 * 歌手名称
	 */
	public String singerName;

	/**
	 * 歌手图片
	 */
	public String singerImg;

	/**
	 * 所属专辑id
	 */
	public String albumId;

	/**
	 * 所属专辑名称
	 */
	public String albumName;

	/**
	 * 原始展示图
	 */
	public String imageOrigin;

	/**
	 * 专辑图片
	 */
	public String albumImg;

	/**
	 * 图片地址
	 */
	public String image;

	/**
	 * 大图地址
	 */
	public String imageLarge;

	/**
	 * 原始服务端引擎名称
	 */
	public String originalServiceEngName;

	/**
	 * 高传服务端引擎名称
	 */
	public String serviceEngName;

	/**
	 * 服务端引擎名称
	 */
	public String serviceName;

	/**
	 * 服务端引擎跳转地址
	 */
	public String serviceUrl;

	/**
	 * 播放链接
	 */
	public String playlinkUrl;

	/**
	 * 下载状态
	 */
	public int downStatus;

	/**
	 * 下载落地页地址
	 */
	public String downLandingUrl;

	@Override
	public boolean parse(JSONObject jsonObject) {
		// Base fields are filled first, and the result of the base parse is not checked.
		super.parse(jsonObject);

		// "id" takes priority over "songId". If neither key exists, a RuntimeException is thrown
		// after the base fields are already set, which leaves the object partly filled.
		if (jsonObject.has("id")) {
			this.songId = jsonObject.optString("id");
		} else if (jsonObject.has("songId")) {
			this.songId = jsonObject.optString("songId");
		} else {
			throw new RuntimeException("MusicResInfo parse has no song id");
		}

		// Every key below is optional: optString gives "" for a missing key, and downStatus gives
		// 0.
		this.title = jsonObject.optString("title");

		this.subtitle = jsonObject.optString("subtitle");

		this.author = jsonObject.optString("author");

		// This key is snake_case while the keys after it are camelCase, so key names must be
		// matched exactly.
		this.auditionUrl = jsonObject.optString("audition_url");

		this.songName = jsonObject.optString("songName");

		this.duration = jsonObject.optString("duration");

		this.singerId = jsonObject.optString("singerId");

		this.singerName = jsonObject.optString("singerName");

		this.singerImg = jsonObject.optString("singerImg");

		this.albumId = jsonObject.optString("albumId");

		this.albumName = jsonObject.optString("albumName");

		this.imageOrigin = jsonObject.optString("imageOrigin");

		this.albumImg = jsonObject.optString("albumImg");

		this.image = jsonObject.optString("image");

		this.imageLarge = jsonObject.optString("imageLarge");

		this.originalServiceEngName = jsonObject.optString("originalServiceEngName");

		this.serviceEngName = jsonObject.optString("serviceEngName");

		this.serviceName = jsonObject.optString("serviceName");

		this.serviceUrl = jsonObject.optString("serviceUrl");

		this.playlinkUrl = jsonObject.optString("playlinkUrl");

		// optInt also accepts a numeric string such as "2", and gives 0 for text that is not a
		// number.
		this.downStatus = jsonObject.optInt("downStatus");

		this.downLandingUrl = jsonObject.optString("downLandingUrl");

		return true;
	}

	/**
	 * Both serialize hooks return empty values, so callers that rely on them get nothing for music
	 * items.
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
