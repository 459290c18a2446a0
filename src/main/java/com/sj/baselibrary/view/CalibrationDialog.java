/*
 * Shows a frameless calibration dialog that walks through a horizontal step and a vertical step.
 * The constructor picks the animation pair from the global protocol and the two flags. show() must
 * run before the dialog is seen, and it installs the inflated view into the window. Each
 * setStepCmd call redraws the texts, animation and ruler only when the step differs from the last
 * one handled. Every call restarts a 2-second timer whose runnable dismisses the dialog, so it
 * stays open only while step commands keep arriving.
 */
package com.sj.baselibrary.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sj.baselibrary.R;
import com.sj.baselibrary.base.SJBaseApplication;
import com.sj.baselibrary.model.ProtocolEnum;
import com.sj.baselibrary.utils.SettingSPUtils;
import com.valdelix.baselibrary.utils.ViewUtils;

public class CalibrationDialog {

    private Context context;
    private Dialog dialog;
    private View contentView;
    private TextView titleTv;
    private TextView stepTv;
    private ImageView animIv;
    private ImageView rulerIv;
    private TextView rulerTv;

    private int horizontalAnim;
    private int verticalAnim;
    /**
     * Under HACK_FLY these flags choose the animation set. isF22 also keeps the ruler margin
     * unchanged in the horizontal step.
     */
    private boolean isF22 = false;
    private boolean isF5 = false;

    private Handler myHandler;
    /**
     * Starts at 0, so the first call with 3 or 4 always redraws. Any other value still sets the
     * ruler label and is stored here.
     */
    private int lastCmd;

    public CalibrationDialog(Context context) {
        this(context, false, false);
    }

    public CalibrationDialog(Context context, boolean isF22, boolean isF5) {
        this.context = context;
        this.isF22 = isF22;
        this.isF5 = isF5;
        // The no-argument Handler binds to the constructing thread's Looper, so the dialog must be
        // built on a thread that has one, normally the main thread.
        this.myHandler = new Handler();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        dialog = builder.create();
        // The built dialog's own setCancelable(true) comes after the builder's false, so it is the
        // setting that holds and a back press can close the dialog.
        dialog.setCancelable(true);

        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_calibration, null);
        animIv = contentView.findViewById(R.id.anim_iv);
        titleTv = contentView.findViewById(R.id.title_tv);
        stepTv = contentView.findViewById(R.id.step_tv);
        rulerIv = contentView.findViewById(R.id.ruler_iv);
        rulerTv = contentView.findViewById(R.id.ruler_tv);

        if (SJBaseApplication.protocol == ProtocolEnum.HACK_FLY) {
            // isF22 is tested before isF5, so when both are true the F22 set is used. Outside
            // HACK_FLY neither flag affects the animations.
            if (isF22) {
                horizontalAnim = R.drawable.horizontal_f22_anim;
                verticalAnim = R.drawable.vertical_f22_anim;
            } else if (isF5) {
                horizontalAnim = R.drawable.horizontal_f5_anim;
                verticalAnim = R.drawable.vertical_f5_anim;
            } else {
                horizontalAnim = R.drawable.horizontal_f7_anim;
                verticalAnim = R.drawable.vertical_f7_anim;
            }
        } else {
            horizontalAnim = R.drawable.horizontal_anim;
            verticalAnim = R.drawable.vertical_anim;
        }
    }

    public void show() {
        dialog.show();
        // This runs after show() because AlertDialog installs its own layout when it is first
        // shown, and that would replace a view set earlier. Clearing the background removes the
        // default dialog frame.
        dialog.getWindow().setContentView(contentView);
        dialog.getWindow().setBackgroundDrawable(null);
    }

    public void setStepCmd(int cmd) {
        if (lastCmd != cmd) {
            if (titleTv != null && animIv != null && stepTv != null) {
                // 3: horizontal calibration step, 4: vertical calibration step
                if (cmd == 3) {
                    titleTv.setText(R.string.calibration_horizontal);
                    stepTv.setText(R.string.calibration_step1);
                    animIv.setBackgroundResource(horizontalAnim);
                    // The cast requires both animation resources to be frame animations.
                    AnimationDrawable animationDrawable = (AnimationDrawable) animIv.getBackground();
                    animationDrawable.start();
                    if (!isF22) {
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rulerIv.getLayoutParams();
                        // The margin is changed on the existing params object. The vertical step
                        // puts it back to 0.
                        params.topMargin = ViewUtils.dp2px(context, -40);
                    }
                    rulerIv.invalidate();
                } else if (cmd == 4) {
                    titleTv.setText(R.string.calibration_vertical);
                    stepTv.setText(R.string.calibration_step2);
                    animIv.setBackgroundResource(verticalAnim);
                    AnimationDrawable animationDrawable = (AnimationDrawable) animIv.getBackground();
                    animationDrawable.start();
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rulerIv.getLayoutParams();
                    params.topMargin = ViewUtils.dp2px(context, 0);
                    rulerIv.invalidate();
                }

                // The label names the same ruler length in either unit, since 1 m is about 3.28
                // ft.
                int unit = SettingSPUtils.getInstance().getUnit();
                if (unit == SettingSPUtils.UNIT_BRITISH_SYSTEM) {
                    rulerTv.setText("3.28ft");
                } else {
                    rulerTv.setText("1m");
                }
                // This is stored only inside the null guard, so a call made before the views exist
                // is treated as new next time.
                lastCmd = cmd;
            }
        }
        // Example: calls at 0, 1500 and 3000 ms, then none, dismiss the dialog at 5000 ms.
        myHandler.removeCallbacks(runnable);
        myHandler.postDelayed(runnable, 2000);
    }

    /**
     * A field initializer, so it exists before the constructor body and setStepCmd run.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }

}
