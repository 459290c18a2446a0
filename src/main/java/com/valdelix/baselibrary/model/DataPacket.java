package com.valdelix.baselibrary.model;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

/**
 * One frame for the preview and the recorder: a decoded Bitmap (JPEG) or the three I420 planes.
 */
public class DataPacket {
    private ByteBuffer[] buffers;
    private Bitmap bitmap;
    private int width;
    private int height;

    public ByteBuffer[] getBuffers() {
        return buffers;
    }

    public void setBuffers(ByteBuffer[] buffers) {
        this.buffers = buffers;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
