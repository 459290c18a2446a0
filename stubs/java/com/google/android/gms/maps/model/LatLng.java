// Stand-in for the Google Maps SDK for Android (play-services-maps), which the Maven registry here does not serve.
// A coordinate pair in degrees. As documented for the real class, the latitude is clamped to
// [-90, 90] and the longitude wrapped into [-180, 180). android-maps-utils (PolyUtil) reads the
// two public fields.
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = Math.max(-90, Math.min(90, latitude));
        this.longitude = -180 <= longitude && longitude < 180 ? longitude : ((longitude - 180) % 360 + 360) % 360 - 180;
    }
}
