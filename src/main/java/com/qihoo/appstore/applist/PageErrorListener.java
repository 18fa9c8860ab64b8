/*
 * On a failed page request it only clears the adapter's loading flag under the adapter's lock,
 * leaving items and page unchanged so the same page can be requested again.
 */
package com.qihoo.appstore.applist;

import com.android.volley.VolleyError;
import com.android.volley.Response.ErrorListener;

class PageErrorListener implements ErrorListener{

	final AppListAdapter adapter;
	PageErrorListener(AppListAdapter adapter){
		this.adapter=adapter;
	}
	
	@Override
	public void onErrorResponse(VolleyError error) {
		synchronized (adapter) {
			adapter.loading=false;
			return;
		}
	}

}
