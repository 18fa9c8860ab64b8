package com.qihoo.utils;

/**
 * dp to pixels at the screen's density; dip2px is the same conversion.
 */
public class DensityUtils {

    public static int dpToPx(float dp) {
        float density = AppContext.getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * density + (dp < 0 ? -0.5f : 0.5f));
    }

    public static int dip2px(float dp) {
        return dpToPx(dp);
    }
}
