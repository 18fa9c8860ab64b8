package com.qihoo.downloadservice;

/**
 * Hears the answer of DownloadServiceClientHelper.checkUrl.
 */
public interface DownloadUrlCallback {
	void onUrlChecked(String downloadUrl, boolean valid);
}
