// Stand-in for the Google Maps SDK for Android (play-services-maps), which the Maven registry here does not serve.
// A polyline on the map: keeps its points and style.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<Object> map;
    private List<LatLng> points;
    private final int color;
    private final float width;

    /** Used by GoogleMap.addPolyline: the polyline joins the map's overlay list. */
    public Polyline(PolylineOptions o, List<Object> map) {
        this.map = map;
        points = new ArrayList<>(o.points);
        color = o.color;
        width = o.width;
        map.add(this);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    /** A copy of the points. */
    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void remove() {
        map.remove(this);
    }
}
