// Stand-in for the AMap 3D map SDK (com.amap.api.maps), which the Maven registry here does not serve.
// A polyline on the map: keeps its points and style.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<Object> map;
    private List<LatLng> points;
    private int color;
    private float width;
    private BitmapDescriptor customTexture;

    /** Used by AMap.addPolyline: the polyline joins the map's overlay list. */
    public Polyline(PolylineOptions o, List<Object> map) {
        this.map = map;
        setOptions(o);
        map.add(this);
    }

    /** Replaces points and style with those of the options. */
    public void setOptions(PolylineOptions o) {
        points = new ArrayList<>(o.points);
        color = o.color;
        width = o.width;
        customTexture = o.customTexture;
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
