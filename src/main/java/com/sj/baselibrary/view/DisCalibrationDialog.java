/*
 * Shows a calibration status dialog on the height-limit layout with only its confirm button
 * visible. setStatus maps each status code to a message and gates the confirm button. Confirm is
 * the only way to close it, because the dialog is not cancelable.
 */
package com.sj.baselibrary.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.sj.baselibrary.R;
import com.valdelix.baselibrary.utils.ViewUtils;

/**
 * Gimbal calibration progress, fed with the status byte of each 4039 reply: 0 calibrating, 1 done,
 * anything else failed. It can be closed once the calibration has ended.
 */
public class DisCalibrationDialog {

    private final Dialog dialog;
    private final TextView statusTv;
    private final View confirmBtn;

    public DisCalibrationDialog(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_height_limit);
        // Neither the back key nor an outside tap can close it, so it stays up until confirm is
        // pressed.
        dialog.setCancelable(false);
        statusTv = dialog.findViewById(R.id.tv_message);
        dialog.findViewById(R.id.cancel_btn).setVisibility(View.GONE);
        confirmBtn = dialog.findViewById(R.id.confirm_btn);
        confirmBtn.setOnClickListener(v -> dialog.dismiss());
    }

    public void setStatus(int status) {
        if (status == 0) {
            statusTv.setText(R.string.ptz_calibrating);
        } else if (status == 1) {
            statusTv.setText(R.string.ptz_calibration_done);
        } else {
            // Any other code, such as 3, is passed as the format argument, so the failure text can
            // show the raw status.
            statusTv.setText(dialog.getContext().getString(R.string.ptz_calibration_failed, status));
        }
        ViewUtils.setEnabledByAlpha(confirmBtn, status != 0);
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void show() {
        dialog.show();
    }
}
