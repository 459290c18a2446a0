/*
 * Shows a level-calibration prompt whose instruction text and drone picture are picked once, in
 * the constructor, from the global drone type, the protocol and two model flags. show() attaches
 * the view after the window exists. isShowing() and dismiss() delegate to the wrapped dialog.
 */
package com.sj.baselibrary.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sj.baselibrary.R;
import com.sj.baselibrary.base.SJBaseApplication;
import com.sj.baselibrary.model.ProtocolEnum;

public class LevelCalibrationDialog {

    private Context context;
    private Dialog dialog;
    private View contentView;

    private ImageView droneIv;
    private TextView stepTv;

    private boolean isF22;
    private boolean isF5;

    public LevelCalibrationDialog(Context context) {
        // With both flags false, the HACK_FLY protocol falls through to the F7 picture.
        this(context, false, false);
    }

    public LevelCalibrationDialog(Context context, boolean isF22, boolean isF5) {
        this.context = context;
        this.isF22 = isF22;
        this.isF5 = isF5;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        dialog = builder.create();
        // This call comes after the builder's setCancelable(false), so the dialog ends up
        // cancelable and a back press can close it.
        dialog.setCancelable(true);

        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_level_calibration, null);
        droneIv = contentView.findViewById(R.id.drone_iv);
        stepTv = contentView.findViewById(R.id.step_tv);

        // Only DRONE_TYPE values 3 and 5 get the F7 wording. Every other value gets the generic
        // text.
        if (SJBaseApplication.DRONE_TYPE == 3 || SJBaseApplication.DRONE_TYPE == 5) {
            stepTv.setText(R.string.将飞行器放在水平地面F7);
        } else {
            stepTv.setText(R.string.将飞行器放在水平地面);
        }

        // Under HACK_FLY, isF22 is tested before isF5, so passing both as true shows the F22
        // picture. Any other protocol always shows the F11 picture and ignores both flags.
        if (SJBaseApplication.protocol == ProtocolEnum.HACK_FLY) {
            if (isF22) {
                droneIv.setImageResource(R.drawable.img_level_calibration_f22);
            } else if (isF5) {
                droneIv.setImageResource(R.drawable.img_level_calibration_f5);
            }else {
                droneIv.setImageResource(R.drawable.img_level_calibration_f7);
            }
        } else {
            droneIv.setImageResource(R.drawable.img_level_calibration_f11);
        }
    }

    public void show() {
        dialog.show();
        dialog.getWindow().setContentView(contentView);
        dialog.getWindow().setBackgroundDrawable(null);
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
