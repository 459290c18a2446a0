package com.sj.baselibrary.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sj.baselibrary.R;
import com.valdelix.baselibrary.utils.ViewUtils;

/**
 * The time-lapse speed picker: how many times faster the video plays than it was filmed. The
 * chosen speed is marked and handed to the listener; the popup stays open until a tap outside.
 */
public class TLPSpeedPopupWindow {

    private static final int[] SPEEDS = {5, 10, 15, 30};

    private final Context context;
    private final PopupWindow popupWindow;
    private final LinearLayout listLayout;
    private OnSpeedChangeListener onSpeedChangeListener;

    public TLPSpeedPopupWindow(Context context, int speed) {
        this.context = context;
        listLayout = new LinearLayout(context);
        listLayout.setOrientation(LinearLayout.VERTICAL);
        listLayout.setBackgroundResource(R.color.sj_panel);
        int padding = ViewUtils.dp2px(context, 10);
        for (int s : SPEEDS) {
            TextView itemTv = new TextView(context);
            itemTv.setText("x" + s);
            itemTv.setTextColor(0xFFFFFFFF);
            itemTv.setGravity(Gravity.CENTER);
            itemTv.setPadding(padding, padding, padding, padding);
            itemTv.setTag(s);
            itemTv.setOnClickListener(v -> {
                select(s);
                if (onSpeedChangeListener != null) {
                    onSpeedChangeListener.onSpeedChange(s);
                }
            });
            listLayout.addView(itemTv);
        }
        select(speed);
        popupWindow = new PopupWindow(listLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
    }

    private void select(int speed) {
        for (int i = 0; i < listLayout.getChildCount(); i++) {
            View item = listLayout.getChildAt(i);
            item.setBackgroundResource((int) item.getTag() == speed ? R.drawable.selected_bg : 0);
        }
    }

    public void setOnSpeedChangeListener(OnSpeedChangeListener onSpeedChangeListener) {
        this.onSpeedChangeListener = onSpeedChangeListener;
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    /**
     * Beside the anchor's window. The anchor may belong to a popup that has just closed, so the
     * screen's own window is used when the anchor is no longer attached.
     */
    public void show(View anchor) {
        View parent = anchor.isAttachedToWindow() ? anchor : ((Activity) context).getWindow().getDecorView();
        popupWindow.showAtLocation(parent, Gravity.END | Gravity.CENTER_VERTICAL, ViewUtils.dp2px(context, 130), 0);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public interface OnSpeedChangeListener {
        void onSpeedChange(int speed);
    }
}
