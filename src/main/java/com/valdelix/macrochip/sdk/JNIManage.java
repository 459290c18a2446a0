package com.valdelix.macrochip.sdk;

import java.util.List;

/**
 * The maker's vision functions in the native library "jnimanage" (here the stand-in
 * stubs/native/jnimanage.c). Frames are I420: Y width*height, then U and V (width/2)*(height/2)
 * each. All state lives in the library.
 */
public class JNIManage {

    static {
        System.loadLibrary("jnimanage");
    }

    /**
     * Visual tracker, called once per frame. followData is the selected box {x, y, w, h} in
     * 1280x720 coordinates; a selection that differs from the last one taken becomes the template
     * (the mean Y of up to 32x32 blocks of the box). The box found in this frame, searched within
     * half its size of the last position, is written to resultRect in the same coordinates.
     *
     * @return true when the target is lost (the best match's block means differ from the
     *         template's by more than 32 per pixel on average, or the box is under 4x4 frame
     *         pixels); false otherwise, and always false when follow is false, which also forgets
     *         the selection and leaves resultRect unchanged
     */
    public static native boolean setYUVData(byte[] yuv, int width, int height, int[] resultRect,
                                            boolean follow, int[] followData);

    /**
     * Puts the frames, each width x height, side by side left to right in list order and writes
     * them as one JPEG to savePath.
     *
     * @return 1 on success, 0 on an empty list, a short frame or a write error
     */
    public static native int imageStitchByYUVs(int width, int height, List<byte[]> yuvList, String savePath);

    /**
     * Hand detector. A U/V sample is skin-toned when 77 <= U <= 127 and 133 <= V <= 173; the frame
     * shows a hand when its largest 4-connected skin-toned region covers 2% to 40% of the chroma
     * plane.
     *
     * @return 1 when the frame shows a hand, 0 otherwise (also for a frame shorter than I420 needs)
     */
    public static native int detectHand(byte[] yuv, int width, int height);
}
