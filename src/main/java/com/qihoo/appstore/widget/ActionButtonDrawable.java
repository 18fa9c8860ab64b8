package com.qihoo.appstore.widget;

import com.qihoo.appstore.drawable.ButtonBackgroundDrawable;

/**
 * The button of a related app on the detail page: teal, darker while pressed, grey when disabled.
 */
public class ActionButtonDrawable extends ButtonBackgroundDrawable {

    public ActionButtonDrawable() {
        super(0xff00796b, 0xff004d40);
    }
}
