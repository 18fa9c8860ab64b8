/*
 * Sends download statistics as StatHelper events and builds a URL parameter string from listing
 * and task values. init sets up StatHelper once, guarded by the initialized flag. Each report
 * method packs its arguments into a map and sends it under a fixed event name.
 */
package com.qihoo.appstore.stat;

import android.text.TextUtils;

import com.qihoo.productdatainfo.base.ProductConfig;
import com.qihoo.productdatainfo.base.UrlParams;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.stat.StatHelper;
import com.qihoo.utils.AppConfig;
import com.qihoo.utils.AppContext;
import com.qihoo.utils.AppLog;
import com.qihoo.utils.StringUtils;

import java.util.HashMap;

public class StatReporter {
	/**
	 * Zero means buildParams adds no tid parameter.
	 */
	public static int tid = 0;
	public static int reportVersion = 1;

	private static String sourceInfo;

	public static boolean enabled = false;

	public static boolean initialized = false;

	/**
	 * Example: pos "3", reportVersion 1, tid 0 and an empty si give "&pos=3&re=1" followed by the
	 * list and task parts. StringBuilder appends a null pos as the text null.
	 */
	public static String buildParams(String q_install, String listId, String taskId, String from, String pos, String si) {
		StringBuilder builder = new StringBuilder();
		builder.append("&pos=").append(pos).append("&re=").append(String.valueOf(reportVersion)).append(UrlParams.listParams(listId, q_install)).append(UrlParams.taskParams(taskId, from));
		if (tid != 0) {
			builder.append("&tid=").append(String.valueOf(tid));
		}
		if (!TextUtils.isEmpty(si)) {
			builder.append("&si=").append(si);
		}
		return builder.toString();
	}

	/**
	 * The flag wraps a single StatHelper.init call, so later calls return without initializing
	 * again.
	 */
	public static void init() {
		if (!initialized) {
			StatHelper.init(AppContext.getContext(), AppLog.isDebug(), ProductConfig.getConfig(7), AppConfig.isBeta(AppContext.getContext()),
					false);
			initialized=true;
		}
	}

	/**
	 * Sent at upload level L5 with sampling plan A, unlike the status event, which uses L9.
	 */
	public static void reportDownloadBeginInstall(int code, String url, String sequenceId, String packageName, boolean isDiffUpdate) {
		HashMap<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("code", code);
		paramsMap.put("downloadUrl", url);
		paramsMap.put("sequenceId", sequenceId);
		paramsMap.put("resPackageName", packageName);
		paramsMap.put("isDiffUpdate", isDiffUpdate);
		StatHelper.onEvent(AppContext.getContext(), "download_begin_install", paramsMap, 1, null, QHStatAgent.DataUploadLevel.L5, QHStatAgent.SamplingPlan.A);
	}

	public static void reportDownloadStatus(String si, String packageName, int status, String error, int notVisible) {
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("si", si);
		hashMap.put("package", packageName);
		hashMap.put("status", String.valueOf(status));
		hashMap.put("error", error);
		// A notVisible value of 255 leaves the key out of the event entirely.
		if (255!=notVisible) {
			hashMap.put("notVisible", notVisible);
		}
		StatHelper.onEvent(AppContext.getContext(), "__DC_DOWN_STATUS_", hashMap, 1, null, QHStatAgent.DataUploadLevel.L9, QHStatAgent.SamplingPlan.A);
	}

	public static void reportDownloadCheck(boolean signMd5Ok, boolean lengthOk, boolean fileMd5Ok, boolean isApk,
										   boolean tfw, String downloadUrl,String userIp,String serverIp, String serverSign, String localSign,
										   long serverLength, long localLength, String serverFileMd5, String localFileMd5) {
		HashMap<String, Object> paramsMap = new HashMap<String, Object>();
		// action names the first failed check in the order signature MD5, length, file MD5, then
		// apk. With signMd5Ok true and lengthOk and fileMd5Ok both false, it is length; it stays
		// empty when all four pass.
		String action = "";
		if (!signMd5Ok) {
			action = "signMd5";
		} else if (!lengthOk) {
			action = "length";
		} else if (!fileMd5Ok) {
			action = "fileMD5";
		} else if (!isApk) {
			action = "isApk";
		}
		paramsMap.put("action", action);
		// Flags are sent as 1 or 0, and each string field goes through nullToEmpty before it is
		// stored.
		paramsMap.put("label", "1");
		paramsMap.put("signMd5Ok", signMd5Ok ? 1 : 0);
		paramsMap.put("lengthOk", lengthOk ? 1 : 0);
		paramsMap.put("fileMd5Ok", fileMd5Ok ? 1 : 0);
		paramsMap.put("isApk", isApk ? 1 : 0);
		paramsMap.put("tfw", tfw ? 1 : 0);
		paramsMap.put("downloadUrl", StringUtils.nullToEmpty(downloadUrl));
		paramsMap.put("userIp", StringUtils.nullToEmpty(userIp));
		paramsMap.put("serverIp", StringUtils.nullToEmpty(serverIp));
		paramsMap.put("serverSign", StringUtils.nullToEmpty(serverSign));
		paramsMap.put("localSign", StringUtils.nullToEmpty(localSign));
		paramsMap.put("serverLength", serverLength);
		paramsMap.put("localLength", localLength);
		paramsMap.put("serverFileMd5", StringUtils.nullToEmpty(serverFileMd5));
		paramsMap.put("localFileMd5", StringUtils.nullToEmpty(localFileMd5));
		StatHelper.onEvent(AppContext.getContext(), "__DC_DOWN__CHECK", paramsMap, 1, null, QHStatAgent.DataUploadLevel.L5, QHStatAgent.SamplingPlan.A);
	}

	/**
	 * getSourceInfo and getPrePage both return the same static sourceInfo field.
	 */
	public static String getSourceInfo() {
		return sourceInfo;
	}

	/**
	 * The page the user came from, given to install logs that name none.
	 */
	public static String getPrePage() {
		return sourceInfo;
	}
}
