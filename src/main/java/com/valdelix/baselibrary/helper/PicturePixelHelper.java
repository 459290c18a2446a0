package com.valdelix.baselibrary.helper;

import com.valdelix.baselibrary.model.MediaPixel;

/**
 * The size saved photos are scaled to; 0 (no MediaPixel) keeps the picture's own size.
 */
public class PicturePixelHelper {

    public static int PIXEL_WIDTH;
    public static int PIXEL_HEIGHT;

    public static void setMediaPixel(MediaPixel pixel) {
        PIXEL_WIDTH = pixel == null ? 0 : pixel.getWidth();
        PIXEL_HEIGHT = pixel == null ? 0 : pixel.getHeight();
    }
}
