/*
 * Parses tag entries from JSON. parseTagList maps each array element through parseTag into a new
 * list.
 */
package com.qihoo.productdatainfo.base;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TagInfo {

	public String tagName;
	public String tagSrc;
	public String tagBackSrc;
	public String tagUrl;

	/**
	 * Null input gives null, and missing keys give empty strings.
	 */
	private static TagInfo parseTag(JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}
		TagInfo tagInfo = new TagInfo();
		tagInfo.tagName = jsonObject.optString("tag_name");
		tagInfo.tagSrc = jsonObject.optString("tag_src");
		tagInfo.tagBackSrc = jsonObject.optString("tag_back_src");
		tagInfo.tagUrl = jsonObject.optString("tag_url");
		return tagInfo;
	}

	/**
	 * A null array gives null. Otherwise the list has one entry per element in order, and elements
	 * that are not JSON objects become null entries.
	 */
	public static List<TagInfo> parseTagList(JSONArray jsonArray) {
		if (jsonArray != null) {
			List<TagInfo> tags = new ArrayList<TagInfo>();
			for (int i = 0; i < jsonArray.length(); i++) {
				TagInfo t = parseTag(jsonArray.optJSONObject(i));
				tags.add(t);
			}
			return tags;
		}
		return null;
	}

}
