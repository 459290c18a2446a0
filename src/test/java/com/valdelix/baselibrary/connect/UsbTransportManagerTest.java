/*
 * Attaches UsbCameraStandIn to the application before each test and detaches it afterwards. After
 * detaching, it waits until UsbTransportManager has stopped and no device is connected, so the
 * next test starts clean. The first test turns on USB transport and checks that the camera is
 * identified and that its video begins with an H.264 start code and an SPS. The second test lists
 * the album, downloads a photo in its framed form, deletes it and lists again.
 */
package com.valdelix.baselibrary.connect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.standin.drone.UsbCameraStandIn;
import com.valdelix.baselibrary.LinkTestSupport;
import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.utils.ObjectUtils;
import com.valdelix.baselibrary.utils.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class UsbTransportManagerTest {

    /**
     * getInstance returns one shared manager, so any state one test leaves behind is seen by the
     * next, which is why unplug waits for it to stop.
     */
    private final UsbTransportManager usb = UsbTransportManager.getInstance();
    private BaseApplication app;
    private UsbCameraStandIn camera;

    @Before
    public void plugIn() throws Exception {
        app = (BaseApplication) RuntimeEnvironment.getApplication();
        camera = UsbCameraStandIn.attach(app);
    }

    @After
    public void unplug() throws Exception {
        // USB_TRANSPORT is static and only the first test sets it, so it is reset here.
        ConfigureInfo.USB_TRANSPORT = false;
        camera.detach();
        // The manager and the connection get up to 15 s to wind down after the camera is gone.
        waitFor(() -> !usb.isStart() && !BaseApplication.isDeviceConnected());
    }

    @Test
    public void theLinkFindsTheUsbCameraWhichStreamsH264() throws Exception {
        // The device address is stored before the looper runs, because the link reads it when it
        // starts.
        SPUtils.getInstance(app).putString(BaseApplication.KEY_TARGET_HOST, "127.0.0.1");
        ConfigureInfo.USB_TRANSPORT = true;
        // Running the main looper once lets the app start its link with USB transport on.
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(BaseApplication::isDeviceConnected);
        assertTrue(usb.isStart());
        assertEquals(PlayInfo.DeviceType.I_1080, PlayInfo.deviceType);
        assertEquals(PlayInfo.StreamType.H264, PlayInfo.streamType);
        assertEquals("V1.0.0", PlayInfo.firmwareVer);

        ByteArrayOutputStream video = new ByteArrayOutputStream();
        AtomicInteger chunks = new AtomicInteger();
        AtomicInteger connectedAt = new AtomicInteger(-1);
        usb.startGetVideoStream(new OnStateListener() {
            @Override
            public void onConnectSuccess() {
                // Records how many chunks had arrived at the moment of success, so 0 means success
                // came before any data.
                connectedAt.set(chunks.get());
            }

            @Override
            public void onConnectFail() {
            }

            @Override
            public void onReceive(byte[] bytes, int len) {
                // onReceive may run on another thread, so the writes here and the final read share
                // the lock on video.
                synchronized (video) {
                    video.write(bytes, 0, len);
                }
                chunks.incrementAndGet();
            }
        });
        waitFor(() -> chunks.get() >= 15);
        usb.stopGetVideoStream();
        assertEquals(0, connectedAt.get());
        byte[] h264;
        synchronized (video) {
            h264 = video.toByteArray();
        }
        // 00 00 00 01 is the H.264 Annex B start code.
        assertArrayEquals(new byte[]{0, 0, 0, 1}, Arrays.copyOf(h264, 4));
        // The low five bits of the NAL header give the unit type, and 7 is an SPS.
        assertEquals(7, h264[4] & 0x1F);
    }

    @Test
    public void theUsbAlbumListsSendsAndDeletesPhotos() throws Exception {
        Map<Integer, List<byte[]>> replies = new ConcurrentHashMap<>();
        // Replies are grouped by type, and a reply may arrive in several chunks that join() puts
        // back together.
        usb.setOnUsbRemotePhotoListener((data, type) -> replies.computeIfAbsent(type, t -> new CopyOnWriteArrayList<>()).add(data));
        assertTrue(usb.open(app));
        usb.readRemotePictures();
        // Type 11 is the reply to readRemotePictures, and type 12 is the reply to
        // downloadRemotePictures below.
        waitFor(() -> replies.containsKey(11));
        String list = new String(join(replies.get(11)), StandardCharsets.US_ASCII);
        // Entries are separated by CRLF, and passing the list as the message shows it if the
        // assertion fails.
        assertTrue(list, list.startsWith("/IMG0001.jpg\r\n/IMG0002.jpg\r\n"));

        usb.downloadRemotePictures("/IMG0001.jpg".getBytes(StandardCharsets.US_ASCII));
        // The wait ends once the bytes received reach the length the header announces. Until six
        // bytes are in, framedLength returns MAX_VALUE, so the wait keeps going.
        waitFor(() -> replies.containsKey(12) && framedLength(join(replies.get(12))) <= join(replies.get(12)).length);
        byte[] file = join(replies.get(12));
        assertEquals(framedLength(file), file.length);
        // The frame starts with FF FF. Bytes 6 to 7 must be FF D8 and the last two FF D9, the JPEG
        // start and end markers, so the whole image arrived.
        assertArrayEquals(new byte[]{-1, -1}, Arrays.copyOf(file, 2));
        assertArrayEquals(new byte[]{-1, (byte) 0xD8}, Arrays.copyOfRange(file, 6, 8));
        assertArrayEquals(new byte[]{-1, (byte) 0xD9}, Arrays.copyOfRange(file, file.length - 2, file.length));

        usb.deleteRemoteMedia("/IMG0001.jpg".getBytes(StandardCharsets.US_ASCII));
        // The old list is removed so that the wait below sees only a fresh reply.
        replies.remove(11);
        usb.readRemotePictures();
        waitFor(() -> replies.containsKey(11));
        assertFalse(new String(join(replies.get(11)), StandardCharsets.US_ASCII).contains("/IMG0001.jpg"));
    }

    /**
     * Chunks are concatenated in the order they arrived.
     */
    private static byte[] join(List<byte[]> chunks) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] chunk : chunks) out.write(chunk, 0, chunk.length);
        return out.toByteArray();
    }

    /**
     * FF FF + length:4 + data: the whole length the header announces.
     */
    private static int framedLength(byte[] file) {
        // With fewer than six bytes the length cannot be read yet. Otherwise the result is the 6
        // header bytes plus the four length bytes as read by bytesToInt2.
        return file.length < 6 ? Integer.MAX_VALUE : 6 + ObjectUtils.bytesToInt2(Arrays.copyOfRange(file, 2, 6));
    }

    private static void waitFor(BooleanSupplier condition) {
        // Every wait in this class shares this one 15 s timeout.
        LinkTestSupport.waitUntil("the USB camera", 15000, condition);
    }
}
