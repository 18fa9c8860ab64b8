package com.qihoo.appstore.widget;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * The strip that holds an app's screenshots on the detail page.
 */
public class ScreenshotLayout extends LinearLayout {

    public ScreenshotLayout(Context context) {
        super(context);
    }
}
