/*
 * Checks the map side of the flight screen: waypoints from map taps, swapping the map and video
 * views, the angle view's compass registration, and no-fly-zone data. The map and compass
 * internals are reached through reflection on private fields. The zone test changes the default
 * Locale, which is JVM-wide, so the locale read when the test instance is built is put back after
 * each test.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.sj.baselibrary.utils.CompassUtils;
import com.valdelix.macrochip.sj.gps.pro.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

/**
 * The map of the flight screen: J29, J38 and J39.
 */
public class FlightMapTest extends FlightTest {

    /**
     * Captured when the instance is built, before any test changes it.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Test
    public void j29_mapTapsBecomeWaypointsAndTheLastAckStartsThePointFlight() throws Exception {
        ControlLgActivity screen = open(ControlLgActivity.class);
        // The GoogleMap handle is set once the map is ready. Until then there is no click listener
        // to fetch.
        waitFor(() -> ReflectionHelpers.getField(screen.myMapView, "gMap") != null);
        function(screen, R.id.fly_line_btn);
        // The click listener is fetched from the map by reflection and called directly, in place
        // of real taps.
        GoogleMap.OnMapClickListener tap = ReflectionHelpers.getField(ReflectionHelpers.getField(screen.myMapView, "gMap"), "clickListener");
        tap.onMapClick(new LatLng(22.5413, 113.9424));
        tap.onMapClick(new LatLng(22.5415, 113.9426));
        click(screen.myMapView.findViewById(R.id.send_point_btn));
        slideDialog();
        // Two taps give two waypoint commands of type 0x04. pointFly must follow them.
        waitFor(() -> commands(0x04).size() == 2 && sent("pointFly"));
        // PointNum counts from zero, so the second point is 1.
        assertEquals(1, commands(0x04).get(1).get("PointNum"));
    }

    @Test
    public void j38_theMapAndVideoSwapAndTheAngleViewComesAndGoes() throws Exception {
        ControlLgActivity screen = open(ControlLgActivity.class);
        click(screen.windowsBtn);
        // The first tap sets the tag to 1 and makes the map full width. The second tap gives full
        // width back to the video.
        assertEquals(1, screen.windowsBtn.getTag());
        assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, screen.myMapView.getLayoutParams().width);
        click(screen.windowsBtn);
        assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, screen.glFrameView.getLayoutParams().width);
        click(screen.showAngleBtn);
        View angle = screen.findViewById(R.id.angle_view);
        assertEquals(View.VISIBLE, angle.getVisibility());
        phoneAt(screen, 22.5413, 113.9424);
        // The angle view keeps its own copy of the phone location, so phoneAt must reach it.
        assertEquals(22.5413, ReflectionHelpers.<Location>getField(angle, "location").getLatitude(), 1e-9);
        assertEquals(View.GONE, screen.showAngleBtn.getVisibility());
        assertEquals(View.GONE, screen.myMapView.getVisibility());
        // A third tap on windowsBtn hides the angle view again and brings back the map and its
        // button.
        click(screen.windowsBtn);
        assertEquals(View.GONE, angle.getVisibility());
        assertEquals(View.VISIBLE, screen.showAngleBtn.getVisibility());
        assertEquals(View.VISIBLE, screen.myMapView.getVisibility());
    }

    @Test
    public void j38_theAngleViewLeavesTheCompassWithItsScreen() throws Exception {
        ControlLgActivity screen = open(ControlLgActivity.class);
        // Lets the screen register its compass listener before the list is read.
        idle(100);
        // The list object is held across the destroy, so the final check only passes if the
        // listener is removed from this same list.
        List<?> listers = ReflectionHelpers.getField(CompassUtils.getInstance(), "listers");
        // Matches listeners through their this$0 field, which must be the screen's angle view.
        Predicate<Object> ofTheView = lister -> ReflectionHelpers.getField(lister, "this$0") == screen.droneAngleViewX;
        assertTrue(listers.stream().anyMatch(ofTheView));
        controller.pause().stop().destroy();
        controller = null;
        assertFalse(listers.stream().anyMatch(ofTheView));
    }

    @Test
    public void j39_zoneDataIsDownloadedDrawnAndWarnsInsideAZone() throws Exception {
        // With the Chinese locale, opening the screen asks to update the no-fly data.
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        ControlLgActivity screen = open(ControlLgActivity.class);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.建议更新禁飞数据), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(50);
        // Accepting the prompt starts the download activity. Its intent is built by hand, because
        // Robolectric does not launch it.
        Intent download = shadowOf(screen).getNextStartedActivity();
        Robolectric.buildActivity(DownloadNoFlyZoneDataActivity.class, download).setup();
        File area = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "area.txt");
        waitFor(area::isFile);

        // Restarting the screen makes it read area.txt again, now that the file exists.
        controller.pause().stop().restart().start().resume();
        waitFor(() -> !((List<?>) ReflectionHelpers.getField(screen.myMapView, "aNoflyzonePolygons")).isEmpty());
        String warning = screen.getString(R.string.text_no_fly_zone_warning);
        // The warning is a PopupWindow whose content is a plain TextView. Both the type check and
        // the text check are needed, because other popups may be the latest one.
        waitFor(() -> {
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return popup != null && popup.isShowing() && popup.getContentView() instanceof TextView
                    && warning.equals(((TextView) popup.getContentView()).getText().toString());
        });
    }
}
