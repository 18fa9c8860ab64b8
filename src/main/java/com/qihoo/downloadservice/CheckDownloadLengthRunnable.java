/*
 * Debug-only check that DownloadServiceClientHelper.checkLength posts to its work thread. It
 * fetches the download URL with an uncached GET and compares the response's content length with
 * the expected size in mResSize.
 */
package com.qihoo.downloadservice;

import com.android.httpstack.HttpResult;
import com.android.httpstack.client.HttpClientManager;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.qihoo.download.base.QHDownloadResInfo;
import com.qihoo.utils.AppLog;

class CheckDownloadLengthRunnable implements Runnable{

	final DownloadServiceClientHelper owner;
	final QHDownloadResInfo info;
	CheckDownloadLengthRunnable(DownloadServiceClientHelper owner,QHDownloadResInfo info){
		this.owner = owner;
		this.info = info;
	}
	@Override
	public void run() {
		StringRequest request = new StringRequest(Request.Method.GET, info.downloadUrl, null, null);
		request.setShouldCache(false);
		// The tag uses the hash code of this info object, so the request is tied to this task.
		request.setTag(Integer.valueOf(info.hashCode()));

		HttpResult result  = HttpClientManager.getInstance().execute(request);
		if (null != result) {
			long length = result.entity.getContentLength();
			// The mismatch is logged only when an expected size is known; an mResSize of 0 skips
			// the log line.
			if (info.mResSize != 0 && length != info.mResSize) {
				AppLog.debug(
						"debugtest","download_length_wrong"
					+ info.resName+" "+ length
					+ " " + info.mResSize + " " + info.downloadUrl);
			}
			AppLog.assertTrue(length == info.mResSize);
		}
	
	}
	
}
