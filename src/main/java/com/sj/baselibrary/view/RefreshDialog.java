/*
 * Wraps a titleless dialog on the height-limit layout. Callers set the message, attach confirm and
 * cancel handlers, hide the cancel button, and show or dismiss it.
 */
package com.sj.baselibrary.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.sj.baselibrary.R;

/**
 * A question or progress message with confirm and cancel buttons (the height-limit layout). The
 * buttons do not close it; their listeners do.
 */
public class RefreshDialog {

    private final Dialog dialog;
    private final TextView titleTv;

    public RefreshDialog(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_height_limit);
        // Outside taps do not close it, but it stays cancelable, so the back key still can.
        dialog.setCanceledOnTouchOutside(false);
        titleTv = dialog.findViewById(R.id.tv_message);
    }

    public void setTitle(String title) {
        titleTv.setText(title);
    }

    public void setConfirmClick(View.OnClickListener listener) {
        // The button is looked up on each call, and setting a listener replaces the previous one.
        dialog.findViewById(R.id.confirm_btn).setOnClickListener(listener);
    }

    public void setCancelClick(View.OnClickListener listener) {
        dialog.findViewById(R.id.cancel_btn).setOnClickListener(listener);
    }

    public void cancelGone() {
        dialog.findViewById(R.id.cancel_btn).setVisibility(View.GONE);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
