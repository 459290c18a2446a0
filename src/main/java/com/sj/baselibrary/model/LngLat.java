/*
 * An immutable value: all three fields are final and set only by the constructors. It implements
 * Serializable, so a point can be passed on whole.
 */
package com.sj.baselibrary.model;

import java.io.Serializable;

/**
 * A WGS-84 position in degrees, longitude first; saveTime (ms) when it was stored, 0 when not.
 */
public class LngLat implements Serializable {
    private final double longitude;
    private final double latitude;
    private final long saveTime;

    /**
     * For positions that were never stored, saveTime becomes 0.
     */
    public LngLat(double longitude, double latitude) {
        this(longitude, latitude, 0);
    }

    public LngLat(double longitude, double latitude, long saveTime) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.saveTime = saveTime;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public long getSaveTime() {
        return saveTime;
    }

    @Override
    public String toString() {
        // saveTime is left out, so points with the same coordinates print alike whatever their
        // save time.
        return "LngLat{" + longitude + ", " + latitude + '}';
    }
}
