package com.valdelix.baselibrary.widgets;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Two-finger zoom on a view, reported as the scale change of each step and its focus point.
 */
public class MultiTouchGestureDetector {

    private final ScaleGestureDetector scaleDetector;

    public MultiTouchGestureDetector(Context context, final SimpleOnMultiTouchGestureListener listener) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                return listener.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
            }
        });
    }

    public boolean onTouchEvent(MotionEvent event) {
        return scaleDetector.onTouchEvent(event);
    }

    /**
     * Override what is needed; returning true takes the step's scale as used.
     */
    public static class SimpleOnMultiTouchGestureListener {
        public boolean onScale(float scaleFactor, float focusX, float focusY) {
            return false;
        }
    }
}
