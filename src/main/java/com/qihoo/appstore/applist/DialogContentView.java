/*
 * Full-screen white vertical layout for the app list dialog. It places a title bar, whose back
 * control goes to the dialog's back handling through BackClickListener, above a ListView with 1px
 * grey dividers and a 5dp margin. The dialog reads listView directly to attach the adapter and the
 * scroll listener after building this view.
 */
package com.qihoo.appstore.applist;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.qihoo.appstore.utils.TitleBarView;
import com.qihoo.utils.DensityUtils;

public class DialogContentView extends LinearLayout {

	final SimpleAppListDialog dialog;
	ListView listView;
	
	public DialogContentView(SimpleAppListDialog dialog, Context context) {
		super(context);
		this.dialog=dialog;
		setOrientation(LinearLayout.VERTICAL);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setBackgroundColor(0xffffffff);
		addView(new TitleBarView(context, new BackClickListener(this, dialog)));
		
		// add the listview
		listView=new ListView(context);
		ViewGroup.MarginLayoutParams layout=new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		int margin = DensityUtils.dpToPx(5.0f);
		layout.setMargins(margin, margin, margin, margin);
		listView.setLayoutParams(layout);
		listView.setDivider(new ColorDrawable(0xff777777));
		listView.setDividerHeight(1);
		addView(listView);
	}
}
