// Stand-in for the Google Maps SDK for Android (play-services-maps), which the Maven registry here does not serve.
// Makes icon descriptors that only remember the resource id.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor(resId);
    }
}
