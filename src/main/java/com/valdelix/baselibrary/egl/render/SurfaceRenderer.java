/*
 * Runs on the GLSurfaceView's render thread. Other threads hand over the frame, effects and VR
 * flag through volatile fields, and onDrawFrame reads each of them once per draw. GL objects
 * belong to the current context, so onSurfaceCreated discards the filters' objects and makes a new
 * bitmap texture. onSurfaceChanged records the view size that every frame's viewport uses.
 */
package com.valdelix.baselibrary.egl.render;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.valdelix.baselibrary.egl.filter.base.AFilter;
import com.valdelix.baselibrary.egl.filter.data.BitmapFilter;
import com.valdelix.baselibrary.egl.filter.data.YuvFilter;
import com.valdelix.baselibrary.egl.util.FrameConverter;
import com.valdelix.baselibrary.egl.util.GlUtils;
import com.valdelix.baselibrary.model.DataPacket;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the latest frame on the GLSurfaceView: a Bitmap through BitmapFilter, I420 planes through
 * YuvFilter, each with the effects RendererManager holds (filter, quad, texture coordinates, zoom,
 * translation). In VR mode the picture is drawn twice, side by side, one per half of the view.
 */
public class SurfaceRenderer implements GLSurfaceView.Renderer {

    private final BitmapFilter bitmapFilter = new BitmapFilter();
    private final YuvFilter yuvFilter = new YuvFilter();
    private volatile DataPacket dataPacket;
    private volatile FrameConverter effects = new FrameConverter();
    private volatile boolean vr;
    /**
     * The texture the Bitmap is uploaded into, made anew for each context.
     */
    private int bitmapTexture;
    private int width;
    private int height;

    public void setFrame(DataPacket dataPacket) {
        this.dataPacket = dataPacket;
    }

    public void setEffects(FrameConverter effects) {
        this.effects = effects;
    }

    public void setVR(boolean vr) {
        this.vr = vr;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // A new context: what the filters built in the old one is gone.
        bitmapFilter.release();
        yuvFilter.release();
        bitmapTexture = GlUtils.createTexture(GLES20.GL_TEXTURE_2D);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Set again on every frame because the VR branch leaves the viewport on the right half.
        GLES20.glViewport(0, 0, width, height);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // Read once, so a frame set during the draw cannot mix two packets.
        DataPacket packet = dataPacket;
        if (packet == null) {
            return;
        }
        AFilter filter;
        int texture = 0;
        // A Bitmap wins when a packet carries both; a packet with neither shows only the black
        // clear.
        if (packet.getBitmap() != null) {
            bitmapFilter.setBitmap(packet.getBitmap(), packet.getWidth(), packet.getHeight());
            filter = bitmapFilter;
            texture = bitmapTexture;
        } else if (packet.getBuffers() != null) {
            yuvFilter.setBuffers(packet.getBuffers(), packet.getWidth(), packet.getHeight());
            filter = yuvFilter;
        } else {
            return;
        }
        // The effects are copied into the filter on every frame, so changes made through
        // RendererManager appear on the next draw.
        FrameConverter e = effects;
        filter.setColorMatrix(e.getFilterType().getColorMatrix());
        filter.setVertexArray(e.getVertexArray());
        filter.setTexCoordArray(e.getTexCoordArray());
        filter.setZoom(e.getZoomScale(), e.getOffsetX(), e.getOffsetY());
        if (vr) {
            // An odd width gives the extra column to the right: 1081 splits as 540 on the left and
            // 541 on the right, starting at 540.
            int half = width / 2;
            GLES20.glViewport(0, 0, half, height);
            filter.drawFrame(texture);
            GLES20.glViewport(half, 0, width - half, height);
        }
        // Draws over the whole view, or over the right half after the VR branch.
        filter.drawFrame(texture);
    }
}
