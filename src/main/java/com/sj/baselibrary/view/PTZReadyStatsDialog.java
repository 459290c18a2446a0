/*
 * Shows a single centred text popup whose text starts as the warm-up string. setMessage can swap
 * the text while the popup stays open, and isShowing reports whether it is open.
 */
package com.sj.baselibrary.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sj.baselibrary.R;
import com.valdelix.baselibrary.utils.ViewUtils;

/**
 * The gimbal's warm-up state in the middle of the screen: "warming up" until setMessage gives the
 * ready text. A tap anywhere closes it.
 */
public class PTZReadyStatsDialog {

    private final PopupWindow popupWindow;
    private final TextView messageTv;

    public PTZReadyStatsDialog(Context context) {
        messageTv = new TextView(context);
        messageTv.setText(R.string.ptz_warming_up);
        messageTv.setTextColor(0xFFFFFFFF);
        int padding = ViewUtils.dp2px(context, 16);
        messageTv.setPadding(padding, padding, padding, padding);
        messageTv.setBackgroundResource(R.color.sj_panel);
        popupWindow = new PopupWindow(messageTv, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        // The listener sits on the text itself, which fills the popup, so a tap inside closes it;
        // taps outside close it through the outside-touchable setting.
        messageTv.setOnClickListener(v -> popupWindow.dismiss());
    }

    public void setMessage(int resId) {
        // Takes a string resource id, not text.
        messageTv.setText(resId);
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void show(View parent) {
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }
}
