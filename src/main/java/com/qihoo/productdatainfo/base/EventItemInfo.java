/*
 * Splits a JSON array of arrays of event entries into two caller-supplied lists. parseEventTip
 * builds each entry from one JSON object.
 */
package com.qihoo.productdatainfo.base;

import com.qihoo.utils.AppContext;
import com.qihoo.utils.ColorUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventItemInfo {

	public int showTip = 0;
	public String tipIcon;
	public String tipText;
	public int tipColor;
	public String title;
	public String summary;
	public String banner;
	public String actUrl;

	/**
	 * Returns null for null input. A missing tip_color uses "#000000", and the host_color resource
	 * is passed to ColorUtils.parseColor as its second argument. The summary is read from the key
	 * "summry".
	 */
	private static EventItemInfo parseEventTip(JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}

		EventItemInfo item = new EventItemInfo();
		item.showTip = jsonObject.optInt("show_tip");
		item.tipIcon = jsonObject.optString("tip_icon");
		item.tipText = jsonObject.optString("tip_text");
		item.tipColor = ColorUtils.parseColor(jsonObject.optString("tip_color", "#000000"), AppContext.getContext().getResources()
				.getColor(com.appstore.R.color.host_color));
		item.title = jsonObject.optString("title");
		item.summary = jsonObject.optString("summry");
		item.banner = jsonObject.optString("banner");
		item.actUrl = jsonObject.optString("act_url");
		return item;
	}

	/**
	 * Returns false only when the outer array is null, and both lists must be non-null. Entries
	 * from the first inner array go to firstItems and entries from all later arrays go to
	 * secondItems, with at most two taken from each. Example: [[a,b,c],[d],[e]] gives firstItems
	 * a,b and secondItems d,e. An element that is not an object adds null.
	 */
	public static boolean parseEventItems(JSONArray eventItemsArray, List<EventItemInfo> firstItems, List<EventItemInfo> secondItems) {
		if (eventItemsArray != null) {
			for (int i = 0; i < eventItemsArray.length(); i++) {
				JSONArray eventItemArray = eventItemsArray.optJSONArray(i);
				for (int j = 0; j < eventItemArray.length() && j < 2; j++) {
					EventItemInfo item = parseEventTip(eventItemArray.optJSONObject(j));
					if (i == 0) {
						firstItems.add(item);
					} else {
						secondItems.add(item);
					}
				}
			}
			return true;
		}
		return false;

	}

}
