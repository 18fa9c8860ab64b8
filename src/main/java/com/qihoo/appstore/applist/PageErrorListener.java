package com.qihoo.appstore.applist;

import com.android.a.ab;
import com.android.a.v;

/**
 * Ends the loading state on failure so a later scroll can retry. page is left unchanged.
 */
class PageErrorListener implements v{

	final AppListAdapter adapter;
	PageErrorListener(AppListAdapter adapter){
		this.adapter=adapter;
	}
	
	@Override
	public void a(ab error) {
		synchronized (adapter) {
			adapter.loading=false;
			return;
		}
	}

}
