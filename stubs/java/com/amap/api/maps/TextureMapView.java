// Stand-in for the AMap 3D map SDK (com.amap.api.maps), which the Maven registry here does not serve.
// An empty FrameLayout that owns one AMap; the lifecycle calls only record the state.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class TextureMapView extends FrameLayout {
    private final AMap map = new AMap();
    /** "created", "resumed", "paused" or "destroyed" after the matching call; null before onCreate. */
    private String state;

    public TextureMapView(Context context) {
        super(context);
    }

    public void onCreate(Bundle savedInstanceState) {
        state = "created";
    }

    public AMap getMap() {
        return map;
    }

    public void onResume() {
        state = "resumed";
    }

    public void onPause() {
        state = "paused";
    }

    public void onDestroy() {
        state = "destroyed";
    }
}
