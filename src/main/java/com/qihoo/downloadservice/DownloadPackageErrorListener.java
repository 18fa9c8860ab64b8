package com.qihoo.downloadservice;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.qihoo.utils.AppLog;

/**
 * Hears a failed detail request of downloadPackage (an unknown package gives 404): nothing is
 * downloaded, and the failure is logged.
 */
class DownloadPackageErrorListener implements Response.ErrorListener {
	final DownloadServiceClientHelper owner;

	DownloadPackageErrorListener(DownloadServiceClientHelper owner) {
		this.owner = owner;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		AppLog.e("DownloadPackageErrorListener", "detail request failed: " + error);
	}
}
