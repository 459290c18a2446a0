package com.valdelix.baselibrary;

import static com.valdelix.baselibrary.LinkTestSupport.startDrone;
import static com.valdelix.baselibrary.LinkTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sj.baselibrary.base.SJBaseApplication;
import com.sj.baselibrary.model.ProtocolEnum;
import com.sj.baselibrary.utils.AnalysisUtils;
import com.standin.drone.DroneStandIn;
import com.standin.drone.FlightFrames;
import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.connect.GetStreamManager;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.IntStream;

/**
 * The app starts under MyApplication and links to the drone (the stand-in on this machine).
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceLinkTest {

    private DroneStandIn drone;
    /**
     * The listener appends to both lists together, so index i of codes matches index i of
     * payloads.
     */
    private final List<Integer> codes = new CopyOnWriteArrayList<>();
    private final List<byte[]> payloads = new CopyOnWriteArrayList<>();

    @After
    public void tearDown() {
        GetStreamManager.getInstance().stop();
        // drone stays null if startDrone threw, hence the check.
        if (drone != null) drone.close();
    }

    private void listen() {
        SJBaseApplication.getInstance().setAnalysisListener((flag, data) -> {
            codes.add(flag);
            payloads.add(data);
        });
    }

    @Test
    public void identificationConnectsAndTheDropIsReported() throws Exception {
        // Robolectric builds the application class named in the manifest, and the test requires it
        // to be MyApplication.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        drone = startDrone("H264", "TCP");
        listen();
        waitUntil("the device to connect", 10000, BaseApplication::isDeviceConnected);
        assertEquals("V1.0.0", PlayInfo.firmwareVer);
        assertEquals(PlayInfo.DeviceType.I_1080, PlayInfo.deviceType);
        assertEquals(PlayInfo.TransportMode.TCP, PlayInfo.transportMode);
        // TARGET_HOST comes from the address that startDrone stored through pointAtThisMachine.
        assertEquals("127.0.0.1", BaseApplication.TARGET_HOST);

        drone.close();
        // The drop is detected only by code 2016 arriving at the listener.
        waitUntil("the drop to be reported", 10000, () -> codes.contains(2016));
        assertFalse(BaseApplication.isDeviceConnected());
        // Disconnecting clears the firmware version that identification had filled in.
        assertEquals(null, PlayInfo.firmwareVer);
    }

    @Test
    public void aLanGuangFrameReachesTheAnalysisListener() throws Exception {
        drone = startDrone("H264", "TCP");
        listen();
        // The stand-in's flight controller sends its own 0x8B frames too.
        waitUntil("the command link", 10000, () -> {
            // The frame is resent on every poll because the command link may not be up yet.
            // Matching both the code and the payload at the same index tells this frame apart from
            // others.
            drone.sendFrame(FlightFrames.frame(0x8B, new byte[]{1, 2, 3}));
            return IntStream.range(0, codes.size()).anyMatch(i -> codes.get(i) == AnalysisUtils.NOTIFY_TYPE_UPDATE_STATS
                    && Arrays.equals(new byte[]{1, 2, 3}, payloads.get(i)));
        });
        assertEquals(ProtocolEnum.LAN_GUANG, SJBaseApplication.protocol);
    }

    @Test
    public void theVideoStreamComesOutAsDecodedFrames() throws Exception {
        drone = startDrone("H264", "TCP");
        waitUntil("the device to connect", 10000, BaseApplication::isDeviceConnected);
        List<int[]> frames = new CopyOnWriteArrayList<>();
        // Only the sizes are kept, so the listener's byte array never needs copying.
        GetStreamManager.getInstance().setOnUpdateFrameListener((width, height, bytes) ->
                frames.add(new int[]{width, height, bytes.length}));
        GetStreamManager.getInstance().start();
        waitUntil("decoded frames", 15000, () -> frames.size() >= 3);
        // 320*240*3/2 = 115200 bytes is a full 320x240 luma plane plus two quarter-size chroma
        // planes.
        assertArrayEquals(new int[]{320, 240, 320 * 240 * 3 / 2}, frames.get(0));
    }
}
