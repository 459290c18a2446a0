/*
 * Exercises the settings dialog's params, record and zone tabs, plus the flight recorder and the
 * stored positions, against the open test screen. The record tests start and stop the recorder on
 * the activity so that a flight is stored, then read it back through the dialog or FlightDao.
 * Private state of the maps and widgets is reached through the base class's field helper, which
 * walks up the superclasses.
 */
package com.sj.baselibrary.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.maps.model.Polyline;
import com.google.gson.Gson;
import com.sj.baselibrary.R;
import com.sj.baselibrary.dao.FlightDao;
import com.sj.baselibrary.model.FlyInfoBean;
import com.sj.baselibrary.model.LngLat;
import com.sj.baselibrary.model.ZoneSetting;
import com.sj.baselibrary.remote.model.AAMapDataBean;
import com.sj.baselibrary.utils.SettingSPUtils;
import com.sj.baselibrary.utils.SharedPreferencesUtils;
import com.sj.baselibrary.view.Custom2MapView;
import com.sj.baselibrary.view.SettingDialogFragment;
import com.standin.drone.GeocoderStandIn;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

public class SettingsTabsTest extends FlightScreenTest {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** J40: in feet, beginner mode and the return-altitude clamp show feet under the feet labels. */
    @Test
    public void flightLimitsShowFeetInFeetMode() throws Exception {
        SettingSPUtils.getInstance().setUnit(SettingSPUtils.UNIT_BRITISH_SYSTEM);
        SettingSPUtils.getInstance().setNovice(false);
        View params = openSettings(R.id.params_btn);
        ((Switch) params.findViewById(R.id.novice_switch)).setChecked(true);
        // With novice on, distance, altitude and return altitude must show these feet values.
        assertEquals("98", text(params, R.id.distance_tv));
        assertEquals("98", text(params, R.id.altitude_tv));
        assertEquals("65", text(params, R.id.return_altitude_tv));

        // The return altitude is pushed to 5 before the altitude is dropped to 0, so the second
        // change has to clamp the first.
        SeekBar altitude = params.findViewById(R.id.altitude_sb);
        ((SeekBar) params.findViewById(R.id.return_altitude_sb)).setProgress(5);
        altitude.setProgress(0);
        // SeekBar.setProgress does not call onStopTrackingTouch, so the listener is read from the
        // SeekBar's private field and called directly, as a finished drag would.
        SeekBar.OnSeekBarChangeListener listener = field(altitude, "mOnSeekBarChangeListener");
        listener.onStopTrackingTouch(altitude);
        // The return altitude label must stay at 65 after the altitude bar goes to 0.
        assertEquals("65", text(params, R.id.return_altitude_tv));
    }

    /**
     * J40: a flight the recorder stored is listed on the record tab, and a tap draws its route. A
     * phone fix and a tap before the tab's map is ready wait for it; closed maps take no more fixes.
     */
    @Test
    public void recordTabListsStoredFlightsAndDrawsTheRoute() throws Exception {
        // The recorder samples the plane's position from these fields, so they are set before
        // start.
        activity.nowPlaneLon = 113.9;
        activity.nowPlaneLat = 22.5;
        activity.flightRecordUtils.start();
        Thread.sleep(300);
        activity.flightRecordUtils.stop();
        // Shown directly rather than through openSettings so that the record tab's child fragment
        // transactions can be run at once, which puts its list and map in the view tree.
        SettingDialogFragment settings = new SettingDialogFragment();
        settings.show(activity.getSupportFragmentManager(), null);
        idle(50);
        settings.getView().findViewById(R.id.record_btn).performClick();
        settings.getChildFragmentManager().executePendingTransactions();
        View record = settings.getView();
        ListView flights = record.findViewById(R.id.flight_lv);
        Custom2MapView map = record.findViewById(R.id.flight_map);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.5);
        here.setLongitude(113.9);
        // The fix and the first item tap both come before the tab's map is ready. The wait on
        // gMyMarker shows that the queued fix was applied once it was.
        map.onLocationChanged(here);
        flights.performItemClick(null, 0, 0);
        waitFor(() -> ReflectionHelpers.getField(map, "gMyMarker") != null);
        // The newest flight comes first.
        flights.performItemClick(null, 0, 0);
        // Reads the map's private gMap, then that object's overlays list, to find the route
        // polyline.
        List<Object> overlays = field(field(map, "gMap"), "overlays");
        assertFalse(overlays.stream().noneMatch(o -> o instanceof Polyline));

        // Null after destroying, so closeScreen does not tear the activity down a second time.
        controller.pause().stop().destroy();
        controller = null;
        // After destroy, neither the record map nor the screen's map may still be registered for
        // location updates.
        List<?> listeners = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners();
        assertFalse(listeners.contains(map) || listeners.contains(activity.myMapView));
    }

    /** J41: stopping a flight while its sample waits for the geocoder keeps the sample and the country. */
    @Test
    public void aFlightStoppedDuringASampleKeepsIt() throws Exception {
        activity.nowPlaneLon = 113.9;
        activity.nowPlaneLat = 22.5;
        // Each geocoder lookup then takes a second, so stop lands while a sample is still waiting
        // on it; the finally puts the delay back for the other tests.
        GeocoderStandIn.delayMillis = 1000;
        try {
            activity.flightRecordUtils.start();
            Thread.sleep(300);
            activity.flightRecordUtils.stop();
        } finally {
            GeocoderStandIn.delayMillis = 0;
        }
        FlightDao flights = new FlightDao(activity);
        FlyInfoBean flight = flights.queryAll().get(0);
        // The flight must have its country from the delayed lookup, and at least one stored
        // sample.
        assertEquals("China", flight.getAddress());
        assertFalse(flights.queryDetail(flight.getDetail_id()).isEmpty());
    }

    /** J41: the drone's last position the screen saves is in the list of stored positions too. */
    @Test
    public void theSavedDronePositionIsListed() {
        SharedPreferencesUtils.getInstance().savePlaneLastLocation(113.9, 22.5, 90);
        // The coordinates are compared exactly, so the list must hold the same values that were
        // saved.
        assertTrue(SharedPreferencesUtils.getInstance().getAllLocation().stream()
                .anyMatch(p -> p.getLongitude() == 113.9 && p.getLatitude() == 22.5));
    }

    /** J39: the zone tab saves the kind of zone and the map redraws its zones with it. */
    @Test
    public void zoneTabHidesAKindOfZoneOnTheMap() throws Exception {
        // The map must be ready before zone data is set, as the redraw draws onto it.
        waitFor(this::isMapReady);
        // A fresh ZoneSetting resets the saved zone choices so that military zones start out
        // shown.
        SettingSPUtils.getInstance().saveZoneSettingBean(new ZoneSetting());
        // One ground-hazard feature in the military category; its outline, three corners, is set
        // on the geometry after parsing.
        AAMapDataBean data = new Gson().fromJson("{\"features\":[{\"id\":\"1\",\"properties\":{\"category\":\"groundHazard\","
                + "\"detailedCategory\":\"military\"},\"geometry\":{\"type\":\"Polygon\"}}]}", AAMapDataBean.class);
        data.getFeatures().get(0).getGeometry().setMMultiple(List.of(List.of(
                new LngLat(113.9, 22.5), new LngLat(113.91, 22.5), new LngLat(113.91, 22.51))));
        activity.myMapView.setNoFlyZoneData(data);
        // The same list object is checked again after the tap, so the redraw is expected to empty
        // it in place.
        List<?> polygons = field(activity.myMapView, "gNoflyzonePolygons");
        assertEquals(1, polygons.size());

        View zone = openSettings(R.id.zone_btn);
        zone.findViewWithTag("showMilitary").performClick();
        assertFalse(SettingSPUtils.getInstance().getZoneSetting().isShowMilitary());
        assertEquals(0, polygons.size());
    }
}
