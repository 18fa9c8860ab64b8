/*
 * Parses play entries from JSON. parseItemList maps each array element through parseItem into a
 * new list, keeping the order.
 */
package com.qihoo.productdatainfo.base;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlayItemInfo {

	public String playId;
	public String author;
	public String background;
	public String personUrl;
	public int type;
	public String title;
	public String watches;
	public String reserved;


	public String uid;

	/**
	 * Null input gives null. playtid is read as an int and then turned into text, so a missing or
	 * non-numeric value gives "0". reserved is never set here and stays null.
	 */
	public static PlayItemInfo parseItem(JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}
		PlayItemInfo item = new PlayItemInfo();
		item.playId = String.valueOf(jsonObject.optInt("playtid"));
		item.author = jsonObject.optString("author");
		item.background = jsonObject.optString("background");
		item.personUrl = jsonObject.optString("person_url");
		item.type = jsonObject.optInt("type");
		item.title = jsonObject.optString("title");
		item.watches = jsonObject.optString("watches");
		item.uid = jsonObject.optString("uid");
		return item;
	}

	/**
	 * Returns null for a null array. Otherwise it returns one entry per element, and an element
	 * that is not a JSON object becomes a null entry.
	 */
	public static List<PlayItemInfo> parseItemList(JSONArray playItemsArray) {
		if (playItemsArray != null) {
			List<PlayItemInfo> itemList = new ArrayList<PlayItemInfo>();
			for (int i = 0; i < playItemsArray.length(); i++) {
				PlayItemInfo item = parseItem(playItemsArray.optJSONObject(i));
				itemList.add(item);
			}
			return itemList;
		}
		return null;
	}


}
