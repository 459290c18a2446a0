/*
 * Shows an obstacle-distance warning banner near the top of the screen. It updates the distance
 * text in metres or feet, and swaps between two background images as the distance crosses 6. The
 * level field remembers which image is current, so the image is replaced only when the threshold
 * is crossed.
 */
package com.sj.baselibrary.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sj.baselibrary.R;
import com.sj.baselibrary.utils.SettingSPUtils;
import com.sj.baselibrary.utils.TransformationUtils;
import com.valdelix.baselibrary.utils.ViewUtils;

import java.util.Locale;

public class OAWarnPopupWindow {

    private Context context;

    private PopupWindow popupWindow;

    private ImageView bgIv;
    private TextView disTv;

    /**
     * 1 means the far image (img_oa_warning1) is showing, and 2 means the near image
     * (img_oa_warning2). Both the popup and this field start in state 1.
     */
    private int level = 1;

    public OAWarnPopupWindow(Context context) {

        this.context = context;

        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_oa_warn, null);
        // The popup is not focusable, so it does not take key or touch focus from the screen
        // beneath it.
        popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);

        bgIv = contentView.findViewById(R.id.bg_iv);
        disTv = contentView.findViewById(R.id.dis_tv);

    }

    public void show(View parent) {
        // Placed centered horizontally, 80dp below the top of the parent's window.
        popupWindow.showAtLocation(parent, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, ViewUtils.dp2px(context, 80));
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void dismiss() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Updates are dropped while the popup is hidden, so neither the text nor level changes until
     * it is shown again.
     */
    public void setDis(int dis, int distanceUnit) {
        if (isShowing() && disTv != null) {
            // dis is always given in metres. For the British unit setting it is converted to feet
            // and formatted by the utility helpers. Otherwise it is printed as a whole number of
            // metres, for example 12 gives "12m".
            if (distanceUnit == SettingSPUtils.UNIT_BRITISH_SYSTEM) {
                disTv.setText(String.format(Locale.CHINA, "%sft", TransformationUtils.showFloat(TransformationUtils.toFeet(dis))));
            } else {
                disTv.setText(String.format(Locale.CHINA, "%dm", dis));
            }
            // Example: when dis falls from 8 to 5, level goes from 1 to 2 and the near image is
            // set. A later value of 4 changes nothing. When dis rises to 7, level returns to 1 and
            // the far image comes back.
            if (dis <= 6 && level == 1) {
                level = 2;
                bgIv.setImageResource(R.drawable.img_oa_warning2);
            } else if (dis > 6 && level == 2) {
                level = 1;
                bgIv.setImageResource(R.drawable.img_oa_warning1);
            }
        }
    }

}
