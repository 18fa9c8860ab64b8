/*
 * Asks for the next page when scrolling stops with the last row visible.
 */
package com.qihoo.appstore.applist;

import android.widget.AbsListView;

class DialogScrollListener implements AbsListView.OnScrollListener{

	final SimpleAppListDialog dialog;
	
	DialogScrollListener(SimpleAppListDialog dialog){
		this.dialog=dialog;
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only the idle state is checked, so a fling that ends at the bottom loads once rather
		// than on every scroll frame; loadNextPage also ignores calls while a request is in
		// flight.
		if (scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			int lastVisible = view.getLastVisiblePosition();
			if (lastVisible==view.getCount()-1) {
				dialog.adapter.loadNextPage();	
			}
		}
	}

}
