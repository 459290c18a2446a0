package com.valdelix.baselibrary.model;

import android.graphics.Bitmap;

/**
 * An image drawn onto saved photos at a position given in pixels from the top left.
 */
public class Watermark {
    public Bitmap bitmap;
    public int x;
    public int y;
}
