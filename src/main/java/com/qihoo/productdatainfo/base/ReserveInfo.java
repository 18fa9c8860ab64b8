/*
 * Parses reservation entries from JSON and tags each one with a source given by the caller.
 * parseReserveList builds the list and sorts it with ReserveComparator, so higher isReserve values
 * come first.
 */
package com.qihoo.productdatainfo.base;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReserveInfo {

	public String token;
	public String name;
	public String logoUrl;
	public int isReserve;
	public String description;
	public String onlineTime;
	public String onlineTimeText;
	public String reserveNum;
	public String level;
	public String url;

	public String source;

	/**
	 * Null input gives null. Missing keys give "", or 0 for is_reserve. source is stored exactly
	 * as passed, including null.
	 */
	public static ReserveInfo parseReserve(JSONObject jsonObject, String source) {
		if (jsonObject == null) {
			return null;
		}
		ReserveInfo info = new ReserveInfo();
		info.token = jsonObject.optString("token");
		info.name = jsonObject.optString("name");
		info.logoUrl = jsonObject.optString("logo_url");
		info.description = jsonObject.optString("description");
		info.onlineTime = jsonObject.optString("online_time");
		info.onlineTimeText = jsonObject.optString("online_time_text");
		info.level = jsonObject.optString("level");
		info.url = jsonObject.optString("url");
		info.isReserve = jsonObject.optInt("is_reserve");
		info.reserveNum = jsonObject.optString("reserve_num");
		info.source = source;
		return info;
	}

	/**
	 * A null array gives null. Collections.sort is stable, so entries with equal isReserve keep
	 * their JSON order. Example: flags 0,1,0,1 end up as 1,1,0,0, with each group in its original
	 * order.
	 */
	public static List<ReserveInfo> parseReserveList(JSONArray reservesArray, String source) {
		if (reservesArray != null) {
			int reserveCount = reservesArray.length();
			List<ReserveInfo> reserves = new ArrayList<ReserveInfo>();
			for (int i = 0; i < reserveCount; i++) {
				reserves.add(parseReserve(reservesArray.optJSONObject(i), source));
			}
			Collections.sort(reserves, new ReserveComparator());
			return reserves;
		}
		return null;
	}
}
