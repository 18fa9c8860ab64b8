/*
 * Adds settings for one download on top of ApkResInfo's resource fields. All members are plain
 * public fields with defaults and carry no logic.
 */
package com.qihoo.productdatainfo.base;

/**
 * 应用下载选项
 */
public class ApkDownloadOptions extends ApkResInfo {

	/**
	 * 下载完成后自动开始安装
	 */
	public boolean autoStart = false;

	/**
	 * 该下载任务对应的来源标签
	 */
	public String sourceTag = "";

	/**
	 * 渠道
	 */
	public String channel = "";

	/**
	 * 优先级
	 */
	public int priority = 2;

	/**
	 * 创建时的状态
	 */
	public int state = 0;

	/**
	 * 下载模式
	 */
	public int mode = 1;

	/**
	 * Starts null, unlike sourceTag and channel, which start empty.
	 */
	public String extraInfo;

	public int retryCount;
}
