package com.valdelix.baselibrary.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

/**
 * The phone's last known position.
 */
public class LocationUtils {

    private final LocationManager locationManager;

    public LocationUtils(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The newest last-known fix of any provider the app may use, or null.
     */
    @SuppressLint("MissingPermission")
    public Location getLastKnownLocation() {
        Location best = null;
        for (String provider : locationManager.getProviders(true)) {
            try {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) best = location;
            } catch (SecurityException ignored) {
            }
        }
        return best;
    }

    /**
     * Updates of every enabled provider the app may use go to the listener on the main looper.
     */
    @SuppressLint("MissingPermission")
    public void setLocationListener(LocationListener listener) {
        for (String provider : locationManager.getProviders(true)) {
            try {
                locationManager.requestLocationUpdates(provider, 1000, 0, listener, Looper.getMainLooper());
            } catch (SecurityException ignored) {
            }
        }
    }

    /**
     * Ends the updates that setLocationListener started for the listener.
     */
    public void removeLocationListener(LocationListener listener) {
        locationManager.removeUpdates(listener);
    }

    /**
     * The distance in metres between two points, each given longitude first.
     */
    public static double getDistance(double lng1, double lat1, double lng2, double lat2) {
        float[] results = new float[1];
        Location.distanceBetween(lat1, lng1, lat2, lng2, results);
        return results[0];
    }
}
