package com.sj.baselibrary.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sj.baselibrary.R;
import com.sj.baselibrary.base.SJBaseApplication;

/**
 * A gimbal trim: - and + move it by PTZ_TRIM_VALUE within PTZ_MIN_TRIM..PTZ_MAX_TRIM and send it at
 * once. This one trims the roll; PTZPitchDialog and PTZYawDialog reuse it for the other axes. Roll
 * and pitch are kept in SJBaseApplication and sent together by setPTZTrim.
 */
public class PTZRollDialog {

    protected static final int ROLL = 0, PITCH = 1, YAW = 2;
    /** The yaw trim has no field in SJBaseApplication; it starts in the middle, like the others. */
    private static int yawTrim = 128;

    private final PopupWindow popupWindow;
    private final TextView valueTv;
    private final int axis;

    public PTZRollDialog(Context context) {
        this(context, ROLL);
    }

    protected PTZRollDialog(Context context, int axis) {
        this.axis = axis;
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_ptz_trim, null);
        ((TextView) contentView.findViewById(R.id.title_tv)).setText(axis == ROLL ? R.string.ptz_roll : axis == PITCH ? R.string.ptz_pitch : R.string.ptz_yaw);
        valueTv = contentView.findViewById(R.id.value_tv);
        contentView.findViewById(R.id.minus_btn).setOnClickListener(v -> change(-SJBaseApplication.PTZ_TRIM_VALUE));
        contentView.findViewById(R.id.plus_btn).setOnClickListener(v -> change(SJBaseApplication.PTZ_TRIM_VALUE));
        valueTv.setText(String.valueOf(get()));
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
    }

    private int get() {
        return axis == ROLL ? SJBaseApplication.PTZ_ROLL_TRIM : axis == PITCH ? SJBaseApplication.PTZ_PITCH_TRIM : yawTrim;
    }

    private void change(int step) {
        int value = Math.max(SJBaseApplication.PTZ_MIN_TRIM, Math.min(SJBaseApplication.PTZ_MAX_TRIM, get() + step));
        valueTv.setText(String.valueOf(value));
        if (axis == YAW) {
            yawTrim = value;
            SJBaseApplication.setPTZYawTrim(value);
            return;
        }
        if (axis == ROLL) {
            SJBaseApplication.PTZ_ROLL_TRIM = value;
        } else {
            SJBaseApplication.PTZ_PITCH_TRIM = value;
        }
        SJBaseApplication.setPTZTrim();
    }

    public void show(View parent) {
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }
}
