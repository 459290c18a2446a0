/*
 * Feeds TrackThread synthetic 640x360 I420 frames in which a patterned 80x80 box moves right in
 * steps of 15 pixels. Each TRACK_RESULT posted to the main-looper Handler must place the box's
 * left and top at twice the frame coordinates, within 4 pixels. No TRACK_LOSE may be posted. The
 * initial selection passed to setFollowData is given in the same doubled coordinates.
 */
package com.sj.baselibrary.thread;

import static com.valdelix.baselibrary.LinkTestSupport.waitUntil;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.valdelix.baselibrary.LinkTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * J33: the box selected on the video is followed from frame to frame, in 1280x720 coordinates.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackThreadTest {

    @Before
    public void pointAtThisMachine() {
        LinkTestSupport.pointAtThisMachine();
    }

    private static final int W = 640, H = 360;

    @Test
    public void theSelectedBoxIsFollowedAcrossFrames() {
        // The handler appends to these lists while the wait loop reads them, so copy-on-write
        // lists are used.
        List<int[]> results = new CopyOnWriteArrayList<>();
        List<Integer> lost = new CopyOnWriteArrayList<>();
        TrackThread track = new TrackThread(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The result is cloned so that any later change to msg.obj cannot alter a result
                // already stored.
                if (msg.what == TrackThread.TRACK_RESULT) results.add(((int[]) msg.obj).clone());
                if (msg.what == TrackThread.TRACK_LOSE) lost.add(msg.what);
            }
        });
        track.start();
        // 400,200,160,160 is the first frame's box, at 200,100 and 80x80, doubled into the
        // 1280x720 space.
        track.setFollowData(new int[]{400, 200, 160, 160});
        try {
            // x takes the values 200, 215, 230, 245 and 260, moving the box 15 pixels each time.
            for (int x = 200; x <= 260; x += 15) {
                byte[] frame = frame(x, 100);
                int left = x * 2;
                waitUntil("the box at " + left + ",200", 3000, () -> {
                    // The same frame is resubmitted on every poll, so the tracker keeps getting
                    // input until its latest result catches up.
                    track.setYuvInfo(frame, W, H);
                    int[] r = results.isEmpty() ? null : results.get(results.size() - 1);
                    // Example: x=215 gives a left of 430, so a last result of 428,202 passes,
                    // while 420,200 does not.
                    return r != null && Math.abs(r[0] - left) <= 4 && Math.abs(r[1] - 200) <= 4;
                });
            }
        } finally {
            // Calling cancel in finally stops the thread even when a wait times out.
            track.cancel();
        }
        assertTrue(lost.isEmpty());
    }

    /** A dark I420 frame with a patterned 80x80 box at (x, y). */
    private static byte[] frame(int x, int y) {
        // In I420, a W*H luma plane is followed by two quarter-size chroma planes, giving
        // 640*360*3/2 = 345600 bytes.
        byte[] yuv = new byte[W * H * 3 / 2];
        // A luma of 30 makes the background dark, and a chroma of 128 is neutral, so the box
        // differs from the background only in brightness.
        java.util.Arrays.fill(yuv, 0, W * H, (byte) 30);
        java.util.Arrays.fill(yuv, W * H, yuv.length, (byte) 128);
        for (int j = 0; j < 80; j++) {
            // Luma values run from 90 to 239 in a diagonal pattern that gives the box texture.
            // With y=100 and x at most 260, the box ends at 340 across and 180 down, inside the
            // frame.
            for (int i = 0; i < 80; i++) yuv[(y + j) * W + x + i] = (byte) (90 + (i * 5 + j * 11) % 150);
        }
        return yuv;
    }
}
