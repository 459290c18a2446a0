/*
 * Returns the display's width and height in pixels, read from the given context's resource
 * DisplayMetrics on each call.
 */
package com.valdelix.baselibrary.utils;

import android.content.Context;

/**
 * Screen size in pixels.
 */
public class ScreenUtils {

    public static int getPxWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getPxHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
