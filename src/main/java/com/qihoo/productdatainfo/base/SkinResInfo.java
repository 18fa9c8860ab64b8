/*
 * A skin package resource parsed from JSON and passed through a Parcel. parse maps skin keys onto
 * base fields and builds a package name from the numeric id, and getID joins that name with the
 * version. writeToParcel appends the skin fields after the base ones, and SkinResInfoCreator must
 * read the same sequence.
 */
package com.qihoo.productdatainfo.base;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.qihoo.utils.AppLog;

import org.json.JSONObject;

/**
 * 皮肤信息DataInfo
 */
public class SkinResInfo extends BaseResInfo implements Parcelable {

	/**
	 * 皮肤描述。
	 * 对应字段 desc
	 */
	public String desc;

	/**
	 * 预览图
	 * 对应字段 preview
	 */
	public String preview;

	/**
	 * 主题包的标志
	 */
	public int flags;

	/**
	 * 皮肤适应分辨率 theme
	 */
	public String theme;

	/**
	 * 版本号 version_code
	 */
	public String version;

	/**
	 * 作者 author
	 */
	public String author;

	/**
	 * 含语音 has_voice
	 */
	public int hasVoice;

	@Override
	public String getID() {
		// In debug builds, an empty or null package name or version throws. In other builds such
		// values still produce a string, for example one containing "null". Example: id 7 and
		// version_code 3 give "skin_select_data_7ver_3".
		if (AppLog.isDebug() && (resPackageName == null || resPackageName.length() == 0 || version == null || version.length() == 0)) {
			throw new RuntimeException();
		}
		return resPackageName + "ver_" + version;
	}

	@Override
	public boolean parse(JSONObject jsonObject) {
		super.parse(jsonObject);
		// optInt gives 0 for a missing id, so every skin without an id gets the same name,
		// skin_select_data_0.
		this.resPackageName = "skin_select_data_" + String.valueOf(jsonObject.optInt("id"));
		this.version = String.valueOf(jsonObject.optInt("version_code"));
		this.logoUrl = jsonObject.optString("cover");
		this.resName = jsonObject.optString("title");
		this.downloadUrl = jsonObject.optString("zip_url");
		this.resSize = jsonObject.optLong("zip_size");
		this.resMd5 = jsonObject.optString("zip_md5");
		this.desc = jsonObject.optString("desc");
		this.preview = jsonObject.optString("preview");
		this.theme = jsonObject.optString("theme");
		this.author = jsonObject.optString("author");
		this.hasVoice = jsonObject.optInt("has_voice");

		// Returns false when zip_url is missing or empty, even though all fields have already been
		// set.
		if (TextUtils.isEmpty(this.downloadUrl)) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Base fields are written first. The order here must match the tail of
		// SkinResInfoCreator.createFromParcel.
		super.writeToParcel(dest, flags);
		dest.writeString(desc);
		dest.writeString(preview);
		// this.flags is needed because the parameter named flags hides the field.
		dest.writeInt(this.flags);
		dest.writeString(theme);
		dest.writeString(version);
		dest.writeString(author);
		dest.writeInt(hasVoice);
	}

	public static final Parcelable.Creator<SkinResInfo> CREATOR = new SkinResInfoCreator();
}
