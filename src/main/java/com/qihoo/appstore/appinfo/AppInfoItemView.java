/*
 * Builds one adapter cell: an icon, a single-line title and a small action button, stacked
 * vertically and centered. These views are assigned to the fields inherited from AppListItemView.
 */
package com.qihoo.appstore.appinfo;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.appstore.applist.AppListItemView;
import com.qihoo.appstore.widget.ActionButtonDrawable;
import com.qihoo.utils.DensityUtils;

public class AppInfoItemView extends AppListItemView {

    public AppInfoItemView(Context context) {
        // icon, title and actionButton are inherited fields. They stay null until they are
        // assigned below, after the super constructor returns.
        super(context, null);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // ListView and GridView need AbsListView.LayoutParams on the views they hold, and
        // WRAP_CONTENT lets the cell take its children's size.
        setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        int p10 = DensityUtils.dip2px(10);

        icon = new ImageView(context);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(DensityUtils.dip2px(50), DensityUtils.dip2px(50));
        // The icon is a dip2px(50) square with p10 on every side, so it takes 50 plus two p10 in
        // each direction.
        iconParams.setMargins(p10, p10, p10, p10);
        icon.setLayoutParams(iconParams);
        addView(icon);

        title = new TextView(context);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        title.setLayoutParams(titleParams);
        title.setTextColor(Color.rgb(51, 51, 51));
        title.setTextSize(16);
        // The title stays on one line however long the name is.
        title.setSingleLine();
        addView(title);

        actionButton = new TextView(context);
        // The button has a fixed size, with p10 above and below and no label set here.
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(DensityUtils.dip2px(50), DensityUtils.dip2px(30));
        buttonParams.setMargins(0, p10, 0, p10);
        actionButton.setLayoutParams(buttonParams);
        actionButton.setGravity(Gravity.CENTER);
        actionButton.setTextSize(14);
        actionButton.setTextColor(Color.WHITE);
        actionButton.setBackgroundDrawable(new ActionButtonDrawable());
        addView(actionButton);
    }

}
