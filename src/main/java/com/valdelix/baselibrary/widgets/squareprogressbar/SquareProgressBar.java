/*
 * Hosts one centre-cropped ImageView in the padded area, and after the children draw, it strokes
 * part of a rounded-rectangle outline over them. The share of the outline drawn is progress/100,
 * measured from the path's start and running clockwise. setWidth sets both the stroke and equal
 * padding, so the line covers the band around the picture.
 */
package com.valdelix.baselibrary.widgets.squareprogressbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A picture framed by a line that runs round it clockwise from the top left as the progress
 * (0..100) grows.
 */
public class SquareProgressBar extends FrameLayout {

    private final ImageView imageView;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private double progress;
    private float cornerRadius;

    public SquareProgressBar(Context context) {
        this(context, null);
    }

    public SquareProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        setWidth(4);
    }

    /**
     * The line's width in dp; the picture sits inside it.
     */
    public void setWidth(int dp) {
        int px = Math.round(dp * getResources().getDisplayMetrics().density);
        paint.setStrokeWidth(px);
        // Equal padding keeps the picture inside the line: the 4 dp default at density 2 gives 8
        // px for both.
        setPadding(px, px, px, px);
        invalidate();
    }

    public void setColor(String color) {
        paint.setColor(Color.parseColor(color));
        invalidate();
    }

    public void setRoundedCorners(boolean rounded, float radius) {
        cornerRadius = rounded ? radius : 0;
        invalidate();
    }

    public void setProgress(double progress) {
        // Clamped so the segment never runs past the outline's length: 150 becomes 100, and -5
        // becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setImageBitmap(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        float half = paint.getStrokeWidth() / 2;
        Path border = new Path();
        // Insetting by half the stroke keeps the whole line inside the view instead of losing half
        // of it at the edges.
        border.addRoundRect(new RectF(half, half, getWidth() - half, getHeight() - half), cornerRadius, cornerRadius, Path.Direction.CW);
        PathMeasure measure = new PathMeasure(border, false);
        Path part = new Path();
        // At progress 25 on an outline 400 px long, the segment covers its first 100 px.
        measure.getSegment(0, (float) (measure.getLength() * progress / 100), part, true);
        canvas.drawPath(part, paint);
    }
}
