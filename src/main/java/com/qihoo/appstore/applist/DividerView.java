/*
 * A full-width view one pixel high in light grey, used as a horizontal rule inside a LinearLayout.
 */
package com.qihoo.appstore.applist;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public class DividerView extends View{

	public DividerView(Context context) {
		super(context);
		LinearLayout.LayoutParams layout=new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 1);
		setBackgroundColor(0xffe2e2e2);
		setLayoutParams(layout);
	}
	
}
