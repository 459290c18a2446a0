/*
 * One shared instance, made lazily by getInstance, is both the sensor listener and the fan-out to
 * listeners. bind and unbind keep a count so several screens share one registration. Each sensor
 * event updates the 3×3 rotation matrix. getOrientation turns that matrix into azimuth, pitch and
 * roll in radians, and only the azimuth is converted and sent.
 */
package com.sj.baselibrary.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.valdelix.baselibrary.utils.AppUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The phone's compass heading, from the rotation-vector sensor, or from the accelerometer and the
 * magnetometer where there is none. Each reading goes to every listener added, on the main thread,
 * in degrees clockwise from north (0 to 360) for the phone upright. The sensors run from the first
 * bind to the matching last unbind.
 */
public class CompassUtils implements SensorEventListener {

    public interface CompassLister {
        void onOrientationChange(float orientation);
    }

    private static CompassUtils instance;

    /**
     * Copy-on-write lets a listener add or remove itself inside onOrientationChange without
     * disturbing the loop in onSensorChanged.
     */
    private final List<CompassLister> listers = new CopyOnWriteArrayList<>();
    private final float[] gravity = new float[3];
    private final float[] geomagnetic = new float[3];
    private final float[] rotation = new float[9];
    private final float[] orientation = new float[3];
    /**
     * Each is set once its sensor has delivered a reading. The fallback matrix is computed only
     * when both are true. unbind clears them so old readings are not paired after a restart.
     */
    private boolean hasGravity, hasGeomagnetic;
    private SensorManager sensorManager;
    private int bound;

    public static synchronized CompassUtils getInstance() {
        if (instance == null) {
            instance = new CompassUtils();
        }
        return instance;
    }

    public void bind() {
        // Every call is counted, but only the first registers sensors.
        if (bound++ > 0) return;
        sensorManager = (SensorManager) AppUtils.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager == null) return;
        Sensor vector = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        if (vector != null) {
            sensorManager.registerListener(this, vector, SensorManager.SENSOR_DELAY_UI);
        } else {
            for (int type : new int[]{Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD}) {
                Sensor sensor = sensorManager.getDefaultSensor(type);
                if (sensor != null) sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
            }
        }
    }

    public void unbind() {
        // An unbind without a matching bind is ignored, so the count never goes negative. The
        // sensors stop only when the count returns to 0.
        if (bound == 0 || --bound > 0) return;
        if (sensorManager != null) sensorManager.unregisterListener(this);
        hasGravity = hasGeomagnetic = false;
    }

    public void addCompassLister(CompassLister lister) {
        listers.add(lister);
    }

    public void removeCompassLister(CompassLister lister) {
        listers.remove(lister);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ROTATION_VECTOR:
                SensorManager.getRotationMatrixFromVector(rotation, event.values);
                break;
            case Sensor.TYPE_ACCELEROMETER:
                System.arraycopy(event.values, 0, gravity, 0, 3);
                hasGravity = true;
                // getRotationMatrix returns false when the two readings give no usable matrix. The
                // event is then dropped and no heading is sent.
                if (!hasGeomagnetic || !SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) return;
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                System.arraycopy(event.values, 0, geomagnetic, 0, 3);
                hasGeomagnetic = true;
                if (!hasGravity || !SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) return;
                break;
            default:
                return;
        }
        SensorManager.getOrientation(rotation, orientation);
        // The azimuth in degrees lies in -180..180. Adding 360 and taking the remainder maps it to
        // 0..360: -90 gives 270 % 360 = 270, and 45 gives 405 % 360 = 45.
        float degrees = (float) ((Math.toDegrees(orientation[0]) + 360) % 360);
        for (CompassLister lister : listers) {
            lister.onOrientationChange(degrees);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
