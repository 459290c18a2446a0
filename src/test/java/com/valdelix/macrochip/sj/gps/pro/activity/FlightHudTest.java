/*
 * Checks that the drone's telemetry reaches the HUD of each protocol's screen, and how the app
 * handles losing the link and getting it back. Tests change the drone's flight fields or send
 * status frames directly, then poll the screen's text views until the values show. The link test
 * closes the drone, moves the main looper's clock forward, and then starts a new drone that
 * replaces the drone field used by the later helpers.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sj.baselibrary.utils.SettingSPUtils;
import com.standin.drone.DroneStandIn;
import com.standin.drone.FlightController;
import com.standin.drone.FlightFrames;
import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.utils.LogRecordUtils;
import com.valdelix.macrochip.sj.gps.pro.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

/**
 * The HUD of each protocol and the link's loss and return: J20, J21 and J49.
 */
public class FlightHudTest extends FlightTest {

    @Test
    public void j20_lanGuangTelemetryFillsTheHud() throws Exception {
        // The metric unit makes the height and distance texts comparable with the plain numbers
        // below. Text hints are switched on so that planeAlertTv is filled.
        SettingSPUtils.getInstance().setUnit(SettingSPUtils.UNIT_METRIC_SYSTEM_MS);
        SettingSPUtils.getInstance().setShowTextHint(true);
        ControlLgActivity screen = open(ControlLgActivity.class);
        drone.flight.alt = 12.5;
        // 0.0002 degrees of latitude is about 22 m, which is why the distance text must contain
        // "22".
        drone.flight.lat += 0.0002;
        // The status text starts with the mode the drone reports and then says it may take off.
        String canTakeOff = screen.getString(R.string.可以起飞);
        waitFor(() -> screen.heightTv.getText().toString().contains("12.5") && screen.distanceTv.getText().toString().contains("22")
                && canTakeOff.equals(screen.planeAlertTv.getText().toString()));
        // The satellite count, voltage and remote battery come from the drone's defaults, since
        // the test does not set them.
        assertEquals("14", screen.gpsNumberTv.getText().toString());
        assertEquals("100%", screen.planeVoltageTv.getText().toString());
        // The remote's battery, and then as it falls.
        assertEquals("90%", screen.remoteControlTv.getText().toString());
        drone.flight.remote = 50;
        waitFor(() -> "50%".equals(screen.remoteControlTv.getText().toString()));
    }

    @Test
    public void j20_theForcedDescentWarningShowsOnEachLowBattery3() throws Exception {
        ControlLgActivity screen = open(ControlLgActivity.class);
        String descent = screen.getString(R.string.低电保护_强制下降);
        // Runs twice to show that the warning repeats. The toasts are reset so that the second
        // pass cannot pass on the first pass's toast.
        for (int i = 0; i < 2; i++) {
            ShadowToast.reset();
            // Only LowBat is raised. The calibration flags are 1, so no calibration prompt comes
            // with the frame.
            drone.sendFrame(FlightFrames.lgStatus8B(Map.of("LowBat", 3, "InsCalib", 1, "MagXYCalib", 1, "MagZCalib", 1)));
            waitFor(() -> ShadowToast.showedToast(descent));
            // The stand-in's own status frames report LowBat 0 in between.
            idle(500);
        }
    }

    @Test
    public void j21_hackFlyTelemetryFillsTheHud() throws Exception {
        SettingSPUtils.getInstance().setUnit(SettingSPUtils.UNIT_METRIC_SYSTEM_MS);
        ControlHyActivity screen = open(ControlHyActivity.class);
        drone.flight.alt = 12.5;
        drone.flight.lat += 0.0002;
        waitFor(() -> screen.heightTv.getText().toString().contains("12.5") && screen.distanceTv.getText().toString().contains("22"));
        assertEquals("14", screen.gpsNumberTv.getText().toString());
        assertEquals("100%", screen.planeVoltageTv.getText().toString());
        assertEquals("90%", screen.remoteControlTv.getText().toString());
    }

    @Test
    public void j49_aLostLinkIsReportedAndAReturningDroneGetsTheSettingsAgain() throws Exception {
        open(ControlLgActivity.class);
        // Closing the drone drops the link, and the wait confirms that the application has
        // noticed.
        drone.close();
        waitFor(() -> !BaseApplication.isDeviceConnected());
        // Sixteen seconds of main-looper time pass at once, so delayed disconnect handling runs
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertTrue(LogRecordUtils.getLogs().toString().contains("NOTIFY_DEVICE_DISCONNECTED"));

        DroneStandIn back = new DroneStandIn("127.0.0.1", "H264", "TCP");
        back.flight = new FlightController(back, "LAN_GUANG");
        // The started drone replaces the field, so commands() reads what the returning drone
        // receives.
        drone = back.start();
        // The type 0x0A commands are the settings sent to the drone again after reconnecting.
        // Control frames of type 0x01 must be flowing as well.
        waitFor(() -> !commands(0x0A).isEmpty());
        assertFalse(commands(0x01).isEmpty());
    }
}
