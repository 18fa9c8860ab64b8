package com.qihoo.downloadservice;

import com.android.volley.Response;
import com.qihoo.productdatainfo.base.ApkResInfo;
import com.qihoo.utils.AppLog;

import org.json.JSONObject;

/**
 * Hears the app-store server's detail answer for downloadPackage, {"errno":"0","data":{app}}, and
 * downloads the app as one the user asked for, from fromPage. Any other answer is only logged.
 */
class DownloadPackageSuccessListener implements Response.Listener<JSONObject> {
	private static final String TAG = "DownloadPackageSuccessListener";
	final DownloadServiceClientHelper owner;
	final String packageName;
	final String fromPage;

	DownloadPackageSuccessListener(DownloadServiceClientHelper owner, String packageName, String msg,
			String pkg, String fromPage, int pop, int bind, int silent) {
		this.owner = owner;
		this.packageName = packageName;
		this.fromPage = fromPage;
	}

	@Override
	public void onResponse(JSONObject response) {
		ApkResInfo app = new ApkResInfo();
		if (!"0".equals(response.optString("errno")) || !app.parse(response.optJSONObject("data"))) {
			AppLog.e(TAG, "no app for " + packageName + ": " + response);
			return;
		}
		app.downLoadFrom = fromPage;
		owner.download(app);
	}
}
