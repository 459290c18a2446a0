// Stand-in for the AMap 3D map SDK (com.amap.api.maps), which the Maven registry here does not serve.
// A polygon on the map; contains() is an even-odd ray test in the latitude/longitude plane.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {
    private final List<Object> map;
    private final List<LatLng> points;
    private final int strokeColor, fillColor;
    private final float strokeWidth;

    /** Used by AMap.addPolygon: the polygon joins the map's overlay list. */
    public Polygon(PolygonOptions o, List<Object> map) {
        this.map = map;
        points = new ArrayList<>(o.points);
        strokeColor = o.strokeColor;
        fillColor = o.fillColor;
        strokeWidth = o.strokeWidth;
        map.add(this);
    }

    public void remove() {
        map.remove(this);
    }

    /** The ring closes itself (last vertex back to the first); fewer than 3 vertices contain nothing. */
    public boolean contains(LatLng p) {
        boolean in = false;
        for (int i = 0, j = points.size() - 1; i < points.size(); j = i++) {
            LatLng a = points.get(i), b = points.get(j);
            if ((a.latitude > p.latitude) != (b.latitude > p.latitude)
                    && p.longitude < (b.longitude - a.longitude) * (p.latitude - a.latitude) / (b.latitude - a.latitude) + a.longitude) {
                in = !in;
            }
        }
        return in;
    }
}
