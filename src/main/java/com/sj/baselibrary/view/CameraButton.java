/*
 * Image button that shows the icon for the current capture mode. While time-lapse or panoramic
 * recording is on, it draws a continuously rotating bitmap centred over that icon. switchMode
 * stores the mode, sets its icon and notifies the listener. setRecordState reads the stored mode,
 * so the mode should be switched first. The animator writes tlpRotation and invalidates the view,
 * and onDraw reads that angle while the overlay bitmap exists.
 */
package com.sj.baselibrary.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

import com.sj.baselibrary.R;
import com.valdelix.baselibrary.utils.BitmapUtils;

public class CameraButton extends AppCompatImageButton {

    /**
     * In PHOTO mode, setRecordState only clears any overlay and leaves the icon as it is.
     */
    private Mode mode = Mode.PHOTO;
    private int tlpRotation;
    /**
     * Non-null only between a start-recording call in TIME_LAPSE_PHOTOGRAPHY or PANORAMIC mode and
     * the next setRecordState call. Its presence alone makes onDraw paint the overlay.
     */
    private Bitmap tlpAnimatorBitmap;
    private ValueAnimator animator;
    private OnSwitchModeListener mOnSwitchModeListener;

    public CameraButton(Context context) {
        super(context);
    }

    public CameraButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tlpAnimatorBitmap != null) {
            // Centres the bitmap. For example, a 120 px wide button and an 80 px bitmap give x =
            // 60 - 40 = 20.
            float x = getWidth() / 2f - tlpAnimatorBitmap.getWidth() / 2f;
            float y = getHeight() / 2f - tlpAnimatorBitmap.getHeight() / 2f;
            BitmapUtils.drawRotateBitmap(canvas, null, tlpAnimatorBitmap, tlpRotation, x, y);
        }
    }

    /**
     * This neither stops a running overlay nor checks for an unchanged mode. The listener is
     * called on every switch.
     */
    public void switchMode(Mode mode) {
        this.mode = mode;
        switch (mode) {
            case PHOTO:
                setImageResource(R.drawable.ic_camera_photo);
                break;
            case VIDEO:
                setImageResource(R.drawable.ic_camera_video_off);
                break;
            case TIME_LAPSE_PHOTOGRAPHY:
                setImageResource(R.drawable.ic_camera_time_lapse_photography_off);
                break;
            case PANORAMIC:
                setImageResource(R.drawable.ic_camera_time_lapse_photography_off);
                break;
        }
        if (mOnSwitchModeListener != null) {
            mOnSwitchModeListener.onSwitchMode(mode);
        }
    }

    public void setRecordState(boolean startRecord) {
        // Clearing first means repeated calls never stack animators. Recycling frees the old
        // bitmap, and nulling it stops onDraw from using it.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (tlpAnimatorBitmap != null) {
            tlpAnimatorBitmap.recycle();
            tlpAnimatorBitmap = null;
        }
        switch (mode) {
            case VIDEO:
                if (startRecord) {
                    setImageResource(R.drawable.ic_camera_video_on);
                } else {
                    setImageResource(R.drawable.ic_camera_video_off);
                }
                break;
            case TIME_LAPSE_PHOTOGRAPHY:
            case PANORAMIC:
                if (startRecord) {
                    setImageResource(R.drawable.ic_camera_time_lapse_photography_on);
                    tlpAnimatorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_time_lapse_photography_animator);
                    // One full turn of the overlay every 5000 ms, repeating until the next
                    // setRecordState call or until the button leaves its window.
                    animator = ValueAnimator.ofInt(0, 360);
                    animator.addUpdateListener(animation -> {
                        // ofInt yields Integer values, and each frame stores the angle and
                        // requests a redraw.
                        tlpRotation = (int) animation.getAnimatedValue();
                        invalidate();
                    });
                    animator.setDuration(5000);
                    animator.setRepeatCount(ValueAnimator.INFINITE);
                    animator.start();
                } else {
                    setImageResource(R.drawable.ic_camera_time_lapse_photography_off);
                }
                break;
        }
    }

    /**
     * The button leaves its window only with its screen, so a spinning overlay ends there.
     */
    @Override
    protected void onDetachedFromWindow() {
        // Only the animator is stopped here. The overlay bitmap stays until the next
        // setRecordState call.
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    public enum Mode {
        PHOTO,
        VIDEO,
        TIME_LAPSE_PHOTOGRAPHY,
        PANORAMIC
    }

    public Mode getMode() {
        return mode;
    }

    public void setOnSwitchModeListener(OnSwitchModeListener onSwitchModeListener) {
        this.mOnSwitchModeListener = onSwitchModeListener;
    }

    /**
     * Called from switchMode with the newly set mode.
     */
    public interface OnSwitchModeListener {
        void onSwitchMode(Mode mode);
    }
}
