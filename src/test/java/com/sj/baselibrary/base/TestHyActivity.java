package com.sj.baselibrary.base;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sj.baselibrary.model.LngLat;
import com.sj.baselibrary.view.CameraButton;
import com.sj.baselibrary.view.DroneAngleView;
import com.sj.baselibrary.view.PhotoAnimView;
import com.valdelix.baselibrary.widgets.CustomButton;

import java.util.ArrayList;
import java.util.List;

/**
 * The smallest flight screen: BaseHyControlActivity with the views a screen hands it, made in
 * code, the map's send button wired as the screens wire it, and the waypoints it is asked to send
 * kept for the test.
 */
public class TestHyActivity extends BaseHyControlActivity {

    public final List<List<LngLat>> sentPoints = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Faded out on the first frame, as the screens' own background is.
        glFrameView.setBackgroundColor(0xFF000000);
        FrameLayout root = new FrameLayout(this);
        handCountDownTv = new TextView(this);
        photoReceiveTv = new TextView(this);
        streamTv = new TextView(this);
        sdStreamTv = new TextView(this);
        angleView = new DroneAngleView(this, null);
        photoAnimView = new PhotoAnimView(this, null);
        toFlyBtn = new CustomButton(this);
        shutBtn = new CameraButton(this);
        for (View view : new View[]{handCountDownTv, photoReceiveTv, streamTv, sdStreamTv, angleView, photoAnimView, toFlyBtn, shutBtn}) {
            root.addView(view);
        }
        setContentRoot(root);
        myMapView.setOnSendPointClickListener(v -> showSendPointDialog());
    }

    /** The function panel's music button, as the flight screens handle it. */
    public void openEditMode() {
        contentView.setVisibility(View.GONE);
        editModeView.setVisibility(View.VISIBLE);
        mLayout.addView(editModeView);
        myMapView.setVisibility(View.GONE);
        myMapView.onPause();
    }

    @Override
    protected void sendPointData(List<LngLat> points) {
        sentPoints.add(new ArrayList<>(points));
    }
}
