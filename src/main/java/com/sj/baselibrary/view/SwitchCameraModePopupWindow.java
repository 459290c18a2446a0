/*
 * Drop-down picker for the camera mode, with four buttons for photo, video, time-lapse and
 * panorama. Tapping any button closes the popup first and then forwards the tapped view to the
 * single registered listener. The listener tells the modes apart by the view's id.
 */
package com.sj.baselibrary.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.sj.baselibrary.R;
import com.valdelix.baselibrary.utils.ViewUtils;

/**
 * 切换拍照模式的弹窗控制类
 */
public class SwitchCameraModePopupWindow {

    private Context context;

    private PopupWindow popupWindow;

    /**
     * The listener may stay null; button taps still close the popup.
     */
    private OnClickListener onClickListener;

    public SwitchCameraModePopupWindow(Context context) {
        this.context = context;
        View rootView = LayoutInflater.from(context).inflate(R.layout.layout_camera_mode, null);
        // The width is fixed at 90dp and the height wraps the content. The popup is not focusable,
        // so the screen behind it keeps input focus.
        popupWindow = new PopupWindow(rootView, ViewUtils.dp2px(context, 90), ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popupWindow.setOutsideTouchable(true);

        // Each handler dismisses before calling the listener, so the listener sees the popup
        // already closed and can safely show it again.
        rootView.findViewById(R.id.btn_camera_mode_photo).setOnClickListener(v -> {
            dismiss();
            if (null != onClickListener) {
                onClickListener.onClick(v);
            }
        });

        rootView.findViewById(R.id.btn_camera_mode_video).setOnClickListener(v -> {
            dismiss();
            if (null != onClickListener) {
                onClickListener.onClick(v);
            }
        });

        rootView.findViewById(R.id.btn_camera_mode_time_lapse_photography).setOnClickListener(v -> {
            dismiss();
            if (null != onClickListener) {
                onClickListener.onClick(v);
            }
        });

        rootView.findViewById(R.id.btn_camera_mode_panoramic).setOnClickListener(v -> {
            dismiss();
            if (null != onClickListener) {
                onClickListener.onClick(v);
            }
        });
    }

    public void show(View parent) {
        // With Gravity.RIGHT, the 130dp x offset is measured inward from the right edge of the
        // parent's window, and the popup is centered vertically.
        popupWindow.showAtLocation(parent, Gravity.RIGHT, ViewUtils.dp2px(context, 130), 0);
    }

    //返回窗口状态
    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    //隐藏窗口
    public void dismiss() {
        // The check makes dismiss() a no-op when the popup is not showing, so it can be called
        // repeatedly.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public interface OnClickListener {
        void onClick(View view);
    }
}
