package com.valdelix.baselibrary.helper;

import com.valdelix.baselibrary.model.MediaPixel;

/**
 * The size videos are recorded at; 0 (no MediaPixel) records at the size of the frames.
 */
public class VideoPixelHelper {

    public static int PIXEL_WIDTH;
    public static int PIXEL_HEIGHT;

    public static void setMediaPixel(MediaPixel pixel) {
        PIXEL_WIDTH = pixel == null ? 0 : pixel.getWidth();
        PIXEL_HEIGHT = pixel == null ? 0 : pixel.getHeight();
    }
}
