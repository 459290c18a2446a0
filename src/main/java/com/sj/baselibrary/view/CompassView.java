package com.sj.baselibrary.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * The map's north arrow and its auto-rotate switch. With auto-rotate on, the map turns with the
 * phone's heading, so the arrow turns the other way to keep pointing north, and the disc is
 * highlighted; off, the map stays north-up and so does the arrow.
 */
public class CompassView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path arrow = new Path();
    private boolean autoRotate;
    private int orientation;

    public CompassView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAutoRotate(boolean autoRotate) {
        this.autoRotate = autoRotate;
    }

    public boolean isAutoRotate() {
        return autoRotate;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = Math.min(cx, cy);
        paint.setColor(autoRotate ? 0xFF2E9BFF : 0xC0202830);
        canvas.drawCircle(cx, cy, r, paint);
        canvas.save();
        canvas.rotate(autoRotate ? -orientation : 0, cx, cy);
        arrow.reset();
        arrow.moveTo(cx, cy - r * 0.8f);
        arrow.lineTo(cx + r * 0.35f, cy + r * 0.5f);
        arrow.lineTo(cx - r * 0.35f, cy + r * 0.5f);
        arrow.close();
        paint.setColor(Color.RED);
        canvas.drawPath(arrow, paint);
        canvas.restore();
    }
}
