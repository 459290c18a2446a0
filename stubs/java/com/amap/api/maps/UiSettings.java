// Stand-in for the AMap 3D map SDK (com.amap.api.maps), which the Maven registry here does not serve.
// Keeps the UI switches the app sets; nothing is drawn.
package com.amap.api.maps;

public final class UiSettings {
    private boolean tiltGestures = true, rotateGestures = true, zoomControls = true, scaleControls, compass;
    private int logoPosition;

    UiSettings() {
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        tiltGestures = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGestures = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setScaleControlsEnabled(boolean enabled) {
        scaleControls = enabled;
    }

    public void setLogoPosition(int position) {
        logoPosition = position;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }
}
