package com.sj.baselibrary.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.maps.model.Polyline;
import com.google.gson.Gson;
import com.sj.baselibrary.R;
import com.sj.baselibrary.model.LngLat;
import com.sj.baselibrary.model.ZoneSetting;
import com.sj.baselibrary.remote.model.AAMapDataBean;
import com.sj.baselibrary.utils.SettingSPUtils;
import com.sj.baselibrary.view.Custom2MapView;

import org.junit.Test;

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
        assertEquals("98", text(params, R.id.distance_tv));
        assertEquals("98", text(params, R.id.altitude_tv));
        assertEquals("65", text(params, R.id.return_altitude_tv));

        SeekBar altitude = params.findViewById(R.id.altitude_sb);
        ((SeekBar) params.findViewById(R.id.return_altitude_sb)).setProgress(5);
        altitude.setProgress(0);
        SeekBar.OnSeekBarChangeListener listener = field(altitude, "mOnSeekBarChangeListener");
        listener.onStopTrackingTouch(altitude);
        assertEquals("65", text(params, R.id.return_altitude_tv));
    }

    /** J40: a flight the recorder stored is listed on the record tab, and a tap draws its route. */
    @Test
    public void recordTabListsStoredFlightsAndDrawsTheRoute() throws Exception {
        activity.nowPlaneLon = 113.9;
        activity.nowPlaneLat = 22.5;
        activity.flightRecordUtils.start();
        Thread.sleep(300);
        activity.flightRecordUtils.stop();
        View record = openSettings(R.id.record_btn);
        ListView flights = record.findViewById(R.id.flight_lv);
        // The newest flight comes first.
        flights.performItemClick(null, 0, 0);
        Custom2MapView map = record.findViewById(R.id.flight_map);
        List<Object> overlays = field(field(map, "gMap"), "overlays");
        assertFalse(overlays.stream().noneMatch(o -> o instanceof Polyline));
    }

    /** J39: the zone tab saves the kind of zone and the map redraws its zones with it. */
    @Test
    public void zoneTabHidesAKindOfZoneOnTheMap() throws Exception {
        waitFor(this::isMapReady);
        SettingSPUtils.getInstance().saveZoneSettingBean(new ZoneSetting());
        AAMapDataBean data = new Gson().fromJson("{\"features\":[{\"id\":\"1\",\"properties\":{\"category\":\"groundHazard\","
                + "\"detailedCategory\":\"military\"},\"geometry\":{\"type\":\"Polygon\"}}]}", AAMapDataBean.class);
        data.getFeatures().get(0).getGeometry().setMMultiple(List.of(List.of(
                new LngLat(113.9, 22.5), new LngLat(113.91, 22.5), new LngLat(113.91, 22.51))));
        activity.myMapView.setNoFlyZoneData(data);
        List<?> polygons = field(activity.myMapView, "gNoflyzonePolygons");
        assertEquals(1, polygons.size());

        View zone = openSettings(R.id.zone_btn);
        zone.findViewWithTag("showMilitary").performClick();
        assertFalse(SettingSPUtils.getInstance().getZoneSetting().isShowMilitary());
        assertEquals(0, polygons.size());
    }
}
