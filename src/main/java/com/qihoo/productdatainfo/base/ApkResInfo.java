package com.qihoo.productdatainfo.base;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * An app as the server sends it. The int defaults match the defaults the download record keeps
 * for the same values.
 */
public class ApkResInfo extends BaseResInfo {

	public String versionCode;
	public String versionName;
	public String apkSignatureMd5;
	public String boxLable;
	public String singeWord;
	public int apkType = 1;
	public int apkType2 = 1;
	public int needApkData = -1;
	public int nInstallSafetyFlag = -1;
	public int no_gift;
	public int microType;
	public String microUrl;
	private int privilegeGift;

	/**
	 * The entry the download was started from; set by the caller, not read from JSON.
	 */
	public String downLoadFrom;

	/**
	 * False when the app has no package name or no download url; the fields are filled anyway.
	 */
	@Override
	public boolean parse(JSONObject jsonObject) {
		if (!super.parse(jsonObject)) {
			return false;
		}
		this.versionCode = jsonObject.optString("version_code");
		this.versionName = jsonObject.optString("version_name");
		this.apkSignatureMd5 = jsonObject.optString("signature_md5");
		this.boxLable = jsonObject.optString("box_label");
		this.singeWord = jsonObject.optString("single_word");
		this.apkType = jsonObject.optInt("apk_type", apkType);
		this.apkType2 = jsonObject.optInt("apk_type2", apkType2);
		this.needApkData = jsonObject.optInt("need_apk_data", needApkData);
		this.nInstallSafetyFlag = jsonObject.optInt("install_safety", nInstallSafetyFlag);
		this.no_gift = jsonObject.optInt("no_gift");
		this.microType = jsonObject.optInt("micro_type");
		this.microUrl = jsonObject.optString("micro_url");
		this.privilegeGift = jsonObject.optInt("privilege_gift");
		return !TextUtils.isEmpty(resPackageName) && !TextUtils.isEmpty(downloadUrl);
	}

	public boolean hasPrivilege() {
		return privilegeGift == 1;
	}

	/**
	 * Package name and version code, e.g. "com.foo_12": what the download list looks an app up
	 * by.
	 */
	@Override
	public String getID() {
		return resPackageName + "_" + versionCode;
	}
}
