/*
 * Sends each SJBaseApplication and TFCardUtils device command to a LAN_GUANG flight controller run
 * through DroneTestSupport, then waits for the reply to show up in the app. Depending on the
 * command, that reply arrives as an EventBus event recorded in events, as a listener code captured
 * in link.codes, or as a static field of SJBaseApplication. The commands go in batches, and each
 * batch waits on its own condition. Teardown unregisters from EventBus and stops the link, which
 * restores the static protocol and drone version.
 */
package com.sj.baselibrary.base;

import static com.valdelix.baselibrary.LinkTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sj.baselibrary.DroneTestSupport;
import com.sj.baselibrary.R;
import com.sj.baselibrary.model.EventMessage;
import com.sj.baselibrary.model.ProtocolEnum;
import com.sj.baselibrary.utils.SettingSPUtils;
import com.sj.baselibrary.utils.TFCardUtils;
import com.standin.drone.FlightController;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * J53: each device command of SJBaseApplication (and the TF card's) reaches the drone, and its
 * reply changes the app's state, listener codes or events.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceCommandTest {

    /**
     * It records every code and payload that reaches the AnalysisListener, and restores static
     * state in stop().
     */
    private final DroneTestSupport link = new DroneTestSupport();
    /**
     * Maps each event type to its latest data. ConcurrentHashMap refuses null values, so a null
     * payload is stored as "".
     */
    private final Map<Integer, Object> events = new ConcurrentHashMap<>();

    @Subscribe
    public void onEvent(EventMessage message) {
        events.put(message.type, message.data == null ? "" : message.data);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        link.stop();
    }

    @Test
    public void eachCommandIsAnsweredAndSeenByTheApp() throws Exception {
        // The app is pointed at the drone and connected before any command is sent.
        FlightController drone = link.start("LAN_GUANG").flight;
        // Registration follows the connection, so only events from the commands below are
        // recorded.
        EventBus.getDefault().register(this);
        SJBaseApplication.setPTZOnOff(false);
        SJBaseApplication.startACCCalibration();
        SJBaseApplication.getPTZStatus();
        SJBaseApplication.setTFResolution(1);
        SJBaseApplication.getWifiPassword();
        waitUntil("events 100, 101, 102, 104, 503", 5000, () -> events.keySet().containsAll(Arrays.asList(100, 101, 102, 104, 503)));
        assertEquals(false, events.get(100));
        assertEquals(0, events.get(102));
        assertEquals(1, events.get(104));
        // The resolution set on the TF card is also stored in the settings.
        assertEquals(1, SettingSPUtils.getInstance().getTFResolution());
        // The password here is the one the drone replied with.
        assertEquals("12345678", SJBaseApplication.wifiPassword);

        SJBaseApplication.getPTZReadyStats();
        SJBaseApplication.startDisCalibration();
        // The next commands wait until the app has switched its protocol to LAN_GUANG.
        waitUntil("the command link", 5000, () -> SJBaseApplication.protocol == ProtocolEnum.LAN_GUANG);
        SJBaseApplication.setPTZData(77);
        // The 200 ms pause lets the angle set at 77 go out before the angle is read back.
        Thread.sleep(200);
        SJBaseApplication.getPTZAngle();
        TFCardUtils.getStatus();
        waitUntil("codes 4038, 4039, 4040, 2018", 5000, () -> link.codes.containsAll(Arrays.asList(4038, 4039, 4040, 2018)));
        // The first payload byte of code 4040 echoes the 77 that was set.
        assertEquals(77, link.latest(4040)[0]);
        assertEquals(1, link.latest(4039)[0]);
        // The total size comes from the drone's TF card status reply.
        assertEquals(61440, SJBaseApplication.TF_CARD_TOTAL_SPACE);
        TFCardUtils.format();
        // Code 2021 marks the format reply.
        waitUntil("the format", 5000, () -> link.codes.contains(2021));

        SJBaseApplication.getPTZVersion();
        SJBaseApplication.getSupportRelay();
        SJBaseApplication.setWifiPassword("abcdefgh");
        SJBaseApplication.resetPTZ();
        // The batch is done once the version, relay and password fields are filled and a toast has
        // appeared.
        waitUntil("version, relay and reset", 5000, () -> "0123".equals(SJBaseApplication.ptzVersion)
                && "2.1.5".equals(SJBaseApplication.relayVersion) && "abcdefgh".equals(SJBaseApplication.wifiPassword)
                && ShadowToast.getTextOfLatestToast() != null);
        assertTrue(SJBaseApplication.isSupportRelay());
        assertEquals("1.3.0", SJBaseApplication.relayFirmwareVersion);
        // The toast is the reset-success text.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.reset_successful), ShadowToast.getTextOfLatestToast());

        SJBaseApplication.setNightMode(20);
        SJBaseApplication.setPTZYawTrim(100);
        SJBaseApplication.openPTZShakeProof();
        SJBaseApplication.fixedHackFly();
        // These last commands have no reply to watch, so the test checks the drone's own fields
        // instead.
        waitUntil("the settings at the drone", 3000, () -> drone.nightMode == 20 && drone.yawTrim == 100
                && drone.shakeProof && drone.fixedHackFly);
    }
}
