/*
 * Parses a color string with Color.parseColor and returns defaultColor when the string is null or
 * not recognized.
 */
package com.qihoo.utils;

import android.graphics.Color;

public class ColorUtils {

    public static int parseColor(final String colorString, final int defaultColor) {
        int value = defaultColor;
        try {
            value = Color.parseColor(colorString);
        } catch (Exception ignored) {
        }
        return value;
    }

}
