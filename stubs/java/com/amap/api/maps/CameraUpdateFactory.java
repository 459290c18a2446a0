// Stand-in for the AMap 3D map SDK (com.amap.api.maps), which the Maven registry here does not serve.
// Wraps a camera position into a CameraUpdate.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(position);
    }
}
