/*
 * Builds a list row in code, 80dp high: an icon on the left, a title above a subtitle in the
 * middle column, and a fixed-size action button on the right. The adapter fills these public views
 * directly and depends on this constructor creating them; the two-argument constructor leaves all
 * four null.
 */
package com.qihoo.appstore.applist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.appstore.drawable.ButtonBackgroundDrawable;
import com.qihoo.utils.DensityUtils;

public class AppListItemView extends LinearLayout{

	/**
	 * The adapter checks icon and subtitle for null before using them.
	 */
	public ImageView icon=null; 
	public TextView title=null;
	public TextView subtitle=null;
	public TextView actionButton=null;
	
	public AppListItemView(Context context, AttributeSet attr) {
		super(context, attr);
	}
	
	public AppListItemView(Context context) {
		super(context, null);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// AbsListView.LayoutParams because the row is a direct child of a ListView.
		AbsListView.LayoutParams layout=new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(80.0f));
		setLayoutParams(layout);
		int margin=DensityUtils.dpToPx(10.0f);
		icon=new ImageView(context);
		LinearLayout.LayoutParams layoutIcon=new LinearLayout.LayoutParams(DensityUtils.dpToPx(50.0f), DensityUtils.dpToPx(50.0f));
		layoutIcon.setMargins(margin, margin, margin, margin);
		icon.setLayoutParams(layoutIcon);
		addView(icon);

		LinearLayout mid=new LinearLayout(context);		
		// Zero width with weight 1 lets the text column take whatever space the icon and button
		// leave.
		mid.setLayoutParams(new LinearLayout.LayoutParams( 0, LayoutParams.MATCH_PARENT, 1.0f));
		mid.setOrientation(VERTICAL);
		mid.setGravity(Gravity.CENTER_VERTICAL);
		addView(mid);
		
		title=new TextView(context);
		LinearLayout.LayoutParams layoutTitle=new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		title.setLayoutParams(layoutTitle);
		title.setTextColor(0xff333333);
		title.setTextSize(16.0f);
		mid.addView(title);
		
		subtitle=new TextView(context);
		LinearLayout.LayoutParams layoutSubTitle=new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		subtitle.setLayoutParams(layoutSubTitle);
		subtitle.setTextColor(0xff777777);
		subtitle.setTextSize(14.0f);
		mid.addView(subtitle);
		
		actionButton=new TextView(context);
		// The 50x30dp button sits 10dp from the text column and from the right edge, with white
		// text drawn over ButtonBackgroundDrawable.
		LinearLayout.LayoutParams layoutButton=new LinearLayout.LayoutParams(DensityUtils.dpToPx(50.0f),DensityUtils.dpToPx(30.0f));
		layoutButton.setMargins(margin, 0, margin, 0);
		actionButton.setLayoutParams(layoutButton);
		actionButton.setGravity(Gravity.CENTER);
		actionButton.setTextSize(14.0f);
		actionButton.setTextColor(0xffffffff);
		actionButton.setBackgroundDrawable(new ButtonBackgroundDrawable());
		addView(actionButton);
	}
	
	
	
}
