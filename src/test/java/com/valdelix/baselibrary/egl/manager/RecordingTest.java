/*
 * Drives the video recorder end to end and checks the written file's size and bytes. Each test
 * sets the shared pixel, filter and scale state, then calls record, which starts VideoManager,
 * waits for its start callback, runs the whileRecording hook, feeds identical 64x48 I420 frames
 * and stops once enough bytes have landed. The file length divided by the frame size gives the
 * number of frames kept. The @After method puts back the singleton settings a test may have
 * changed.
 */
package com.valdelix.baselibrary.egl.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLSurfaceView;
import android.os.Looper;

import com.valdelix.baselibrary.egl.filter.type.FilterType;
import com.valdelix.baselibrary.egl.render.SurfaceRenderer;
import com.valdelix.baselibrary.helper.FunctionHelper;
import com.valdelix.baselibrary.helper.VideoPixelHelper;
import com.valdelix.baselibrary.model.DataPacket;
import com.valdelix.baselibrary.model.ScreenScaleType;
import com.valdelix.baselibrary.LinkTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * J26 and J51 through VideoManager. Robolectric's MediaCodec passes its input through, so the
 * file holds the recorded I420 frames (64x48: 4608 bytes each) as they were encoded.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest {

    @Before
    public void pointAtThisMachine() {
        LinkTestSupport.pointAtThisMachine();
    }

    /**
     * Y plane 64*48 = 3072 bytes plus two quarter-size chroma planes of 768 bytes each, so a frame
     * takes 3072 + 768 + 768 = 4608 bytes.
     */
    private static final int FRAME = 64 * 48 * 3 / 2;

    /**
     * Hook run between the start callback and the first frame. It defaults to a no-op, and JUnit
     * builds a fresh instance for each test, so a test that sets it affects only itself.
     */
    private Runnable whileRecording = () -> {
    };

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The filter, screen scale and time-lapse flag live in static helpers and a singleton, so a
     * test that leaves them set would change what every later recording writes.
     */
    @After
    public void resetEffects() {
        FunctionHelper.setFilterType(FilterType.NONE);
        FunctionHelper.setScreenScale(ScreenScaleType.FULL);
        VideoManager.getInstance().setTimeLapseRecord(false);
    }

    @Test
    public void recordsEveryFrameOrEveryNthInTimeLapse() throws Exception {
        VideoPixelHelper.setMediaPixel(null);
        // Without time lapse all 5 frames are written: 5 * 4608 = 23040 bytes.
        assertEquals(5 * FRAME, record(5, 5).length());

        // With a time-lapse speed of 3, only every third frame is kept, so 9 frames fed give 3 *
        // 4608 = 13824 bytes.
        VideoManager.getInstance().setTimeLapseRecord(true);
        VideoManager.getInstance().setTimeLapseRecordSpeed(3);
        assertEquals(3 * FRAME, record(9, 3).length());
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp")
    public void screenScaleAndFilterReachTheRecording() throws Exception {
        VideoPixelHelper.setMediaPixel(null);
        // The renderer is initialised before the scale and filter are set, so those settings have
        // a renderer to go through.
        RendererManager.getInstance().init(new GLSurfaceView(RuntimeEnvironment.getApplication()), new SurfaceRenderer());
        FunctionHelper.setScreenScale(ScreenScaleType.CUT_1_TO_1);
        FunctionHelper.setFilterType(FilterType.GRAY);
        byte[] video = Files.readAllBytes(record(1, 1).toPath());
        // 1:1 on a 640x360 screen keeps the middle 360 / 640 of the width: black beside it.
        assertEquals(0, video[24 * 64]);
        // Column 32 of the same row lies inside the kept middle, so it holds grey-filtered picture
        // rather than black.
        assertEquals(102, video[24 * 64 + 32] & 0xFF);
        // Indices 3072 to 4607 are the U and V planes. A grey image has neutral chroma 128 there,
        // even though the input frames carried 60 and 200.
        for (int i = 64 * 48; i < FRAME; i++) {
            assertEquals("grey has no colour", 128, video[i] & 0xFF);
        }
    }

    @Test
    public void zoomAndTranslationChangesKeepRecording() throws Exception {
        VideoPixelHelper.setMediaPixel(null);
        whileRecording = () -> {
            RecordManager.getInstance().changeZoomScale(FilterType.NONE);
            RecordManager.getInstance().changeTranslation(FilterType.NONE);
        };
        assertEquals(2 * FRAME, record(2, 2).length());
    }

    /**
     * Name is fixed by the frame count, so two calls in one test with different counts write
     * separate files. Frames go in only after onStarted has fired. The recorder is stopped only
     * after the file holds kept * FRAME bytes, so onStopVideo never races the last encoded frames.
     * The file is returned after onStopped.
     */
    private File record(int frames, int kept) throws Exception {
        File file = new File(folder.getRoot(), "video" + frames + ".mp4");
        // Index 0 is set by onStarted and index 1 by onStopped. An array is used because the
        // listener and the lambdas can only capture effectively final locals.
        boolean[] state = {false, false};
        VideoManager.getInstance().onStartVideo(file.getPath(), false, new VideoManager.OnMediaListener() {
            @Override
            public void onStarted() {
                state[0] = true;
            }

            @Override
            public void onStopped() {
                state[1] = true;
            }
        });
        waitFor(() -> state[0]);
        whileRecording.run();
        for (int i = 0; i < frames; i++) {
            VideoManager.getInstance().setFrameBuffer(frame());
        }
        waitFor(() -> file.length() >= (long) kept * FRAME);
        VideoManager.getInstance().onStopVideo();
        waitFor(() -> state[1]);
        return file;
    }

    /**
     * A new packet is built for every frame, with Y filled with 100, U with 60 and V with 200. The
     * chroma planes are 16*48 = 768 bytes, a quarter of the 3072-byte Y plane, as I420 needs.
     */
    private static DataPacket frame() {
        DataPacket packet = new DataPacket();
        byte[] u = new byte[16 * 48];
        byte[] v = new byte[16 * 48];
        byte[] y = new byte[64 * 48];
        java.util.Arrays.fill(y, (byte) 100);
        java.util.Arrays.fill(u, (byte) 60);
        java.util.Arrays.fill(v, (byte) 200);
        packet.setBuffers(new ByteBuffer[]{ByteBuffer.wrap(y), ByteBuffer.wrap(u), ByteBuffer.wrap(v)});
        packet.setWidth(64);
        packet.setHeight(48);
        return packet;
    }

    /**
     * Polls up to 500 times. Each pass runs the pending main-looper tasks and then sleeps 10 ms,
     * so callbacks posted to the main thread and work on other threads both get time: about 5 s of
     * sleep in the worst case. The condition is checked once more at the end, so a timeout fails
     * the test instead of returning quietly.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
