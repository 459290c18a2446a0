/*
 * Feeds synthetic I420 frames into DetectorHandThread and records the what codes it posts to a
 * main-looper handler. A plain frame must post nothing; a frame with the patch must post 180501
 * when the detector type is 1, and 180502 when the type is 0 with the action flag set. A
 * concurrent list collects the codes, because the poll in waitUntil reads it while handleMessage
 * may add to it.
 */
package com.sj.baselibrary.thread;

import static com.valdelix.baselibrary.LinkTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.valdelix.baselibrary.LinkTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * J34: a hand on the video starts the photo countdown (180501) or toggles recording (180502).
 */
@RunWith(RobolectricTestRunner.class)
public class DetectorHandThreadTest {

    @Before
    public void pointAtThisMachine() {
        LinkTestSupport.pointAtThisMachine();
    }

    private static final int W = 320, H = 240;

    @Test
    public void aHandStartsThePhotoOrTogglesTheVideo() throws Exception {
        List<Integer> posted = new CopyOnWriteArrayList<>();
        DetectorHandThread detector = new DetectorHandThread(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                posted.add(msg.what);
            }
        });
        detector.setDetectorType(1);
        detector.start();
        try {
            detector.setYuvInfo(frame(false), W, H);
            // The empty frame gets 300 ms, then the main looper is idled, so that any message it
            // caused would already be in the list.
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(0, posted.size());
            detector.setYuvInfo(frame(true), W, H);
            waitUntil("the photo gesture", 3000, () -> posted.contains(180501));

            // The detector is switched to the video gesture while it is still running.
            detector.setDetectorType(0);
            detector.setAction(true);
            detector.setYuvInfo(frame(true), W, H);
            waitUntil("the video gesture", 3000, () -> posted.contains(180502));
        } finally {
            // Cancelled in the finally, so a failed wait does not leave the thread running into
            // later tests.
            detector.cancel();
        }
    }

    /** A grey I420 frame, with a skin-toned 40x40 patch of chroma when hand is set. */
    private static byte[] frame(boolean hand) {
        // 320 × 240 gives 76800 luma bytes, then 19200 for each of U and V: 115200 bytes in all.
        byte[] yuv = new byte[W * H * 3 / 2];
        Arrays.fill(yuv, 0, W * H, (byte) 120);
        Arrays.fill(yuv, W * H, yuv.length, (byte) 128);
        // Each chroma plane is 160 wide; U starts at 76800 and V at 76800 + 160 × 120 = 96000.
        int cw = W / 2, u = W * H, v = u + cw * (H / 2);
        // Rows 40 to 79 and columns 60 to 99 of both chroma planes; the hand test in the condition
        // means a plain frame gets no writes.
        for (int j = 40; hand && j < 80; j++) {
            for (int i = 60; i < 100; i++) {
                yuv[u + j * cw + i] = 100;
                yuv[v + j * cw + i] = (byte) 150;
            }
        }
        return yuv;
    }
}
