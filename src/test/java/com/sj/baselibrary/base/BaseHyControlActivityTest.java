/*
 * Exercises the HackFly control screen, with the activity, waiting, sliding, command capture, map
 * readiness and reflective field access taken from FlightScreenTest. The first test feeds encoded
 * status, GPS and info frames straight into activity.data and checks how their raw integers are
 * scaled into the activity's fields. The others run against the flight controller: the take-off
 * slide has to send autoTakeoff as 1 and later 0 while telemetry shows a climb, two map taps have
 * to reach sentPoints as one waypoint batch, and setDefaultStatus has to clear the take-off marker
 * on the Google map.
 */
package com.sj.baselibrary.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.sj.baselibrary.R;
import com.sj.baselibrary.model.LngLat;
import com.sj.baselibrary.thread.SendHyControlThread;
import com.standin.drone.FlightController;
import com.standin.drone.FlightFrames;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseHyControlActivityTest extends FlightScreenTest {

    /**
     * Drops the three leading bytes and the final byte of a built frame, keeping only the body
     * that activity.data takes. A 10-byte frame yields bytes 3 to 8.
     */
    private static byte[] payload(byte[] frame) {
        return Arrays.copyOfRange(frame, 3, frame.length - 1);
    }

    /**
     * The raw values come back scaled. Yaw -9000 becomes -90°, which is stored as 270. Longitude
     * 1139876543 becomes 113.9876543. Altitude 1234 and distance 5678 become 12.34 and 56.78.
     * Speed 350 and velocity -120 become 3.5 and -1.2. Roll and pitch pass through unchanged.
     */
    @Test
    public void hackFlyTelemetryFillsTheBeansAndTheBaseFields() {
        Map<String, Integer> status = new HashMap<>();
        status.put("AttitudeRoll", -250);
        status.put("AttitudePitch", 120);
        status.put("AttitudeYaw", -9000);
        status.put("Armed", 2);
        Map<String, Integer> gps = new HashMap<>();
        gps.put("AirplaneLon", 1139876543);
        gps.put("AirplaneLat", 225432100);
        gps.put("Altitude", 1234);
        gps.put("Distance", 5678);
        gps.put("Speed", 350);
        gps.put("Velocity", -120);
        activity.data(3001, payload(FlightFrames.hyStatus8B(status)));
        activity.data(3002, payload(FlightFrames.gps8C(gps)));
        activity.data(3003, payload(FlightFrames.hyInfo9C(Map.of("SportMode", 1))));
        assertEquals(2, activity.lgPlaneHyBean.Armed);
        assertEquals(-250, activity.planeXAngle);
        assertEquals(120, activity.planeYAngle);
        assertEquals(270f, activity.nowPlaneAngle, 0.01f);
        assertEquals(113.9876543, activity.nowPlaneLon, 1e-7);
        assertEquals(22.54321, activity.nowPlaneLat, 1e-7);
        assertEquals(12.34f, activity.height, 1e-4f);
        assertEquals(56.78f, activity.distance, 1e-4f);
        assertEquals(3.5f, activity.horizontalSpeed, 1e-4f);
        assertEquals(-1.2f, activity.verticalSpeed, 1e-4f);
        assertEquals(1, activity.sjHyInfo9CBean.SportMode);
    }

    /** J23: the take-off slide holds autoTakeoff for about a second; the drone climbs, and its telemetry shows it. */
    @Test
    public void slideToTakeOffPulsesTheFlyValue() {
        // Under HackFly the screen runs SendHyControlThread.
        assertTrue(activity.sendControlThread instanceof SendHyControlThread);
        // Sliding before the drone reports its home position and 14 satellites would test nothing.
        waitFor(() -> Math.abs(activity.nowPlaneLat - FlightController.HOME_LAT) < 1e-6 && activity.lgPlaneHyBean.GpsNum == 14);
        activity.showFlyOrLandDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        idle(50);
        slide(dialog.findViewById(R.id.slide_view));
        // The last 0x01 command captured must carry autoTakeoff = 1 once the slide is done.
        waitFor(() -> last(commands(0x01)).get("autoTakeoff") == 1);
        // A completed slide also dismisses the dialog.
        assertFalse(dialog.isShowing());
        waitFor(() -> activity.lgPlaneHyBean.Armed == 2 && activity.height > 0);
        // While the drone climbs, the vertical speed reads 2.
        assertEquals(2f, activity.verticalSpeed, 0.01f);
        // autoTakeoff falls back to 0 afterwards, so the value is a pulse and not a held flag.
        waitFor(() -> last(commands(0x01)).get("autoTakeoff") == 0);
    }

    /** J29: taps on the map in fly-line mode make waypoints; the send slide hands them to sendPointData under HackFly. */
    @Test
    public void mapTapsBecomeWaypointsSentThroughSendPointData() throws Exception {
        waitFor(() -> isMapReady());
        activity.myMapView.setFullScreen(true);
        // Taps add waypoints only in full screen with fly-line mode on.
        activity.myMapView.setFlyLineMode(true);
        // The click listener is read by reflection, from the map view's gMap field and then that
        // object's clickListener, so that taps can be sent without a real map.
        GoogleMap.OnMapClickListener tap = field(field(activity.myMapView, "gMap"), "clickListener");
        tap.onMapClick(new LatLng(22.5, 113.9));
        tap.onMapClick(new LatLng(22.501, 113.901));
        assertEquals(2, activity.myMapView.getLngLatList().size());
        activity.myMapView.findViewById(R.id.send_point_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        idle(50);
        slide(dialog.findViewById(R.id.slide_view));
        // Both taps go out as one batch.
        assertEquals(1, activity.sentPoints.size());
        // Index 1 is the second tap. Its longitude and latitude must match the LatLng that was
        // tapped.
        LngLat second = activity.sentPoints.get(0).get(1);
        assertEquals(113.901, second.getLongitude(), 1e-9);
        assertEquals(22.501, second.getLatitude(), 1e-9);
    }

    /** J38: the take-off marker counts as shown on the Google map too, so landing clears it. */
    @Test
    public void takeOffMarkerIsClearedOnLandingOnGoogleMaps() {
        waitFor(() -> isMapReady());
        activity.myMapView.showPlaneToFlyMarker(new LngLat(113.9, 22.5));
        // The marker counts as shown on the Google map as well.
        assertTrue(activity.myMapView.toFlyMarkerShowed());
        activity.setDefaultStatus();
        // setDefaultStatus, the landing reset, clears the marker.
        assertFalse(activity.myMapView.toFlyMarkerShowed());
    }

    /**
     * Returns the most recent command in the list. An empty list throws.
     */
    private static FlightFrames.Command last(List<FlightFrames.Command> commands) {
        return commands.get(commands.size() - 1);
    }
}
