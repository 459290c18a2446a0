/*
 * Shows a fixed, non-cancelable gyroscope calibration prompt with a looping frame animation. The
 * constructor builds everything and starts the animation; show() must run before the custom view
 * is attached, and the caller dismisses it.
 */
package com.sj.baselibrary.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sj.baselibrary.R;
import com.sj.baselibrary.base.SJBaseApplication;

public class GyroscopeF7Dialog {

    private Context context;
    private Dialog dialog;
    private View contentView;

    private ImageView animIv;
    private TextView titleTv;
    private TextView stepTv;
    private TextView openAntennaTv;

    public GyroscopeF7Dialog(Context context) {
        this.context = context;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Cancel is switched off on both the builder and the built dialog, so back presses and
        // outside taps cannot close it; only dismiss() does.
        builder.setCancelable(false);
        dialog = builder.create();
        dialog.setCancelable(false);

        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_gyroscope_f7, null);
        animIv = contentView.findViewById(R.id.anim_iv);
        titleTv = contentView.findViewById(R.id.title_tv);
        stepTv = contentView.findViewById(R.id.step_tv);
        openAntennaTv = contentView.findViewById(R.id.open_antenna_tv);

        // The cast requires the anim_iv background in the layout to be an AnimationDrawable, or
        // construction throws ClassCastException. The animation starts here, before the dialog is
        // shown.
        AnimationDrawable animationDrawable = (AnimationDrawable) animIv.getBackground();
        animationDrawable.start();
        // The antenna hint row is shown only when SJBaseApplication.isSupportRelay() is true at
        // construction time; it is not rechecked on later shows.
        if (SJBaseApplication.isSupportRelay()) {
            openAntennaTv.setVisibility(View.VISIBLE);
        } else {
            openAntennaTv.setVisibility(View.GONE);
        }

    }

    public void show() {
        dialog.show();
        // The content view is set on the window only after dialog.show() has created it, and the
        // null background removes the default dialog frame behind the custom layout.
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
