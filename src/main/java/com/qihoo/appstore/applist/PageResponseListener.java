/*
 * Parses one page of recommended apps from the response's data.fixed array into the adapter's list
 * while holding the adapter's lock.
 */
package com.qihoo.appstore.applist;

import com.android.volley.Response.Listener;
import com.qihoo.productdatainfo.base.ApkResInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PageResponseListener implements Listener{

	final AppListAdapter adapter;
	final int page;
	
	PageResponseListener(AppListAdapter adapter, int page){
		this.adapter=adapter;
		this.page=page;
	}
	
	@Override
	public void onResponse(Object response) {
		handleResponse((JSONObject) response);
	}

	/**
	 * Page 1 clears the list before parsing; later pages append. On a JSONException the items
	 * added so far remain, page is not advanced, and loading is still cleared so another request
	 * can start. notifyDataSetChanged runs after the lock is released.
	 */
	public void handleResponse(JSONObject json){
		synchronized (adapter) {
			try {
				if (page==1) {
					adapter.items.clear();
				}
				JSONObject data=json.getJSONObject("data");
				JSONArray arr=data.getJSONArray("fixed");
				for (int i = 0; i < arr.length(); ++i) {
					ApkResInfo resInfo=new ApkResInfo();
					resInfo.parse(arr.getJSONObject(i));
					adapter.items.add(resInfo);
				}
				adapter.page=page;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			adapter.loading=false;
		}
		adapter.notifyDataSetChanged();
	}
}
