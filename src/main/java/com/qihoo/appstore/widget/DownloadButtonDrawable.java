package com.qihoo.appstore.widget;

import com.qihoo.appstore.drawable.ButtonBackgroundDrawable;

/**
 * The detail page's download button: blue, darker while pressed, grey when disabled.
 */
public class DownloadButtonDrawable extends ButtonBackgroundDrawable {

    public DownloadButtonDrawable() {
        super(0xff1565c0, 0xff0d47a1);
    }
}
