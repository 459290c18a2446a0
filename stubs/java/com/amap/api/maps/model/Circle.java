// Stand-in for the AMap 3D map SDK (com.amap.api.maps), which the Maven registry here does not serve.
// A circle on the map; contains() tests the great-circle (haversine) distance to the centre.
package com.amap.api.maps.model;

import java.util.List;

public final class Circle {
    private final List<Object> map;
    private LatLng center;
    private double radius;
    private final int fillColor, strokeColor;
    private final float strokeWidth;

    /** Used by AMap.addCircle: the circle joins the map's overlay list. */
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

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public void remove() {
        map.remove(this);
    }

    /** True when the point lies within radius metres of the centre (mean Earth radius 6371 km); the rim counts as inside. */
    public boolean contains(LatLng p) {
        double f1 = Math.toRadians(center.latitude), f2 = Math.toRadians(p.latitude);
        double df = f2 - f1, dl = Math.toRadians(p.longitude - center.longitude);
        double h = Math.pow(Math.sin(df / 2), 2) + Math.cos(f1) * Math.cos(f2) * Math.pow(Math.sin(dl / 2), 2);
        return 2 * 6371000.0 * Math.asin(Math.min(1, Math.sqrt(h))) <= radius;
    }
}
