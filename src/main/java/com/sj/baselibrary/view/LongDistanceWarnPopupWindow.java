/*
 * Wraps a single warning label in a non-focusable popup that callers show, query and dismiss. The
 * context is kept only to convert the 80dp offset to pixels when the popup is shown.
 */
package com.sj.baselibrary.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sj.baselibrary.R;
import com.valdelix.baselibrary.utils.ViewUtils;

/**
 * The warning that the drone is far away, 80dp below the top like the obstacle warning. Not
 * focusable, so the screen beneath still takes touches.
 */
public class LongDistanceWarnPopupWindow {

    private final Context context;
    private final PopupWindow popupWindow;

    public LongDistanceWarnPopupWindow(Context context) {
        this.context = context;
        TextView warnTv = new TextView(context);
        warnTv.setText(R.string.long_distance_warn);
        warnTv.setTextColor(0xFFFFFFFF);
        warnTv.setBackgroundResource(R.color.sj_warn);
        int padding = ViewUtils.dp2px(context, 8);
        warnTv.setPadding(padding, padding, padding, padding);
        // No background drawable or outside-touch setting is applied, so only dismiss closes it.
        popupWindow = new PopupWindow(warnTv, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
    }

    public void show(View parent) {
        // Because of Gravity.TOP, the y offset is measured down from the top edge; horizontally
        // the popup is centred.
        popupWindow.showAtLocation(parent, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, ViewUtils.dp2px(context, 80));
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
