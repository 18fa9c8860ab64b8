/*
 * Lays out the dialog's content vertically on white. A title bar comes first, and its back control
 * goes through BackClickListener to the dialog. A ListView with 5dp margins and 1-pixel grey
 * dividers fills the rest.
 */
package com.qihoo.appstore.downloadlist;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.qihoo.appstore.utils.TitleBarView;
import com.qihoo.utils.DensityUtils;

public class SimpleDownloadListLayout extends LinearLayout  {

	/**
	 * The owning dialog, which BackClickListener reads to handle back.
	 */
	final AppDownloadListDialog dialog;
	/**
	 * Package-private so that AppDownloadListDialog can set and replace its adapter.
	 */
	ListView listView;
	public SimpleDownloadListLayout( AppDownloadListDialog dialog,final Context context) {
		super(context);
		this.dialog = dialog;
		this.setOrientation(VERTICAL);
		this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		this.setBackgroundColor(0xffffffff);

         addView(new TitleBarView(context,new BackClickListener(this,dialog)));

		listView = new ListView(context);

		MarginLayoutParams lp = new MarginLayoutParams(MarginLayoutParams.FILL_PARENT, MarginLayoutParams.FILL_PARENT);
		lp.setMargins(DensityUtils.dpToPx(5), DensityUtils.dpToPx(5), DensityUtils.dpToPx(5), DensityUtils.dpToPx(5));
		listView.setLayoutParams(lp);
		listView.setDivider(new ColorDrawable(0xff777777));
		listView.setDividerHeight(1);

		addView(listView);
	}

}
