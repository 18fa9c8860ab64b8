package com.qihoo.appstore.widget;

import android.content.Context;
import android.widget.ScrollView;

/**
 * The detail page's scrolling body.
 */
public class ScrollLayout extends ScrollView {

    public ScrollLayout(Context context) {
        super(context);
    }
}
