/*
 * Rebuilds an AdInfo from a Parcel for Android's Parcelable mechanism.
 */
package com.qihoo.productdatainfo.base;

import android.os.Parcel;
import android.os.Parcelable;

final class AdInfoCreator implements Parcelable.Creator<AdInfo> {

	@Override
	public AdInfo[] newArray(int size) {
		return new AdInfo[size];
	}

	@Override
	public AdInfo createFromParcel(Parcel source) {
		AdInfo ad = new AdInfo();
		// Reads must follow AdInfo.writeToParcel's order and types: six strings and two ints, with
		// the ints in fifth and sixth place.
		ad.ckTargetUrl = source.readString();
		ad.asin = source.readString();
		ad.pvTargetUrl = source.readString();
		ad.source = source.readString();
		ad.adIndex = source.readInt();
		ad.apkId = source.readInt();
		ad.targetUrl = source.readString();
		ad.apkMd5 = source.readString();
		return ad;
	}
}
