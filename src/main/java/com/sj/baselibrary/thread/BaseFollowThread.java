package com.sj.baselibrary.thread;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.valdelix.baselibrary.utils.LogUtils;

/**
 * Base of the thread that sends the phone's position to the drone for "follow me". The phone's
 * GPS fixes (LocationManager, delivered on the main looper) are kept in latitude and longitude;
 * the subclass's loop sends them while follow is set. startLocation starts the updates and the
 * loop, cancel ends both.
 */
public class BaseFollowThread extends Thread {

    public interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }

    protected volatile boolean isRun = true;
    protected volatile boolean follow;
    protected volatile double latitude;
    protected volatile double longitude;

    private final LocationManager locationManager;
    private final LocationListener locationListener = this::updateLocation;
    private volatile Location myLocation;
    private OnLocationChangedListener onLocationChangedListener;

    public BaseFollowThread(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Starts the GPS updates (from the last known fix on) and the sending loop.
     */
    public void startLocation() {
        try {
            Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (last != null) updateLocation(last);
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, locationListener, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            LogUtils.e(e);
        }
        if (getState() == State.NEW) start();
    }

    private void updateLocation(Location location) {
        myLocation = location;
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        if (onLocationChangedListener != null) onLocationChangedListener.onLocationChanged(location);
    }

    public void setOnLocationChangedListener(OnLocationChangedListener listener) {
        onLocationChangedListener = listener;
    }

    public void setFollow(boolean follow) {
        this.follow = follow;
    }

    public boolean isFollow() {
        return follow;
    }

    /**
     * The last fix, or null before the first.
     */
    public Location getMyLocation() {
        return myLocation;
    }

    /**
     * The last fix's accuracy in metres; Float.MAX_VALUE while there is none.
     */
    public float getAccuracy() {
        Location location = myLocation;
        return location == null ? Float.MAX_VALUE : location.getAccuracy();
    }

    public void cancel() {
        isRun = false;
        follow = false;
        locationManager.removeUpdates(locationListener);
    }
}
