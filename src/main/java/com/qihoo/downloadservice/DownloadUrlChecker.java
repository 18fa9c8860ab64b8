package com.qihoo.downloadservice;

import com.qihoo.utils.AppContext;
import com.qihoo.utils.ToastUtils;

/**
 * Checks a download url before it is used: only an http or https url is valid. The callback gets
 * the answer; unless silent, the user is also told of an invalid url.
 */
class DownloadUrlChecker {

	void check(String downloadUrl, DownloadUrlCallback callback, boolean silent) {
		boolean valid = com.qihoo.productdatainfo.util.DownloadUrlChecker.isValidUrl(downloadUrl);
		if (!valid && !silent) {
			ToastUtils.showToast(AppContext.getContext(), "下载地址无效");
		}
		if (callback != null) {
			callback.onUrlChecked(downloadUrl, valid);
		}
	}
}
