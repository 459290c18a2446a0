/*
 * Builds a titleless dialog from the unlock layout and keeps its icon, title, message and slide
 * views so the setters can change them after construction. The caller learns of a completed slide
 * only through the listener passed to setOnUnLockListener.
 */
package com.sj.baselibrary.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.sj.baselibrary.R;
import com.valdelix.baselibrary.widgets.SlideUnLockView;

/**
 * Confirmation by sliding: an icon, a title, a message and a slide bar. A tap outside closes it
 * without confirming.
 */
public class UnLookDialog {

    /**
     * Protected so subclasses can reach other views in the same layout, such as extra buttons.
     */
    protected final Dialog dialog;
    private final ImageView iconIv;
    private final TextView titleTv;
    private final TextView messageTv;
    private final SlideUnLockView slideView;

    public UnLookDialog(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_unlock);
        dialog.setCanceledOnTouchOutside(true);
        iconIv = dialog.findViewById(R.id.icon_iv);
        titleTv = dialog.findViewById(R.id.title_tv);
        messageTv = dialog.findViewById(R.id.tv_message);
        slideView = dialog.findViewById(R.id.slide_view);
    }

    public void setIcon(int resId) {
        iconIv.setImageResource(resId);
    }

    public void setTitle(int resId) {
        titleTv.setText(resId);
    }

    public void setMessage(int resId) {
        messageTv.setText(resId);
    }

    public void setSlideText(int resId) {
        // Resolves the resource through the dialog's context, because the slide view takes plain
        // text.
        slideView.setText(dialog.getContext().getString(resId));
    }

    public void setSlideText(String text) {
        slideView.setText(text);
    }

    public void setOnUnLockListener(SlideUnLockView.OnUnLockListener listener) {
        slideView.setOnUnLockListener(listener);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
