package com.qihoo.appstore.drawable;

import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import com.qihoo.utils.DensityUtils;

/**
 * A button's background: a rounded solid shape, green, darker while pressed and grey when
 * disabled; each keeps white text readable.
 */
public class ButtonBackgroundDrawable extends StateListDrawable {

    public ButtonBackgroundDrawable() {
        this(0xff2e7d32, 0xff1b5e20);
    }

    /**
     * The colours of the normal and pressed states; the disabled state is grey.
     */
    protected ButtonBackgroundDrawable(int normal, int pressed) {
        addState(new int[] {-android.R.attr.state_enabled}, shape(0xff757575));
        addState(new int[] {android.R.attr.state_pressed}, shape(pressed));
        addState(new int[0], shape(normal));
    }

    private static GradientDrawable shape(int color) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        shape.setCornerRadius(DensityUtils.dpToPx(4));
        return shape;
    }
}
