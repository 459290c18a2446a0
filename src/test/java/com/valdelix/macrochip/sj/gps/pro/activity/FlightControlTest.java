/*
 * Checks that the flight screens send the drone the right commands, with the right fields, at the
 * right rates. Timing is judged from the drone's log of received UDP frames. Command content is
 * read through commands(type) and sent(name), and many actions only go out after slideDialog
 * confirms them. Drone fields set before a tap put it into the state that a command needs.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sj.baselibrary.base.BaseControlActivity;
import com.standin.drone.FlightFrames;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.view.SurroundDialog;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The flight commands of the flight screens: J22 to J24 and J30 to J33.
 */
public class FlightControlTest extends FlightTest {

    /** The median gap in ms between the stand-in's receipts of one frame type. */
    private long period(int type, int length) {
        // Each udpFrames entry is {type, length, receive time in ns}. Only frames matching both
        // type and length count. The first match only sets last, so n matches give n - 1 gaps,
        // each turned into ms.
        List<Long> gaps = new ArrayList<>();
        long last = 0;
        for (long[] f : drone.flight.udpFrames) {
            if (f[0] != type || f[1] != length) continue;
            if (last != 0) gaps.add((f[2] - last) / 1_000_000);
            last = f[2];
        }
        // Uses the median rather than the mean, so one delayed frame does not move the result. For
        // the gaps [78, 80, 140], index 3 / 2 = 1 gives 80. If fewer than two frames match, gaps
        // is empty and get(0) throws.
        Collections.sort(gaps);
        return gaps.get(gaps.size() / 2);
    }

    @Test
    public void j22_theControlFramesGoOutAtTheirPeriods() throws Exception {
        open(ControlHyActivity.class);
        // Two seconds give about 25 frames at 80 ms and 20 at 100 ms, enough for a stable median.
        idle(2000);
        // The median must fall within 15 ms of the period: 65 to 95 ms for type 0x01 and 85 to 115
        // ms for type 0x0B.
        assertEquals(80, period(0x01, 13), 15);
        assertEquals(100, period(0x0B, 8), 15);
    }

    @Test
    public void j23_slidesTakeOffAndLand() throws Exception {
        ControlLgActivity screen = open(ControlLgActivity.class);
        click(screen.findViewById(R.id.to_fly_btn));
        slideDialog();
        // BaseControlActivity.isFlying is static, so the screen's own flag must agree with the
        // armed state the drone reports.
        waitFor(() -> drone.flight.armed == 2 && BaseControlActivity.isFlying);
        waitFor(() -> image(screen.findViewById(R.id.to_fly_btn)) == R.drawable.ic_to_land_off);
        click(screen.findViewById(R.id.to_fly_btn));
        slideDialog();
        waitFor(() -> sent("autoLand"));
        // A negative vertical speed shows that the drone acted on the autoLand command, not just
        // that the command was sent.
        waitFor(() -> drone.flight.vSpeed < 0);
    }

    @Test
    public void j24_returnHomeAndCancel() throws Exception {
        ControlLgActivity screen = open(ControlLgActivity.class);
        drone.flight.alt = 15;
        drone.flight.armed = 2;
        drone.flight.phase = 2;
        // The drone moves about 33 m north of where it started before return-home is requested.
        drone.flight.lat += 0.0003;
        click(screen.goHomeBtn);
        slideDialog();
        waitFor(() -> drone.flight.flyMode == 1 && image(screen.goHomeBtn) == R.drawable.ic_go_home_on);
        // Cancelling takes a single tap, with no slide confirmation.
        click(screen.goHomeBtn);
        waitFor(() -> drone.flight.flyMode == 0 && image(screen.goHomeBtn) == R.drawable.ic_go_home_off);
    }

    @Test
    public void j30_theOrbitSendsItsCircleAndTheAroundPulse() throws Exception {
        ControlLgActivity screen = open(ControlLgActivity.class);
        function(screen, R.id.surround_btn);
        // The radius is set on the static field before the dialog is confirmed. The command
        // carries values times ten: a radius of 30 goes out as 300, and the altitude as
        // SurroundDialog.altitude * 10.
        SurroundDialog.radius = 30;
        slideDialog();
        waitFor(() -> !commands(0x03).isEmpty() && sent("circleFly"));
        FlightFrames.Command circle = commands(0x03).get(0);
        assertEquals(300, circle.get("CircleRadius"));
        assertEquals(SurroundDialog.altitude * 10, circle.get("CircleAltitude"));
    }

    @Test
    public void j31_farSkyAndSpiralFlightsFromTheFunctionPanel() throws Exception {
        ControlLgActivity screen = open(ControlLgActivity.class);
        // Each function is opened and then confirmed in turn. The wait afterwards needs all three
        // flight commands.
        for (int id : new int[]{R.id.far_fly_btn, R.id.sky_fly_btn, R.id.spiral_fly_btn}) {
            function(screen, id);
            slideDialog();
        }
        waitFor(() -> sent("faraway") && sent("rushsky") && sent("spiralup"));
        assertTrue(!commands(0x03).isEmpty());
    }

    @Test
    public void j32_followSendsThePhonePosition() throws Exception {
        ControlLgActivity screen = open(ControlLgActivity.class);
        phoneAt(screen, 22.5413, 113.9424);
        function(screen, R.id.follow_btn);
        waitFor(() -> sent("followMe") && !commands(0x02).isEmpty());
        // The latitude goes out times 10^7: 22.5413 becomes 225413000.
        assertEquals(225413000, commands(0x02).get(0).get("lat"));
    }

    @Test
    public void j33_trackingSetsVisionFollowUntilStopped() throws Exception {
        ControlLgActivity screen = open(ControlLgActivity.class);
        function(screen, R.id.track_btn);
        slideDialog();
        waitFor(() -> sent("ctrlPanel"));
        assertEquals(R.drawable.icon_function_track, image(screen.functionBtn));
        function(screen, R.id.track_btn);
        // Counts frames of type 1 just after the second tap, which stops tracking. The idle must
        // add more frames, and the newest must carry ctrlPanel 0.
        int before = commands(1).size();
        idle(500);
        List<FlightFrames.Command> after = commands(1);
        assertEquals(0, after.get(after.size() - 1).get("ctrlPanel"));
        assertTrue(after.size() > before);
    }
}
