/*
 * Rebuilds a SkinResInfo from a Parcel. It reads the base fields first and then the skin fields,
 * in the order SkinResInfo.writeToParcel writes them.
 */
package com.qihoo.productdatainfo.base;

import android.os.Parcel;
import android.os.Parcelable;

final class SkinResInfoCreator implements Parcelable.Creator<SkinResInfo> {
	@Override
	public SkinResInfo[] newArray(int size) {
		return new SkinResInfo[size];
	}

	@Override
	public SkinResInfo createFromParcel(Parcel source) {
		SkinResInfo info = new SkinResInfo();
		// These 18 reads must match the base class's write order and types, including the two
		// longs, downloadCount and resSize. A mismatch misaligns every value after it.
		info.dBTableKeyId = source.readString();
		info.serverId = source.readString();
		info.resPackageName = source.readString();
		info.resName = source.readString();
		info.baikeName = source.readString();
		info.marketId = source.readString();
		info.marketName = source.readString();
		info.downloadUrl = source.readString();
		info.desDownloadUrl = source.readString();
		info.downloadCount = source.readLong();
		info.fromatDownloadCount = source.readString();
		info.logoUrl = source.readString();
		info.largeLogoUrl = source.readString();
		info.logoUrl_160 = source.readString();
		info.resSize = source.readLong();
		info.formatResSize = source.readString();
		info.resMd5 = source.readString();
		info.downloadFilePath = source.readString();
		// Skin fields follow: desc, preview, flags, theme, version, author, hasVoice, matching the
		// writes after super.writeToParcel.
		info.desc = source.readString();
		info.preview = source.readString();
		info.flags = source.readInt();
		info.theme = source.readString();
		info.version = source.readString();
		info.author = source.readString();
		info.hasVoice = source.readInt();
		return info;
	}
}
