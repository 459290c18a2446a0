/*
 * Builds a title-less confirm/cancel dialog for a height-limit message and stretches its window to
 * the full physical screen. The caller sets the text and button listeners, then calls show(). The
 * buttons do not close the dialog themselves, so a listener must call dismiss() when needed.
 */
package com.sj.baselibrary.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.sj.baselibrary.R;

import java.lang.reflect.Method;

public class HeightlimitDialog {
    private Context context;
    private Dialog dialog;
    private View contentView;
    private Button cancelBtn;
    private Button confirmBtn;
    private TextView tvMessage;

    public HeightlimitDialog(Context context) {
        this.context = context;
        dialog = new AlertDialog.Builder(context).create();
        // The no-title feature has to be requested before the dialog is shown and its content is
        // installed; a later request throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_height_limit, null);
        cancelBtn = contentView.findViewById(R.id.cancel_btn);
        confirmBtn = contentView.findViewById(R.id.confirm_btn);
        tvMessage = contentView.findViewById(R.id.tv_message);
    }

    /**
     * The views exist from the constructor on, so the message and listeners can be set before or
     * after show().
     */
    public void setMessage(String message) {
        tvMessage.setText(message);
    }

    public void setConfirmClick(View.OnClickListener onClickListener) {
        confirmBtn.setOnClickListener(onClickListener);
    }

    public void setCancelClick(View.OnClickListener onClickListener) {
        cancelBtn.setOnClickListener(onClickListener);
    }

    /**
     * The window exists only after dialog.show(). The window is then adjusted in order: decor
     * padding is removed, the window is centered, the custom view is installed, the frame
     * background is dropped, and the size is set to the real display size.
     */
    public void show() {
        dialog.show();
        Window window = dialog.getWindow();
        View decorView = window.getDecorView();
        decorView.setPadding(0, 0, 0, 0);
        window.setGravity(Gravity.CENTER);  //此处可以设置dialog显示的位置为居中
        window.setContentView(contentView);
        window.setBackgroundDrawable(null);
        WindowManager.LayoutParams attr = window.getAttributes();
        // Below API 17, getRealMetrics is not public, so it is looked up and invoked through
        // reflection. If the call throws, the stack trace is printed and dm keeps its default
        // fields.
        if (Build.VERSION.SDK_INT < 17) {
            Display disp = window.getWindowManager().getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            Class c;
            try {
                c = Class.forName("android.view.Display");
                Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
                method.invoke(disp, dm);
            } catch (Exception e) {
                e.printStackTrace();
            }
            attr.width = dm.widthPixels;
            attr.height = dm.heightPixels;
        } else if (Build.VERSION.SDK_INT >= 17) {
            DisplayMetrics dm = new DisplayMetrics();
            window.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
            attr.width = dm.widthPixels;
            attr.height = dm.heightPixels;
        }
        // The changed attributes take effect only after they are written back to the window.
        dialog.getWindow().setAttributes(attr);
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
}
