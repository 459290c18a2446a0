package com.valdelix.macrochip.sj.gps.pro.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.valdelix.macrochip.sj.gps.pro.R;

/**
 * The warning shown at the top of the flight screen while the drone is inside a no-fly zone.
 */
public class NoFlyZoneWarningPopupWindow extends PopupWindow {

    public NoFlyZoneWarningPopupWindow(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_no_fly_zone_warning, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void show(View parent) {
        if (!isShowing()) {
            showAtLocation(parent, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, parent.getHeight() / 6);
        }
    }
}
