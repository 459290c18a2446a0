/*
 * Turns the drone icon in this view to follow live compass readings. setLocation stores the centre
 * point. setDroneInfo then works out the bearing from that point to the drone and turns rotation
 * on. Rotation stays off until setDroneInfo runs with a location already set, so setLocation must
 * come first. While the view is attached, the compass listener turns angleLayout toward that
 * bearing, clamped to a limited range. It then turns droneIv so it points along the drone's own
 * heading.
 */
package com.valdelix.macrochip.sj.gps.pro.view;

import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sj.baselibrary.utils.CompassUtils;
import com.valdelix.macrochip.sj.gps.pro.R;

public class DroneAngleViewX extends FrameLayout {

    private FrameLayout angleLayout;
    private ImageView droneIv;

    private Location mLocation; // 中心点

    private float layoutAngle; // view 相对中心点的角度 0~360
    private float droneAngle; // 无人机方向角度

    /**
     * Starts false and becomes true only in setDroneInfo when mLocation is set; nothing here sets
     * it back to false.
     */
    private boolean canRotation = false; // 是否允许旋转

    private CompassUtils.CompassLister compassLister;

    public DroneAngleViewX(Context context) {
        this(context, null);
    }

    public DroneAngleViewX(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DroneAngleViewX(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        View.inflate(context, R.layout.layout_drone_angle_x, this);

        angleLayout = findViewById(R.id.angle_layout);
        droneIv = findViewById(R.id.drone_iv);

        compassLister = new CompassUtils.CompassLister() {
            @Override
            public void onOrientationChange(float orientation) {

                if (!canRotation) return;

                // Shifts the compass reading by 90 degrees before it is used, e.g. 300 becomes 30.
                orientation = (orientation + 90) % 360;

                // Java % keeps the sign of the dividend, so adding 360 and taking % again maps any
                // result into 0..360; e.g. layoutAngle 10, orientation 40 gives -30, then 330.
                float layoutRotation = ((layoutAngle - orientation)%360 + 360)%360;

                // 只允许旋转，有效范围 0~90 270~360
                if (layoutRotation > 90 && layoutRotation < 180) {
                    layoutRotation = 90;
                } else if (layoutRotation >= 180 && layoutRotation < 270) {
                    layoutRotation = 270;
                }
                angleLayout.setRotation(layoutRotation);

                // APP方向、无人机方向相对正北。
                float rotation = (droneAngle - orientation + (0 - layoutRotation) % 360) % 360;
                droneIv.setRotation(rotation);
                droneIv.invalidate();
            }
        };

    }

    /**
     * The compass is shared by the whole app, so the view listens to it only while it has a window.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        CompassUtils.getInstance().addCompassLister(compassLister);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        CompassUtils.getInstance().removeCompassLister(compassLister);
    }

    /**
     * Computes the initial great-circle bearing from A to B in degrees clockwise from north, in
     * 0..360. For example, B due north of A gives 0, and B due east of A on the equator gives 90.
     */
    public float calcAzimuth(double lat_a, double lng_a, double lat_b, double lng_b) {
        double radLatA = lat_a * Math.PI / 180;
        double radLatB = lat_b * Math.PI / 180;
        double radLonA = lng_a * Math.PI / 180;
        double radLonB = lng_b * Math.PI / 180;
        double dLon = radLonB - radLonA;

        double y = Math.sin(dLon) * Math.cos(radLatB);
        double x = Math.cos(radLatA) * Math.sin(radLatB) - Math.sin(radLatA) * Math.cos(radLatB) * Math.cos(dLon);
        double brng = Math.atan2(y, x) * 180 / Math.PI;
        brng = ((brng + 360) % 360);
        return (float) brng;
    }

    public void setLocation(Location location) {
        this.mLocation = location;
    }

    /**
     * The drone heading is always stored, but the bearing and canRotation are set only once a
     * centre location is known.
     */
    public void setDroneInfo(double la, double lo, float droneAngle) {
        if (mLocation != null) {
            canRotation = true;
            layoutAngle = calcAzimuth(mLocation.getLatitude(), mLocation.getLongitude(), la, lo);
        }
        this.droneAngle = droneAngle;
    }

}
