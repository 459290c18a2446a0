/*
 * Builds a centred popup with one label and one 0..255 seek bar for each of contrast, saturation
 * and brightness, each starting from its current SJBaseApplication value. Every progress change
 * writes that value back to SJBaseApplication and then sends all three values together in one UDP
 * command. sendDefault does the same with the neutral value and needs no dialog.
 */
package com.sj.baselibrary.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sj.baselibrary.R;
import com.sj.baselibrary.base.SJBaseApplication;
import com.valdelix.baselibrary.utils.ViewUtils;

/**
 * Contrast, saturation and brightness of the camera picture (0..255, 128 neutral), kept in
 * SJBaseApplication. Each change goes to the camera module at once, so the preview and the
 * recording both show it.
 */
public class ImageAdjustDialog {

    /**
     * Camera-module frame FF 53 54 40 contrast saturation brightness. The command byte is this
     * app's choice: the code names none, and 0x40 lies clear of the module's other commands.
     */
    public static final byte CMD_IMAGE_ADJUST = 0x40;
    /**
     * Midpoint of the 0..255 range, used as the neutral setting.
     */
    private static final int DEFAULT_VALUE = 128;

    private final PopupWindow popupWindow;

    public ImageAdjustDialog(Context context) {
        LinearLayout contentView = new LinearLayout(context);
        contentView.setOrientation(LinearLayout.VERTICAL);
        contentView.setBackgroundResource(R.color.sj_panel);
        int padding = ViewUtils.dp2px(context, 12);
        contentView.setPadding(padding, padding, padding, padding);
        int[] names = {R.string.image_contrast, R.string.image_saturation, R.string.image_brightness};
        int[] values = {SJBaseApplication.CONTRAST_WITH_VALUE, SJBaseApplication.SATURATION_WITH_VALUE, SJBaseApplication.BRIGHTNESS_WITH_VALUE};
        for (int i = 0; i < names.length; i++) {
            TextView nameTv = new TextView(context);
            nameTv.setText(names[i]);
            nameTv.setTextColor(0xFFFFFFFF);
            contentView.addView(nameTv);
            SeekBar seekBar = new SeekBar(context);
            seekBar.setMax(255);
            // The progress is set before the listener is attached, so opening the dialog sends no
            // command.
            seekBar.setProgress(values[i]);
            final int index = i;
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // The index fixed for this bar picks which of the three shared values it
                    // writes: 0 contrast, 1 saturation, 2 brightness.
                    if (index == 0) {
                        SJBaseApplication.CONTRAST_WITH_VALUE = progress;
                    } else if (index == 1) {
                        SJBaseApplication.SATURATION_WITH_VALUE = progress;
                    } else {
                        SJBaseApplication.BRIGHTNESS_WITH_VALUE = progress;
                    }
                    // The listener fires for user drags and for programmatic changes alike. Each
                    // call sends the full triple, not only the value that changed.
                    send();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            contentView.addView(seekBar, new LinearLayout.LayoutParams(ViewUtils.dp2px(context, 240), LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
    }

    public void show(View parent) {
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    /**
     * Puts the three values back to neutral and sends them (on opening the flight screen).
     */
    public static void sendDefault() {
        SJBaseApplication.CONTRAST_WITH_VALUE = DEFAULT_VALUE;
        SJBaseApplication.SATURATION_WITH_VALUE = DEFAULT_VALUE;
        SJBaseApplication.BRIGHTNESS_WITH_VALUE = DEFAULT_VALUE;
        // The stored values are set before send because send reads them from SJBaseApplication
        // rather than taking arguments.
        send();
    }

    private static void send() {
        // The casts keep the low eight bits: a value of 200 becomes the Java byte -56, which is
        // 0xC8 on the wire, so values 128..255 arrive intact.
        SJBaseApplication.getInstance().writeUDPCmd(new byte[]{(byte) 0xFF, 0x53, 0x54, CMD_IMAGE_ADJUST,
                (byte) SJBaseApplication.CONTRAST_WITH_VALUE, (byte) SJBaseApplication.SATURATION_WITH_VALUE,
                (byte) SJBaseApplication.BRIGHTNESS_WITH_VALUE});
    }
}
