/*
 * Wraps a pbuffer made by EglCore. Drawing into it needs makeCurrent first, and getFrameBitmap
 * then reads back what was drawn. Release frees only the pbuffer; the EglCore stays with its
 * owner.
 */
package com.valdelix.baselibrary.egl.gles;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.EGLSurface;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * An off-screen (pbuffer) surface of the given size on an EglCore.
 */
public class WindowSurface {

    private final EglCore eglCore;
    private EGLSurface surface;
    private final int width;
    private final int height;

    public WindowSurface(EglCore eglCore, int width, int height) {
        this.eglCore = eglCore;
        this.width = width;
        this.height = height;
        surface = eglCore.createOffscreenSurface(width, height);
    }

    public void makeCurrent() {
        eglCore.makeCurrent(surface);
    }

    /**
     * What has been drawn, read with glReadPixels (rows come bottom first and are turned upright).
     */
    public Bitmap getFrameBitmap() {
        // Four bytes per pixel: a 1280x720 surface needs 3,686,400 bytes.
        ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.LITTLE_ENDIAN);
        // Reads from whichever surface is current on this thread, so makeCurrent must come first.
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        pixels.rewind();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The bytes arrive in R, G, B, A order, which ARGB_8888 also keeps in memory, so they copy
        // across unchanged.
        bitmap.copyPixelsFromBuffer(pixels);
        Matrix flip = new Matrix();
        flip.preScale(1f, -1f);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, flip, false);
    }

    public void release() {
        if (surface != null) {
            eglCore.releaseSurface(surface);
            // Nulling makes repeated release calls do nothing.
            surface = null;
        }
    }
}
