// Stand-in for the Google Maps SDK for Android (play-services-maps), which the Maven registry here does not serve.
// A circle on the map: keeps its centre, radius and style.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {
    private final List<Object> map;
    private LatLng center;
    private double radius;
    private final int fillColor, strokeColor;
    private final float strokeWidth;

    /** Used by GoogleMap.addCircle: the circle joins the map's overlay list. */
    public Circle(CircleOptions o, List<Object> map) {
        this.map = map;
        center = o.center;
        radius = o.radius;
        fillColor = o.fillColor;
        strokeColor = o.strokeColor;
        strokeWidth = o.strokeWidth;
        map.add(this);
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public LatLng getCenter() {
        return center;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    /** In metres. */
    public double getRadius() {
        return radius;
    }

    public void remove() {
        map.remove(this);
    }
}
