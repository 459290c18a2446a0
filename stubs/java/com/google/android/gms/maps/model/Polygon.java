// Stand-in for the Google Maps SDK for Android (play-services-maps), which the Maven registry here does not serve.
// A polygon on the map: keeps its vertices and style. The app tests containment itself with
// android-maps-utils' PolyUtil on getPoints().
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {
    private final List<Object> map;
    private final List<LatLng> points;
    private final int strokeColor, fillColor;
    private final float strokeWidth;

    /** Used by GoogleMap.addPolygon: the polygon joins the map's overlay list. */
    public Polygon(PolygonOptions o, List<Object> map) {
        this.map = map;
        points = new ArrayList<>(o.points);
        strokeColor = o.strokeColor;
        fillColor = o.fillColor;
        strokeWidth = o.strokeWidth;
        map.add(this);
    }

    /** A copy of the vertices. */
    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void remove() {
        map.remove(this);
    }
}
