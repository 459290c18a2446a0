// Stand-in for the Google Maps SDK for Android (play-services-maps), which the Maven registry here does not serve.
// The callback MapView.getMapAsync delivers the map to.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
