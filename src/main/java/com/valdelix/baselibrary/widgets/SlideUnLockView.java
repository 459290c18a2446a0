/*
 * Draws a rounded track, centred text and a round knob placed at knobX. A press counts only at or
 * left of the knob's right edge. Moves then clamp knobX between 0 and width minus height. Lifting
 * or cancelling calls the listener once the knob has reached 95% of that range, then snaps knobX
 * back to 0. The view repaints after every touch event except the press.
 */
package com.valdelix.baselibrary.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A slide-to-confirm bar: the knob is dragged from the left end to the right end to confirm;
 * let go earlier, it springs back.
 */
public class SlideUnLockView extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CharSequence text = "";
    /**
     * Pixels from the left end to the knob; the knob's centre is knobX plus half the height.
     */
    private float knobX;
    private boolean dragging;
    private OnUnLockListener onUnLockListener;

    public SlideUnLockView(Context context) {
        this(context, null);
    }

    public SlideUnLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.argb(120, 0, 0, 0));
        knobPaint.setColor(Color.WHITE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setText(CharSequence text) {
        this.text = text;
        invalidate();
    }

    public void setOnUnLockListener(OnUnLockListener onUnLockListener) {
        this.onUnLockListener = onUnLockListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 2f;
        canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, trackPaint);
        // Offsetting the baseline by half of ascent plus descent centres the glyphs on the track's
        // midline.
        canvas.drawText(text.toString(), getWidth() / 2f, radius - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
        canvas.drawCircle(knobX + radius, radius, radius * 0.85f, knobPaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float end = getWidth() - getHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = event.getX() <= knobX + getHeight();
                return dragging;
            case MotionEvent.ACTION_MOVE:
                // Centres the knob under the finger: in a 400x80 view, a finger at x=300 gives
                // 260, within end=320.
                if (dragging) knobX = Math.max(0, Math.min(end, event.getX() - getHeight() / 2f));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // In a 400x80 view end is 320, so success needs knobX of at least 304; end > 0
                // rules out a view no wider than it is tall.
                if (dragging && end > 0 && knobX >= end * 0.95f && onUnLockListener != null) {
                    onUnLockListener.onSuccess();
                }
                dragging = false;
                knobX = 0;
                break;
        }
        invalidate();
        return true;
    }

    public interface OnUnLockListener {
        void onSuccess();
    }
}
