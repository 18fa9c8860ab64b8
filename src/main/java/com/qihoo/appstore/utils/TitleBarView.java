/*
 * Builds a title bar in code: a fixed-height dark row holding a back control and the app's label
 * as the title. The caller decides what "back" does through the listener it passes.
 */
package com.qihoo.appstore.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.utils.DensityUtils;

/**
 * The bar on top of each screen: a back control (child 0) that calls the given listener, and the
 * app's name as the title (child 1).
 */
public class TitleBarView extends LinearLayout {

    public TitleBarView(Context context, View.OnClickListener onBack) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Fixed at 48dp high, whatever the text size.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(48)));
        setBackgroundColor(0xff37474f);

        int p10 = DensityUtils.dpToPx(10);
        TextView backView = new TextView(context);
        backView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        // The wide side padding makes the touch area much larger than the "<" glyph.
        backView.setPadding(p10 + p10, 0, p10 + p10, 0);
        backView.setGravity(Gravity.CENTER);
        backView.setText("<");
        backView.setTextSize(20);
        backView.setTextColor(Color.WHITE);
        // A screen reader reads this description, because "<" alone says nothing.
        backView.setContentDescription("返回");
        backView.setClickable(true);
        backView.setOnClickListener(onBack);
        addView(backView);

        TextView titleView = new TextView(context);
        // Width 0 with weight 1 lets the title fill what the back control leaves. The single line
        // stops a long label from wrapping.
        titleView.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        titleView.setSingleLine();
        // The label comes from the app's manifest, so every screen shows the same title.
        titleView.setText(context.getApplicationInfo().loadLabel(context.getPackageManager()));
        titleView.setTextSize(18);
        titleView.setTextColor(Color.WHITE);
        addView(titleView);
    }
}
