// Stand-in for the Google Maps SDK for Android (play-services-maps), which the Maven registry here does not serve.
// Carries the camera position that GoogleMap.moveCamera applies.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
