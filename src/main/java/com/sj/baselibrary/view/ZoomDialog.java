/*
 * Process-wide singleton zoom slider popup that maps a SeekBar to a zoom factor from 1.0 to 5.0 in
 * steps of 0.01. Slider moves update the label and report the new factor to the listener.
 * setNowZoom moves the slider from code. reset() drops the instance, so the next getInstance()
 * builds a new view.
 */
package com.sj.baselibrary.view;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sj.baselibrary.R;
import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.utils.LogUtils;

import java.util.Locale;

public class ZoomDialog {

    /**
     * Created lazily by getInstance() and cleared by reset(). While set, every caller shares one
     * popup, one listener and one zoom value.
     */
    private static ZoomDialog instance;

    public static final float MAX_ZOOM = 5.0f;
    public static final float MIN_ZOOM = 1.0f;

    private OnZoomChangedListener zoomChangedListener;

    private float nowZoom = MIN_ZOOM;

    private ZoomDialog() {
        // The view is inflated with the application context, because the singleton can outlive any
        // single activity.
        contentView = LayoutInflater.from(AppUtils.getApplicationContext()).inflate(R.layout.dialog_zoom, null);
        nowZoomTv = contentView.findViewById(R.id.now_zoom_tv);
        seekBar = contentView.findViewById(R.id.seek_bar);
        confirmBtn = contentView.findViewById(R.id.confirm_btn);

        // The maximum is (5.0 - 1.0) * 100 = 400, so each progress step is 0.01 of zoom.
        seekBar.setMax((int) ((MAX_ZOOM - MIN_ZOOM) * 100));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Example: progress 250 gives p = 2.5, the label "x 3.5" and a zoom of 3.5.
                float p = progress / 100.0f;
                LogUtils.d(p);
                // The English locale keeps the decimal point as '.' in the label, whatever the
                // device locale is.
                nowZoomTv.setText(String.format(Locale.ENGLISH, "x %.1f", MIN_ZOOM + p));
                if (zoomChangedListener != null) {
                    nowZoom = MIN_ZOOM + p;
                    zoomChangedListener.onChanged(nowZoom);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Focusable, so the popup takes key input while it is open.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    }

    public void setZoomChangedListener(OnZoomChangedListener zoomChangedListener) {
        this.zoomChangedListener = zoomChangedListener;
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
        popupWindow.setOnDismissListener(onDismissListener);
    }

    public void show(View view) {
        // Anchored to the bottom-end corner of the given view's window, with no offset.
        popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.END, 0, 0);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    private View contentView;
    private PopupWindow popupWindow;
    private TextView nowZoomTv;
    private SeekBar seekBar;
    private Button confirmBtn;

    public float getNowZoom() {
        return nowZoom;
    }

    /**
     * The SeekBar clamps progress to 0..400. Changing progress calls onProgressChanged, so a
     * registered listener is notified of the new zoom. For example, 2.0 becomes progress 100.
     * Setting the same progress again notifies no one.
     */
    public void setNowZoom(float nowZoom) {
        this.nowZoom = nowZoom;
        // progress uses the same scale as onProgressChanged (100 steps per zoom unit)
        seekBar.setProgress((int) ((nowZoom - MIN_ZOOM) * 100));
    }

    public interface OnZoomChangedListener {
        void onChanged(float zoom);
    }


    /**
     * This check is not synchronized, so it is meant to run only on the main thread, which also
     * creates the views.
     */
    public static ZoomDialog getInstance() {
        if (instance == null) {
            instance = new ZoomDialog();
        }
        return instance;
    }

    /**
     * Only the reference is dropped. The popup is neither dismissed nor detached from listeners
     * here.
     */
    public static void reset() {
        if (instance != null) {
            instance = null;
        }
    }
}
