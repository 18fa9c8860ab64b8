/*
 * Supplies the adapter's item views, building each row as an AppInfoItemView from the parent
 * view's context.
 */
package com.qihoo.appstore.appinfo;

import android.view.ViewGroup;

import com.qihoo.appstore.applist.AppListAdapter;
import com.qihoo.appstore.applist.AppListItemView;

public class AppInfoAdapterFactory extends AppListAdapter {
    @Override
    public AppListItemView createItemView(ViewGroup parent) {
        return new AppInfoItemView(parent.getContext());
    }
}
