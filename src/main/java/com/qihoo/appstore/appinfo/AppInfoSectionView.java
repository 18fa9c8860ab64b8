/*
 * Builds a section block from top to bottom: a title row, a grid, and a divider. In the title row,
 * the title on the left takes the spare width and a "更多" label sits on the right. The title text,
 * the grid's adapter and its column settings are not set here. The title, the label and the grid
 * are kept in package-private fields so they can be filled after construction.
 */
package com.qihoo.appstore.appinfo;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.appstore.applist.DividerView;
import com.qihoo.utils.DensityUtils;

public class AppInfoSectionView extends LinearLayout {
    TextView moreView;
    TextView titleView;
    GridView gridView;

    public AppInfoSectionView(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout titleContainer = new LinearLayout(context);
        LinearLayout.LayoutParams titleContainerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titleContainerParams.setMargins(DensityUtils.dip2px(10), DensityUtils.dip2px(15), DensityUtils.dip2px(10), DensityUtils.dip2px(15));
        titleContainer.setLayoutParams(titleContainerParams);
        titleContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(titleContainer);

        titleView = new TextView(context);
        // Zero width with weight 1 gives the title all the width the label leaves, which pushes
        // the label to the row's right end.
        LinearLayout.LayoutParams titleViewParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        titleView.setLayoutParams(titleViewParams);
        titleView.setTextSize(16);
        titleView.setTextColor(Color.rgb(51, 51, 51));
        titleContainer.addView(titleView);

        moreView = new TextView(context);
        LinearLayout.LayoutParams moreViewParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        moreView.setLayoutParams(moreViewParams);
        moreView.setTextColor(Color.rgb(30, 194, 182));
        moreView.setTextSize(14);
        moreView.setText("更多");
        titleContainer.addView(moreView);

        gridView = new GridView(context);
        LinearLayout.LayoutParams gridViewParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The grid is inset 20 on each side and 10 below; its gravity centers each cell's content
        // horizontally.
        gridViewParams.setMargins(DensityUtils.dip2px(20), 0, DensityUtils.dip2px(20), DensityUtils.dip2px(10));
        gridView.setLayoutParams(gridViewParams);
        gridView.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(gridView);

        // 底部分隔线
        DividerView divider = new DividerView(context);
        // Added last, so the divider closes the section under the grid.
        addView(divider);
    }
}
