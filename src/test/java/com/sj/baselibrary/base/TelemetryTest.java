/*
 * Starts a flight controller on the local link through DroneTestSupport and waits for the app to
 * decode its frames into the protocol, identity fields and per-code telemetry. The codes are the
 * keys link.latest returns frames for, and the LGDataUtils converters turn each frame into a bean
 * for the asserts. The take-off parts then start a control thread and wait for the armed state and
 * the altitude to change. One test needs no link: it feeds an SJ version frame straight to the
 * application under a non-default locale.
 */
package com.sj.baselibrary.base;

import static com.valdelix.baselibrary.LinkTestSupport.waitUntil;
import static com.valdelix.macrochip.sdk.LGDataUtils.convertGetPlaneGpsInfo;
import static com.valdelix.macrochip.sdk.LGDataUtils.convertGetPlaneHyInfo;
import static com.valdelix.macrochip.sdk.LGDataUtils.convertGetPlaneInfo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.sj.baselibrary.DroneTestSupport;
import com.sj.baselibrary.model.ProtocolEnum;
import com.sj.baselibrary.thread.BaseControlThread;
import com.sj.baselibrary.thread.SendHyControlThread;
import com.sj.baselibrary.thread.SendLgControlThread;
import com.sj.baselibrary.utils.SettingSPUtils;
import com.standin.drone.FlightController;
import com.valdelix.macrochip.mode.LGPlaneBean;
import com.valdelix.macrochip.mode.LGPlaneGpsBean;
import com.valdelix.macrochip.sdk.LGDataUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Locale;

/**
 * J20 / J21: the flight controller's telemetry reaches the app's AnalysisListener under the codes
 * the flight screens read, and a take-off from the control thread shows in it.
 */
@RunWith(RobolectricTestRunner.class)
public class TelemetryTest {

    private final DroneTestSupport link = new DroneTestSupport();
    private BaseControlThread control;

    /**
     * The control thread is cancelled before the link stops, so it is not left sending to a closed
     * drone.
     */
    @After
    public void tearDown() {
        if (control != null) control.cancel();
        link.stop();
    }

    @Test
    public void lanGuangTelemetryShowsTheFlight() throws Exception {
        link.start("LAN_GUANG");
        // The drone's version is waited on as well, so the identity asserts below do not race the
        // settings reply.
        waitUntil("status, position, 9C, 9D and the settings reply", 10000, () -> link.codes.containsAll(
                Arrays.asList(3001, 3002, 3003, 3008, 3005)) && SJBaseApplication.lgDroneVersion != null);
        assertEquals(ProtocolEnum.LAN_GUANG, SJBaseApplication.protocol);
        assertEquals(FlightController.CUSTOMER_CODE, SJBaseApplication.lgDroneType);
        assertEquals(FlightController.LG_VERSION, SJBaseApplication.lgDroneVersion);
        LGPlaneBean status = convertGetPlaneInfo(link.latest(3001));
        assertEquals(0, status.Armed);
        assertEquals(100, status.BatVal);
        assertEquals(14, status.GpsNum);
        LGPlaneGpsBean gps = convertGetPlaneGpsInfo(link.latest(3002));
        assertEquals(FlightController.HOME_LAT, gps.AirplaneLat / 1e7, 1e-6);
        assertEquals(1000, gps.Altitude); // tenths of a metre + 1000 for this customer code
        assertEquals(90, LGDataUtils.convertLGGetInfo9D(link.latest(3008)).BatVolt);
        assertEquals(SettingSPUtils.getInstance().getFlyAltitude(), LGDataUtils.convertNewGetSetInfo(link.latest(3005)).Maxhigh);

        control = new SendLgControlThread();
        control.start();
        control.setToFlyValue(1);
        // With the 1000 offset, a reading above 1010 means more than one metre up.
        waitUntil("the take-off", 10000, () -> convertGetPlaneInfo(link.latest(3001)).Armed == 2
                && convertGetPlaneGpsInfo(link.latest(3002)).Altitude > 1010);
        // The take-off value is cleared first, and the return request must then switch the flight
        // mode to 1.
        control.setToFlyValue(0);
        control.setGoHome(1);
        waitUntil("the return", 5000, () -> convertGetPlaneInfo(link.latest(3001)).FlyMode == 1);
    }

    /** An SJ drone's version keeps ASCII digits under a locale with others, so an old one enables no lock. */
    @Test
    public void sjDroneVersionInAnyLocale() {
        // Kept so the finally can restore it; the frame is parsed inside onUdpReceiveData while
        // ar-EG is still the default.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.forLanguageTag("ar-EG"));
        try {
            // 5A 55, length, 0x09, model [10], version 20 21 12 31 00 00, checksum
            byte[] frame = new byte[21];
            System.arraycopy(new byte[]{0x5A, 0x55, 16, 0x09}, 0, frame, 0, 4);
            System.arraycopy(new byte[]{20, 21, 12, 31, 0, 0}, 0, frame, 14, 6);
            // XOR of bytes 2 through 19, written into byte 20, which starts at 0.
            for (int i = 2; i < 20; i++) frame[20] ^= frame[i];
            SJBaseApplication.getInstance().onUdpReceiveData(frame);
        } finally {
            Locale.setDefault(locale);
        }
        // Each version byte becomes two ASCII digits: 20, 21, 12, 31, 0, 0 gives 202112310000.
        assertEquals("202112310000", SJBaseApplication.sjDroneVersion);
        assertFalse(SJBaseApplication.supportLockFunction);
    }

    @Test
    public void hackFlyIdentityAndTelemetry() throws Exception {
        link.start("HACK_FLY");
        // Both codes have to arrive before the identity fields are read.
        waitUntil("9B and 9C from hackFly", 10000, () -> link.codes.contains(3006) && link.codes.contains(3003));
        assertEquals(ProtocolEnum.HACK_FLY, SJBaseApplication.protocol);
        assertEquals(FlightController.HY_NAME, SJBaseApplication.hyDroneInfo);
        assertEquals("160.021.0101", SJBaseApplication.hyDroneVersion);
        assertEquals("484631313032002a10203040", SJBaseApplication.hyDroneID);
        assertEquals(FlightController.HY_RC_VERSION, SJBaseApplication.hyRcVersion);
        assertEquals(12600, convertGetPlaneHyInfo(link.latest(3001)).BatVal);
        assertEquals(100, LGDataUtils.convertSjHyInfo9C(link.latest(3003)).BatPer);
        // The home longitude is fixed-point in units of 1e-7 degree, so it is compared with
        // HOME_LON scaled and rounded.
        assertEquals(Math.round(FlightController.HOME_LON * 1e7), LGDataUtils.convertSjHyInfo9B(link.latest(3006)).HomeLon);

        control = new SendHyControlThread();
        control.start();
        control.setToFlyValue(1);
        waitUntil("the take-off", 10000, () -> convertGetPlaneHyInfo(link.latest(3001)).Armed == 2
                && convertGetPlaneGpsInfo(link.latest(3002)).Altitude > 100);
    }
}
