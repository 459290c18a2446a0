package com.sj.baselibrary.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

/**
 * Where the drone is as seen from the phone: the phone sits in the centre facing up, the drone
 * dot lies on the ring in its direction from the phone, the short line from the dot is the
 * drone's heading, and the distance is written below. Directions are turned by the phone's
 * heading (setOrientation), so up is where the phone points.
 */
public class DroneAngleView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Location location;
    private Location droneLocation;
    private int orientation;
    private float droneAngle;
    private float distance;

    public DroneAngleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(4);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
        invalidate();
    }

    public void setLocation(Location location) {
        this.location = location;
        invalidate();
    }

    public void setDroneInfo(double lat, double lon) {
        droneLocation = new Location("drone");
        droneLocation.setLatitude(lat);
        droneLocation.setLongitude(lon);
        invalidate();
    }

    public void setDroneAngle(float droneAngle) {
        this.droneAngle = droneAngle;
        invalidate();
    }

    public void setDistance(float distance) {
        this.distance = distance;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = Math.min(cx, cy) * 0.7f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, r, paint);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(cx, cy, r / 10, paint);
        paint.setTextSize(r / 4);
        canvas.drawText(String.format(Locale.ENGLISH, "%.1fm", distance), cx, cy + r + r / 3, paint);
        if (location == null || droneLocation == null) return;
        double bearing = Math.toRadians(location.bearingTo(droneLocation) - orientation);
        float dx = cx + (float) (r * Math.sin(bearing));
        float dy = cy - (float) (r * Math.cos(bearing));
        double heading = Math.toRadians(droneAngle - orientation);
        paint.setColor(Color.RED);
        canvas.drawCircle(dx, dy, r / 7, paint);
        canvas.drawLine(dx, dy, dx + (float) (r / 3 * Math.sin(heading)), dy - (float) (r / 3 * Math.cos(heading)), paint);
    }
}
