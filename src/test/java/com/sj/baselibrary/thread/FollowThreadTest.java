/*
 * Checks that SendHyFollowThread passes the phone's GPS fix to the drone only after
 * setFollow(true). A location is injected through Robolectric's LocationManager shadow, and the
 * thread must pick it up. While following is off, the drone's phoneLat must stay 0. Once following
 * is on, frames whose first byte is 0x02 must arrive at a steady period, carrying the exact
 * coordinates.
 */
package com.sj.baselibrary.thread;

import static com.valdelix.baselibrary.LinkTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.sj.baselibrary.DroneTestSupport;
import com.standin.drone.DroneStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J32: the phone's GPS position goes to the drone while following, and only then.
 */
@RunWith(RobolectricTestRunner.class)
public class FollowThreadTest {

    /**
     * Each test instance gets its own link, and tearDown stops it even when an assertion has
     * failed.
     */
    private final DroneTestSupport link = new DroneTestSupport();

    @After
    public void tearDown() {
        link.stop();
    }

    @Test
    public void thePhonePositionGoesToTheDroneWhileFollowing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted before any location request is made.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        DroneStandIn drone = link.start("LAN_GUANG");
        SendHyFollowThread follow = new SendHyFollowThread(app);
        follow.startLocation();
        Location phone = new Location(LocationManager.GPS_PROVIDER);
        phone.setLongitude(113.9501234);
        phone.setLatitude(22.5498765);
        phone.setAccuracy(4);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(phone);
        // The fix is delivered on the main looper, which waitUntil runs in 20 ms steps. Once the
        // fix is in, getAccuracy must report the 4 set above.
        waitUntil("the fix", 2000, () -> follow.getMyLocation() != null);
        assertEquals(4f, follow.getAccuracy(), 0);
        // Half a second passes with following still off, and phoneLat must still be 0, so nothing
        // was sent before setFollow(true).
        Thread.sleep(500);
        assertEquals(0, drone.flight.phoneLat, 0);

        follow.setFollow(true);
        waitUntil("the phone's position at the drone", 3000, () -> drone.flight.phoneLat != 0);
        // At least five 0x02 frames are needed so that medianPeriod has several intervals to
        // measure.
        waitUntil("more follow frames", 3000, () -> drone.flight.udpFrames.stream().filter(f -> f[0] == 0x02).count() >= 5);
        follow.cancel();
        // The median period of the 0x02 frames must be 200, within a tolerance of 30.
        assertEquals(200, link.medianPeriod(0x02, 8), 30);
        // A tolerance of 1e-7 degrees means the coordinates must survive the trip to seven decimal
        // places.
        assertEquals(113.9501234, drone.flight.phoneLon, 1e-7);
        assertEquals(22.5498765, drone.flight.phoneLat, 1e-7);
    }
}
