package com.valdelix.baselibrary.connect.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.egl.manager.RendererManager;
import com.valdelix.baselibrary.egl.filter.type.FilterType;
import com.valdelix.baselibrary.egl.util.Zoom;
import com.valdelix.baselibrary.helper.FunctionHelper;
import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.baselibrary.model.DataPacket;
import com.valdelix.baselibrary.LinkTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * J25: a photo is the camera's original over TCP 8888, or the preview's screenshot without it.
 */
@RunWith(RobolectricTestRunner.class)
public class TakePictureTest {

    @Before
    public void pointAtThisMachine() {
        LinkTestSupport.pointAtThisMachine();
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * These fields are read when the instance is built, before the test changes the values, so
     * restore can put them back.
     */
    private final String host = BaseApplication.TARGET_HOST;
    private final String savePath = BaseApplication.SAVE_PATH;
    private final RemoteImageHelper.SaveType saveType = ConfigureInfo.IMAGE_SAVE_TYPE;

    @After
    public void restore() {
        BaseApplication.TARGET_HOST = host;
        BaseApplication.SAVE_PATH = savePath;
        ConfigureInfo.IMAGE_SAVE_TYPE = saveType;
    }

    @Test
    public void savesTheOriginalOrElseTheScreenshot() throws Exception {
        BaseApplication.TARGET_HOST = "127.0.0.1";
        BaseApplication.SAVE_PATH = folder.getRoot().getPath();
        ConfigureInfo.IMAGE_SAVE_TYPE = RemoteImageHelper.SaveType.LOCAL_REMOTE_ORIGINAL;
        // no effect on the preview, which would make the camera keep its original
        FunctionHelper.setFilterType(FilterType.NONE);
        // Zoom and translation are reset for the same reason as the filter, so the preview stays
        // unaltered.
        FunctionHelper.setZoomScale(Zoom.CENTER_INVARIANT, 1f);
        FunctionHelper.setTranslation(0, 0);
        DataPacket frame = new DataPacket();
        // A 64x48 frame has a 3072-byte luma plane and two 768-byte chroma planes, each 32x24.
        frame.setBuffers(new ByteBuffer[]{ByteBuffer.allocate(64 * 48), ByteBuffer.allocate(768), ByteBuffer.allocate(768)});
        frame.setWidth(64);
        frame.setHeight(48);
        // The screenshot is drawn from this frame.
        RendererManager.getInstance().setFrameBuffer(frame);

        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        byte[] original = jpeg.toByteArray();
        // The app's request is read in full as exactly 14 bytes.
        byte[] request = new byte[14];
        try (ServerSocket drone = new ServerSocket()) {
            // Reusing the address lets the fixed port bind again soon after an earlier run, and
            // the backlog is 1.
            drone.setReuseAddress(true);
            drone.bind(new InetSocketAddress("127.0.0.1", 8888), 1);
            new Thread(() -> {
                // the second time the camera hangs up halfway through the picture
                for (int length : new int[]{original.length, original.length / 2}) {
                    try (Socket socket = drone.accept()) {
                        new DataInputStream(socket.getInputStream()).readFully(request);
                        // The reply is a short of -1 (FF FF), the image length as a 4-byte int,
                        // then the image. Only 6 + length bytes are written, so the second reply
                        // lacks half of the image.
                        ByteBuffer reply = ByteBuffer.allocate(6 + original.length).putShort((short) -1).putInt(original.length).put(original);
                        socket.getOutputStream().write(reply.array(), 0, 6 + length);
                    } catch (Exception ignored) {
                    }
                }
            }).start();
            File photo = takePhoto();
            // The request the app sent must equal RemoteImageHelper.remote(true) exactly.
            assertArrayEquals(RemoteImageHelper.remote(true), request);
            assertArrayEquals(original, Files.readAllBytes(photo.toPath()));
            // A width of 64 rather than 16 shows the screenshot was saved after the cut-short
            // reply.
            assertEquals(64, BitmapFactory.decodeFile(takePhoto().getPath()).getWidth());
        }

        // The server socket is closed by now, so this photo must fall back to the screenshot with
        // nothing listening.
        File screenshot = takePhoto();
        Bitmap saved = BitmapFactory.decodeFile(screenshot.getPath());
        assertEquals(64, saved.getWidth());
        assertEquals(48, saved.getHeight());
    }

    private File takePhoto() throws InterruptedException {
        // Counting files first lets the check below prove that exactly one was added.
        int before = folder.getRoot().list().length;
        boolean[] done = {false};
        FunctionHelper.photograph(null, () -> done[0] = true);
        // The loop allows up to 500 turns of about 10 ms each, roughly 5 s, with the main looper
        // run on each turn so the callback can fire.
        for (int i = 0; i < 500 && !done[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("photo saved", done[0]);
        File[] files = folder.getRoot().listFiles();
        assertEquals(before + 1, files.length);
        // After sorting, the last file is taken as the new one, which requires new names to sort
        // after older ones.
        Arrays.sort(files);
        return files[files.length - 1];
    }
}
