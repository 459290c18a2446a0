/*
 * Runs the Lg, Hy and extended Hy control threads together against one HackFly drone, then
 * compares the median gap between frames of each kind with the expected period, allowing 15 ms
 * either way. It also checks that every 0x01 control frame the drone got carries rocker4 at 128.
 */
package com.sj.baselibrary.thread;

import static com.valdelix.baselibrary.LinkTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import com.sj.baselibrary.DroneTestSupport;
import com.standin.drone.DroneStandIn;
import com.standin.drone.FlightFrames;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J22: each control thread sends its frame at its period, the stick at rest.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlThreadTest {

    private final DroneTestSupport link = new DroneTestSupport();

    @After
    public void tearDown() {
        link.stop();
    }

    @Test
    public void controlFramesGoOutAtTheirPeriods() throws Exception {
        DroneStandIn drone = link.start("HACK_FLY");
        SendLgControlThread lg = new SendLgControlThread();
        SendHyControlThread hy = new SendHyControlThread();
        SendHyExtendControlThread extend = new SendHyExtendControlThread();
        lg.start();
        hy.start();
        extend.start();
        try {
            // Polls until the drone has counted more than 40 UDP frames; the finally stops all
            // three threads even if the wait times out.
            waitUntil("ten frames of each", 5000, () -> drone.flight.udpFrames.size() > 40);
        } finally {
            lg.cancel();
            hy.cancel();
            // This thread is stopped by interrupt rather than cancel.
            extend.interrupt();
        }
        assertEquals(80, link.medianPeriod(0x01, 9), 15);
        assertEquals(80, link.medianPeriod(0x01, 13), 15);
        assertEquals(100, link.medianPeriod(0x0B, 8), 15);
        for (byte[] data : drone.received) {
            // Parses each 0x68 0x01 frame and requires rocker4 in its first entry to be 128.
            if (data[0] == 0x68 && data[1] == 0x01) assertEquals(128, FlightFrames.parse(data, 0, data.length).get(0).get("rocker4"));
        }
    }
}
