/*
 * Turns a finger drag into a rectangle in view coordinates and reports it to OnFollowListener when
 * the finger lifts. It also draws a rectangle supplied from outside. Both uses share the one rect
 * field, so a drag replaces the drawn tracker box, and setFollowRect or cleanView replaces a drawn
 * drag box.
 */
package com.sj.baselibrary.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

/**
 * The tracking overlay over the video. While touch is on, a drag draws the box to follow and
 * reports it in view pixels; a box smaller than MIN_SIZE on either side reports an error instead.
 * The tracker's box is drawn with setFollowRect.
 */
public class FollowView extends View {

    private static final int MIN_SIZE = 20;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect rect = new Rect();
    private boolean touch;
    private float startX, startY;
    private OnFollowListener onFollowListener;

    public FollowView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(Color.GREEN);
    }

    public void setTouch(boolean touch) {
        this.touch = touch;
    }

    public void setOnFollowListener(OnFollowListener onFollowListener) {
        this.onFollowListener = onFollowListener;
    }

    public void setFollowRect(Rect followRect) {
        rect.set(followRect);
        invalidate();
    }

    public void cleanView() {
        rect.setEmpty();
        invalidate();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With touch off the event is not consumed, so it passes to the views underneath.
        if (!touch) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                startY = event.getY();
                // Clearing here means a tap with no move leaves an empty rect, which ACTION_UP
                // then reports as an error.
                rect.setEmpty();
                break;
            case MotionEvent.ACTION_MOVE:
                // Min and max order the corners, so a drag in any direction works: down at
                // (100,50) and a move to (40,90) give left 40, top 50, right 100, bottom 90.
                rect.set((int) Math.min(startX, event.getX()), (int) Math.min(startY, event.getY()),
                        (int) Math.max(startX, event.getX()), (int) Math.max(startY, event.getY()));
                break;
            case MotionEvent.ACTION_UP:
                if (onFollowListener != null) {
                    if (rect.width() < MIN_SIZE || rect.height() < MIN_SIZE) {
                        onFollowListener.onError();
                    } else {
                        // For that drag this reports follow(40, 50, 60, 40), and the box stays
                        // drawn until it is replaced or cleared.
                        onFollowListener.follow(rect.left, rect.top, rect.width(), rect.height());
                    }
                }
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!rect.isEmpty()) {
            canvas.drawRect(rect, paint);
        }
    }

    public interface OnFollowListener {
        void follow(int x, int y, int w, int h);

        void onError();
    }
}
