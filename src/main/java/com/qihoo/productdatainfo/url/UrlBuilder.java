package com.qihoo.productdatainfo.url;

import android.os.Build;

import com.qihoo.productdatainfo.config.UrlConfig;
import com.qihoo.utils.AppContext;
import com.qihoo.utils.DeviceUtils;
import com.qihoo.utils.UrlUtils;

public class UrlBuilder {

	/**
	 * The detail request of one app, on the current host.
	 */
	public static String getDetailUrl(String packageName) {
		String host = UrlConfig.useBackupHost ? UrlConfig.backupHost : UrlConfig.defaultHost;
		return host + "Iservice/AppDetail?pname=" + UrlUtils.encodeUrl(packageName);
	}

	/**
	 * Appends the client's os level, model, version name and channel, after "?" when the url has
	 * no query yet and after "&" otherwise.
	 */
	public static String appendCommonParams(String url) {
		StringBuilder sb = new StringBuilder(url);
		sb.append(url.indexOf('?') < 0 ? "?" : "&");
		sb.append("os=").append(Build.VERSION.SDK_INT);
		sb.append("&model=").append(DeviceUtils.getEncodedModel());
		sb.append("&vn=").append(DeviceUtils.getEncodedVersionName());
		sb.append("&ch=").append(UrlUtils.encodeUrl(DeviceUtils.getChannelId(AppContext.getContext(), false)));
		return sb.toString();
	}
}
