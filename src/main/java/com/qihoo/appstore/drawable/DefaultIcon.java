package com.qihoo.appstore.drawable;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.qihoo.utils.DensityUtils;

/**
 * The icon shown while an app's icon loads, or when it has none: a light grey rounded square.
 */
public class DefaultIcon {

    /**
     * A new drawable on each call, since one drawable cannot be shown by two views at once.
     */
    public static Drawable getDrawable() {
        GradientDrawable icon = new GradientDrawable();
        icon.setColor(0xffcfd8dc);
        icon.setCornerRadius(DensityUtils.dpToPx(8));
        icon.setSize(DensityUtils.dpToPx(50), DensityUtils.dpToPx(50));
        return icon;
    }
}
