package com.valdelix.baselibrary.utils;

import android.content.Context;
import android.view.View;

/**
 * Small view helpers.
 */
public class ViewUtils {

    private static final float DISABLED_ALPHA = 0.4f;

    public static int dp2px(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * True only for a view that is there and VISIBLE.
     */
    public static boolean isVisible(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    /**
     * Enables or disables the view and dims it while disabled.
     */
    public static void setEnabledByAlpha(View view, boolean enabled) {
        if (view == null) return;
        view.setEnabled(enabled);
        view.setAlpha(enabled ? 1f : DISABLED_ALPHA);
    }

    public static void setEnabledByAlpha(boolean enabled, View... views) {
        for (View view : views) setEnabledByAlpha(view, enabled);
    }

    public static void gone(View... views) {
        for (View view : views) if (view != null) view.setVisibility(View.GONE);
    }

    public static void visible(View... views) {
        for (View view : views) if (view != null) view.setVisibility(View.VISIBLE);
    }
}
