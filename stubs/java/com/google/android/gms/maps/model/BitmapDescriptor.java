// Stand-in for the Google Maps SDK for Android (play-services-maps), which the Maven registry here does not serve.
// Names the drawable resource of an icon; nothing is decoded.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }
}
