// Stand-in for the AMap 3D map SDK (com.amap.api.maps), which the Maven registry here does not serve.
// Carries the camera position that AMap.moveCamera applies.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public final class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
