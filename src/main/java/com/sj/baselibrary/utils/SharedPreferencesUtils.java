/*
 * Keeps the plane's last position, heading angle and save time in a private preferences file,
 * along with a ring of five numbered slots holding recent positions. savePlaneLastLocation writes
 * the latest values and the slot of the current index, nextPlaneIndex moves the index on, and
 * getAllLocation reads the filled slots back. Coordinates are stored as raw long bits because
 * SharedPreferences has no double type.
 */
package com.sj.baselibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.sj.baselibrary.base.SJBaseApplication;
import com.sj.baselibrary.model.LngLat;
import com.valdelix.baselibrary.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <Pre>
 * Description:
 * 偏好处理
 * </p>
 */
public class SharedPreferencesUtils {

    /**
     * Current slot, 0 to 4; being static, it starts at 0 in every process, so the first saves
     * after a restart go to slot 0.
     */
    @Deprecated
    private static int PLANE_INDEX = 0;
    private static String PLANE_INDEX_NAME = "planeIndex";
    private static String PLANE_LAST_LONGITUDE = "planeLongitude";
    private static String PLANE_LAST_LATITUDE = "planeLatitude";
    private static String PLANE_LAST_ANGLE = "plane_angle";
    private static String SAVE_TIME = "saveTime";
    private static String SP_NAME = "default_config";

    private static SharedPreferencesUtils instance;

    private SharedPreferences sharedPreferences;
    /**
     * In-memory copy of the last saved position, 0.0 until savePlaneLastLocation runs in this
     * process; nextPlaneIndex checks it.
     */
    private double lastLongitude;

    private double lastLatitude;

    private SharedPreferencesUtils() {
        Context context = SJBaseApplication.getInstance();
        sharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferencesUtils getInstance() {
        if (instance == null) {
            instance = new SharedPreferencesUtils();
        }

        return instance;
    }

    public boolean savePlaneLastLocation(double longitude, double latitude, int angle) {
        lastLongitude = longitude;
        lastLatitude = latitude;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Raw bits keep the exact double value, which longBitsToDouble restores when read.
        editor.putLong(PLANE_LAST_LONGITUDE, Double.doubleToRawLongBits(longitude));
        editor.putLong(PLANE_LAST_LATITUDE, Double.doubleToRawLongBits(latitude));
        editor.putInt(PLANE_LAST_ANGLE, angle);
        editor.putLong(SAVE_TIME, System.currentTimeMillis());
        // The same position goes to the slot of the current index, which getAllLocation reads.
        editor.putLong(PLANE_LAST_LONGITUDE + PLANE_INDEX, Double.doubleToRawLongBits(longitude));
        editor.putLong(PLANE_LAST_LATITUDE + PLANE_INDEX, Double.doubleToRawLongBits(latitude));
        editor.putLong(SAVE_TIME + PLANE_INDEX, System.currentTimeMillis());
        return editor.commit();
    }

    /**
     * Returns {longitude, latitude}; with nothing saved, the 0L defaults decode to 0.0, 0.0.
     */
    public double[] getPlaneLastLocation() {
        long longitude = sharedPreferences.getLong(PLANE_LAST_LONGITUDE, 0L);
        long latitude = sharedPreferences.getLong(PLANE_LAST_LATITUDE, 0L);
        return new double[]{Double.longBitsToDouble(longitude), Double.longBitsToDouble(latitude)};
    }

    public int getLastAngle() {
        return sharedPreferences.getInt(PLANE_LAST_ANGLE, 0);
    }

    /**
     * 存储的位置。
     */
    public boolean nextPlaneIndex() {

        // If either coordinate is exactly 0.0, the index stays put and false is returned, so the
        // next save overwrites the same slot.
        if (0.0d == lastLongitude || 0.0d == lastLatitude) {
            return false;
        }

        // Pre-increment then wrap: 3 becomes 4, while 4 becomes 5, which is at least 5, so it
        // turns into 0.
        PLANE_INDEX = ++PLANE_INDEX >= 5 ? 0 : PLANE_INDEX;

        LogUtils.i("nextPlaneIndex", PLANE_INDEX);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(PLANE_INDEX_NAME, PLANE_INDEX);
        return editor.commit();
    }

    /**
     * Slots come back in index order 0 to 4, not by save time.
     */
    public List<LngLat> getAllLocation() {
        List<LngLat> allLocation = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            long planeLongitude = sharedPreferences.getLong(PLANE_LAST_LONGITUDE + i, 0L);
            long planeLatitude = sharedPreferences.getLong(PLANE_LAST_LATITUDE + i, 0L);
            long saveTime = sharedPreferences.getLong(SAVE_TIME + i, 0L);

            double longitude = Double.longBitsToDouble(planeLongitude);
            double latitude = Double.longBitsToDouble(planeLatitude);

            // A slot is skipped when either stored bit pattern is 0L, which covers never-written
            // slots and coordinates of +0.0.
            if (0L != planeLongitude && 0L != planeLatitude) {
                allLocation.add(new LngLat(longitude, latitude, saveTime));
            }

        }
        return allLocation;
    }
}
