package com.qihoo.productdatainfo.base;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields every resource shares. parse reads the plain snake_case keys of the server's resource
 * object; writeToParcel writes the fields in the order SkinResInfoCreator reads them back.
 */
public class BaseResInfo {

	public String dBTableKeyId;
	public String serverId;
	public String resPackageName;
	public String resName;
	public String baikeName;
	public String marketId;
	public String marketName;
	public String downloadUrl;
	public String desDownloadUrl;
	public long downloadCount;
	public String fromatDownloadCount;
	public String logoUrl;
	public String largeLogoUrl;
	public String logoUrl_160;
	public long resSize;
	public String formatResSize;
	public String resMd5;
	public String downloadFilePath;

	/**
	 * The JSON text this resource was parsed from, given back by serializeData.
	 */
	private String data = "";

	/**
	 * A null object gives false and leaves every field unchanged.
	 */
	public boolean parse(JSONObject jsonObject) {
		if (jsonObject == null) {
			return false;
		}
		this.data = jsonObject.toString();
		this.serverId = jsonObject.optString("id");
		this.marketId = jsonObject.optString("market_id");
		this.resName = jsonObject.optString("name");
		this.resPackageName = jsonObject.optString("package_name");
		this.downloadUrl = jsonObject.optString("download_url");
		this.downloadCount = jsonObject.optLong("download_count");
		this.logoUrl = jsonObject.optString("logo_url");
		this.largeLogoUrl = jsonObject.optString("large_logo_url");
		this.logoUrl_160 = jsonObject.optString("logo_url_160");
		this.resSize = jsonObject.optLong("size");
		this.resMd5 = jsonObject.optString("md5");
		return true;
	}

	public String serializeData() {
		return data;
	}

	/**
	 * The stored data as JSON; null when nothing was stored.
	 */
	public JSONObject deserializeData() {
		try {
			return new JSONObject(serializeData());
		} catch (JSONException e) {
			return null;
		}
	}

	public String getID() {
		return serverId;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(dBTableKeyId);
		dest.writeString(serverId);
		dest.writeString(resPackageName);
		dest.writeString(resName);
		dest.writeString(baikeName);
		dest.writeString(marketId);
		dest.writeString(marketName);
		dest.writeString(downloadUrl);
		dest.writeString(desDownloadUrl);
		dest.writeLong(downloadCount);
		dest.writeString(fromatDownloadCount);
		dest.writeString(logoUrl);
		dest.writeString(largeLogoUrl);
		dest.writeString(logoUrl_160);
		dest.writeLong(resSize);
		dest.writeString(formatResSize);
		dest.writeString(resMd5);
		dest.writeString(downloadFilePath);
	}
}
