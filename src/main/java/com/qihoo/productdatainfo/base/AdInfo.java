/*
 * Holds one ad entry. parseAd fills it from a JSON object. writeToParcel and AdInfoCreator move it
 * across an Android Parcel, and both write and read the same eight fields in the same order.
 */
package com.qihoo.productdatainfo.base;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class AdInfo implements Parcelable {

	public String asin = "";
	public String pvTargetUrl = "";
	public String source = "";
	public int adIndex = 0;
	public int apkId = 0;
	public String targetUrl = "";
	/**
	 * Static, so all AdInfo objects share one brandName, and it is not written to the parcel.
	 */
	public static String brandName = "jingjia";
	public String apkMd5;

	/**
	 * Fills the fields in place and returns this, so calls can be chained. A null object leaves
	 * every field unchanged. Missing keys give "" for strings and 0 for apkid. adIndex and apkMd5
	 * are never set here.
	 */
	public AdInfo parseAd(JSONObject jsonObj) {
		if (jsonObj != null) {
			this.source = jsonObj.optString("source");
			this.ckTargetUrl = jsonObj.optString("ck_targeturl");
			this.asin = jsonObj.optString("asin");
			this.pvTargetUrl = jsonObj.optString("pv_targeturl");
			this.apkId = jsonObj.optInt("apkid");
			this.targetUrl = jsonObj.optString("targeturl");

		}
		return this;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		return "ck_targeturl=" + ckTargetUrl + "   asin=" + asin + "   pv_targeturl=" + pvTargetUrl + "  adIndex=" + adIndex + "  apkId=" + apkId
				+ "   targetUrl=" + targetUrl + " apk_md5=" + apkMd5;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match AdInfoCreator.createFromParcel exactly. Moving one write
		// shifts every later value on the reading side.
		dest.writeString(ckTargetUrl);
		dest.writeString(asin);
		dest.writeString(pvTargetUrl);
		dest.writeString(source);
		dest.writeInt(adIndex);
		dest.writeInt(apkId);
		dest.writeString(targetUrl);
		dest.writeString(apkMd5);
	}

	public static final Parcelable.Creator<AdInfo> CREATOR = new AdInfoCreator();

	public String ckTargetUrl = "";
}
