/*
 * Inflates the gimbal menu layout into a centred focusable popup and offers one click-listener
 * setter per trim button, so the screen decides what each button opens. setFlying dims the three
 * buttons together, and show and dismiss control the popup directly.
 */
package com.sj.baselibrary.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.sj.baselibrary.R;
import com.valdelix.baselibrary.utils.ViewUtils;

/**
 * The gimbal menu: roll, pitch and yaw trims. The trims cannot be changed in flight. A tap outside
 * closes it.
 */
public class PTZDialog {

    private final PopupWindow popupWindow;
    private final View rollBtn;
    private final View pitchBtn;
    private final View yawBtn;

    public PTZDialog(Context context) {
        // Inflated without a parent, so the layout's root params are ignored and the popup's
        // WRAP_CONTENT size applies.
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_ptz, null);
        rollBtn = contentView.findViewById(R.id.roll_btn);
        pitchBtn = contentView.findViewById(R.id.pitch_btn);
        yawBtn = contentView.findViewById(R.id.yaw_btn);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
    }

    public void setOnRollClickListener(View.OnClickListener listener) {
        // Each setter replaces any listener set earlier on that button.
        rollBtn.setOnClickListener(listener);
    }

    public void setOnPitchClickListener(View.OnClickListener listener) {
        pitchBtn.setOnClickListener(listener);
    }

    public void setOnYawClickListener(View.OnClickListener listener) {
        yawBtn.setOnClickListener(listener);
    }

    public void setFlying(boolean flying) {
        // The flag is inverted: flying true passes false, marking all three buttons disabled
        // through setEnabledByAlpha, and flying false marks them enabled again.
        ViewUtils.setEnabledByAlpha(!flying, rollBtn, pitchBtn, yawBtn);
    }

    public void show(View parent) {
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
