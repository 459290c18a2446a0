// Stand-in for the Google Maps SDK for Android (play-services-maps), which the Maven registry here does not serve.
// An empty FrameLayout that owns one GoogleMap. getMapAsync posts the callback to the main looper
// (it never calls back inside getMapAsync); after onDestroy a pending callback is dropped.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap();
    /** "created", "resumed", "paused" or "destroyed" after the matching call; null before onCreate. */
    private String state;

    public MapView(Context context) {
        super(context);
    }

    public void onCreate(Bundle savedInstanceState) {
        state = "created";
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!"destroyed".equals(state)) callback.onMapReady(map);
        });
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
