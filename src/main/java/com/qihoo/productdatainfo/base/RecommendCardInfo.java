/*
 * Parses one recommendation card from JSON and decides whether it can be shown. parse first reads
 * four numeric fields, then branches on cardType. Type 25 fills only the two event lists. Every
 * other type reads text, colours and nested lists, then applies per-type filtering that may set
 * valid to false. valid starts true and is only ever cleared, and parse returns true in every
 * case, so callers must check valid separately.
 */
package com.qihoo.productdatainfo.base;

import com.qihoo.data.ApkListParser;
import com.qihoo.utils.AppContext;
import com.qihoo.utils.ColorUtils;
import com.qihoo.utils.PackageUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendCardInfo extends BaseResInfo {

	public int cardType;
	public int darenType;
	public int template;
	public String name;
	public String banner;
	public String actUrl;
	public String section;// 话题分区
	public String summary;// 专题描述
	public String topicId;// 专题ID

	public String title;
	public String discussNum;// 话题回贴数
	public String answerNum;// 提问回贴数
	public String coverImage;// 背景图片

	public String id;// 推荐位ID
	public String bannerActUrl;

	public List<ApkResInfo> apps;

	public List<ReserveInfo> reserves;

	public ReserveInfo reserveCard;
	public String reserveSource;

	public List<ApkResInfo> cardApps;

	public List<ApkResInfo> overflowApps;

	public String bakBanner;
	public List<PlayItemInfo> dataList;
	public int titleColor;
	public int hostColor;
	public String moreTitle;
	public int moreTitleColor;
	public String liveBanner;
	public List<TagInfo> tagList;
	public int showTop;
	public List<EventItemInfo> firstEventItems;
	public List<EventItemInfo> secondEventItems;
	public int cacheHash;
	public List<String> icons;
	public boolean valid = true;

	@Override
	public boolean parse(JSONObject jsonObject) {
		// Each number is read as text and then parsed, so "12" and 12 both give 12. A missing key
		// uses "0". Text such as "abc" or "" falls back to 0 instead of failing the whole parse.
		try {
			cardType = Integer.valueOf(jsonObject.optString("card_type", "0"));
		} catch (NumberFormatException e) {
			cardType = 0;
		}
		try {
			darenType = Integer.valueOf(jsonObject.optString("daren_type", "0"));
		} catch (NumberFormatException e) {
			darenType = 0;
		}
		try {
			template = Integer.valueOf(jsonObject.optString("tmpl", "0"));
		} catch (NumberFormatException e) {
			template = 0;
		}
		try {
			showTop = Integer.valueOf(jsonObject.optString("show_top", "0"));
		} catch (NumberFormatException e) {
			showTop = 0;
		}
		// For type 25, the text, colour and list fields below stay at their defaults, and
		// cacheHash stays 0.
		if (cardType == 25) {
			firstEventItems = new ArrayList<EventItemInfo>();
			secondEventItems = new ArrayList<EventItemInfo>();
			EventItemInfo.parseEventItems(jsonObject.optJSONArray("event_items"), firstEventItems, secondEventItems);
		} else {
			this.name = jsonObject.optString("name", "");
			this.banner = jsonObject.optString("banner", "");
			this.actUrl = jsonObject.optString("act_url", "");
			this.summary = jsonObject.optString("summry", "");
			this.topicId = jsonObject.optString("topic_id", "");
			this.title = jsonObject.optString("title", "");
			this.discussNum = jsonObject.optString("discuss_num", "");
			this.answerNum = jsonObject.optString("answer_num", "");
			this.coverImage = jsonObject.optString("cover_image", "");
			this.section = jsonObject.optString("section", "");
			this.id = jsonObject.optString("id", "");
			this.bannerActUrl = jsonObject.optString("banner_act_url", "");
			this.bakBanner = jsonObject.optString("bakbanner", "");
			// Each colour key has a hex default that is used when the key is absent. A resource
			// colour is also passed to ColorUtils.parseColor.
			this.titleColor = ColorUtils.parseColor(jsonObject.optString("title_color", "#ffffff"), AppContext
					.getContext().getResources().getColor(com.appstore.R.color.white));
			this.hostColor = ColorUtils.parseColor(jsonObject.optString("host_color", "#e44a83"), AppContext
					.getContext().getResources().getColor(com.appstore.R.color.host_color));
			this.moreTitle = jsonObject.optString("more_title", AppContext.getContext().getString(
					com.appstore.R.string.recommend_card_entertainment_more));
			this.moreTitleColor = ColorUtils.parseColor(jsonObject.optString("more_title_color", "#ffffff"), AppContext
					.getContext().getResources().getColor(com.appstore.R.color.white));
			this.liveBanner = jsonObject.optString("livebanner", "");
			// Type 27 fills cardApps instead of apps. The card is valid only with 1 to 3 apps. A
			// missing apps key leaves cardApps null, and 4 apps also makes the card invalid.
			if (cardType == 27) {
				if (jsonObject.has("apps")) {
					cardApps = new ArrayList<ApkResInfo>();
					ApkListParser.parseCardApps(jsonObject.optJSONArray("apps"), cardApps);
				}
				if (cardApps == null || cardApps.size() > 3 || cardApps.isEmpty()) {
					valid = false;
				}
			} else {
				// Entries whose package name equals com.qihoo.appstore, ignoring case, are
				// dropped. iterator.remove allows removal during the loop.
				if (jsonObject.has("apps")) {
					apps = new ArrayList<ApkResInfo>();
					ApkListParser.parseApps(jsonObject.optJSONArray("apps"), apps);
					Iterator<ApkResInfo> iterator = apps.iterator();
					while (iterator.hasNext()) {
						ApkResInfo apkInfo = iterator.next();
						if ("com.qihoo.appstore".equalsIgnoreCase(apkInfo.resPackageName)) {
							iterator.remove();
						}
					}
				}
			}
			// A present key whose value is not an array yields an empty list, not null.
			if (jsonObject.has("icons")) {
				icons = new ArrayList<String>();
				JSONArray iconsArray = jsonObject.optJSONArray("icons");
				if (iconsArray != null) {
					for (int i = 0; i < iconsArray.length(); i++) {
						icons.add(iconsArray.optString(i));
					}
				}
			}
			// reserveSource is never assigned in this class, so on a fresh object every parsed
			// reserve gets a null source.
			if (jsonObject.has("reserves")) {
				reserves = ReserveInfo.parseReserveList(jsonObject.optJSONArray("reserves"), reserveSource);
			}
			if (jsonObject.has("reserve_card")) {
				reserveCard = ReserveInfo.parseReserve(jsonObject.optJSONObject("reserve_card"), reserveSource);
			}
			// card type 18: drop installed apps, show at most four reserves and apps together
			if (cardType == 18){
				// Keeps the first four reserves after parseReserveList has sorted higher isReserve
				// values first. subList returns a view over the parsed list.
				if (reserves != null && reserves.size() > 0) {
					reserves = reserves.subList(0, Math.min(4, reserves.size()));
				}
				if (apps != null && apps.size() > 0) {
					Iterator<ApkResInfo> iterator = apps.iterator();
					while (iterator.hasNext()) {
						ApkResInfo apkInfo = iterator.next();
						if (PackageUtils.isInstalled(AppContext.getContext(), apkInfo.resPackageName)) {
							iterator.remove();
						}
					}
				}
				// The card is invalid unless reserves and uninstalled apps total at least three.
				// Reserves are capped at 4, so 4 - reserveCount is never negative. Example: 1
				// reserve and 5 apps gives visibleCount = min(3, 5) = 3, so apps keeps 3 and
				// overflowApps gets 2. With 4 reserves and 2 apps, apps becomes empty and
				// overflowApps holds both.
				int reserveCount = reserves == null ? 0 : reserves.size();
				int appsCount = apps == null ? 0 : apps.size();
				if (reserveCount + appsCount <= 2) {
					this.valid = false;
				} else if (apps != null) {
					int visibleCount = Math.min(4 - reserveCount, appsCount);
					List<ApkResInfo> visibleApps = apps.subList(0, visibleCount);
					overflowApps = apps.subList(visibleCount, appsCount);
					apps = visibleApps;
				}
			}
			// card type 26: drop installed apps
			if (cardType == 26){
				// The card stays valid only if at least one uninstalled app remains. A card with
				// no apps key is invalid.
				if (apps != null && apps.size() > 0) {
					Iterator<ApkResInfo> iterator = apps.iterator();
					while (iterator.hasNext()) {
						ApkResInfo apkInfo = iterator.next();
						if (PackageUtils.isInstalled(AppContext.getContext(), apkInfo.resPackageName)) {
							iterator.remove();
						}
					}
				}
				if (this.apps == null || this.apps.isEmpty()) {
					this.valid = false;
				}
			}

			// These two lists are parsed for every type except 25. Their helpers return null when
			// the value is not an array.
			if (jsonObject.has("tagFourList")) {
				this.tagList = TagInfo.parseTagList(jsonObject.optJSONArray("tagFourList"));
			}

			if (jsonObject.has("data")) {
				this.dataList = PlayItemInfo.parseItemList(jsonObject.optJSONArray("data"));
			}

			// Taken last, so the hash reflects the object after all parsing and filtering.
			cacheHash = hashCode();
		}
		return true;
	}
}
