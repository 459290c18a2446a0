// Stand-in for the Google Maps SDK for Android (play-services-maps), which the Maven registry here does not serve.
// A marker on the map: keeps its position, icon, anchor, rotation and title.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Object> map;
    private LatLng position;
    private final float anchorU, anchorV;
    private final BitmapDescriptor icon;
    private float rotation;
    private String title;

    /** Used by GoogleMap.addMarker: the marker joins the map's overlay list. */
    public Marker(MarkerOptions o, List<Object> map) {
        this.map = map;
        position = o.position;
        anchorU = o.anchorU;
        anchorV = o.anchorV;
        icon = o.icon;
        map.add(this);
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void remove() {
        map.remove(this);
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
