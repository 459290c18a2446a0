/*
 * Opens BasePlayActivity against a drone on 127.0.0.1. One test waits for decoded frames to reach
 * RendererManager's private mDataPacket, then starts and stops a GL recording, checking both the
 * listener and the drone's recording flag. One test feeds JPEG frames straight to onUpdateFrame
 * and checks that a damaged frame leaves the last good one in place. One test reports a 5 GHz
 * device type and checks that, once location permission is granted, the country code is sent to
 * the camera. tearDown closes the screen, terminates the application and closes the drone, because
 * their state is static.
 */
package com.valdelix.baselibrary.base;

import static com.valdelix.baselibrary.LinkTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;

import com.standin.drone.DroneStandIn;
import com.valdelix.baselibrary.LinkTestSupport;
import com.valdelix.baselibrary.egl.manager.RecordManager;
import com.valdelix.baselibrary.egl.manager.RendererManager;
import com.valdelix.baselibrary.helper.FunctionHelper;
import com.valdelix.baselibrary.listeners.OnRecordListener;
import com.valdelix.baselibrary.model.DataPacket;
import com.valdelix.baselibrary.model.PlayInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;

/**
 * The play screen against the drone stand-in: J19 (live video to the preview and the recorder)
 * and J52 (the country code for a 5 GHz camera).
 */
@RunWith(RobolectricTestRunner.class)
public class BasePlayActivityTest {

    private DroneStandIn drone;
    /**
     * screen and drone stay null in tests that never build them, hence the null checks in
     * tearDown.
     */
    private ActivityController<BasePlayActivity> screen;

    @After
    public void tearDown() {
        if (screen != null) screen.pause().stop().destroy();
        RuntimeEnvironment.getApplication().onTerminate();
        if (drone != null) drone.close();
    }

    private boolean droneGot(byte... command) {
        // The data must equal the given bytes exactly; a command that merely starts with them does
        // not match.
        return drone.received.stream().anyMatch(data -> Arrays.equals(data, command));
    }

    @Test
    public void theLiveVideoReachesThePreviewAndTheRecorder() throws Exception {
        drone = LinkTestSupport.startDrone("H264", "TCP");
        waitUntil("the device to connect", 10000, BaseApplication::isDeviceConnected);
        // Clearing the buffer first means that a non-null mDataPacket afterwards can only come
        // from this screen's frames.
        RendererManager.getInstance().setFrameBuffer(null);
        screen = Robolectric.buildActivity(BasePlayActivity.class).setup();
        // mDataPacket is private, so it is read by reflection.
        waitUntil("a frame on the preview", 15000, () -> ReflectionHelpers.getField(RendererManager.getInstance(), "mDataPacket") != null);
        DataPacket frame = ReflectionHelpers.getField(RendererManager.getInstance(), "mDataPacket");
        assertEquals(320, frame.getWidth());
        // The frame must carry three planes for a frame 320 wide.
        assertEquals(3, frame.getBuffers().length);

        // The record commands go over the TCP command link, which the app opens once connected.
        waitUntil("the command link", 5000, () -> ReflectionHelpers.getField(BaseApplication.getInstance(), "tcpSocket") != null);
        BaseApplication.getInstance().initMainSaveFilePath();
        // A one-element array lets the anonymous listener change the flag.
        boolean[] recording = {false};
        OnRecordListener listener = new OnRecordListener() {
            @Override
            public void onStart() {
                recording[0] = true;
            }

            @Override
            public void onStop() {
                recording[0] = false;
            }
        };
        // The same call with true starts the recording and with false, at the end, stops it.
        FunctionHelper.recordByGL(screen.get(), true, false, listener);
        waitUntil("the recording to start, on the camera too", 5000, () -> recording[0] && drone.recording);
        File video = new File(RecordManager.getInstance().getOutputPath());
        // The recording must hold more than three 320x240 frames' worth of data, that is 3*115200
        // = 345600 bytes.
        waitUntil("frames in the recording", 10000, () -> video.length() > 3 * 320 * 240 * 3 / 2);
        FunctionHelper.recordByGL(screen.get(), false, false, listener);
        waitUntil("the recording to stop, on the camera too", 5000, () -> !recording[0] && !drone.recording);
    }

    @Test
    public void aJpegFrameThatDoesNotDecodeIsDropped() {
        // streamType is static, so it is saved here and restored in finally to keep other tests on
        // their own type.
        PlayInfo.StreamType type = PlayInfo.streamType;
        PlayInfo.streamType = PlayInfo.StreamType.JPEG;
        try {
            screen = Robolectric.buildActivity(BasePlayActivity.class).setup();
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            // A valid 16x8 JPEG is sent first so that a frame is already showing.
            Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            // Width and height are passed as -1, so the width of 16 checked below must come from
            // the image itself.
            screen.get().onUpdateFrame(-1, -1, jpeg.toByteArray());
            // a frame damaged on the way decodes to no bitmap, as on a phone
            ShadowBitmapFactory.setAllowInvalidImageData(false);
            byte[] damaged = jpeg.toByteArray();
            // Zeroing the first byte breaks the JPEG start-of-image marker.
            damaged[0] = 0;
            screen.get().onUpdateFrame(-1, -1, damaged);
            DataPacket shown = ReflectionHelpers.getField(RendererManager.getInstance(), "mDataPacket");
            // The width is still 16, so the damaged frame left the earlier frame in place rather
            // than replacing it.
            assertEquals(16, shown.getWidth());
        } finally {
            PlayInfo.streamType = type;
        }
    }

    @Test
    public void a5GhzCameraIsToldTheCountryOnceLocationIsAllowed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Only the identity is overridden, with its device type swapped for HZ_5G_1080_1.
        drone = new DroneStandIn("127.0.0.1", "H264", "TCP") {
            @Override
            public String identity() {
                return super.identity().replace("type=I_1080", "type=HZ_5G_1080_1");
            }
        };
        LinkTestSupport.startDrone(drone);
        waitUntil("the device to connect", 10000, BaseApplication::isDeviceConnected);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.54);
        here.setLongitude(113.95);
        // The fix gets the current time, as a live one would.
        here.setTime(System.currentTimeMillis());
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The activity can only use this last known location, because no live fix is simulated.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        screen = Robolectric.buildActivity(BasePlayActivity.class).setup();
        // Building the screen must by itself ask for both fine and coarse location.
        String[] asked = shadowOf(screen.get()).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, asked);
        shadowOf(app).grantPermissions(asked);
        // The result is delivered by hand with both results 0, which is PERMISSION_GRANTED.
        screen.get().onRequestPermissionsResult(2019, asked, new int[]{0, 0});
        // The country must be sent as CMD_COUNTRY followed by the two ASCII letters.
        waitUntil("the country code at the camera", 5000, () -> droneGot(BaseApplication.CMD_COUNTRY, (byte) 'c', (byte) 'n'));
        assertEquals("cn", BaseApplication.countryCode);
    }
}
