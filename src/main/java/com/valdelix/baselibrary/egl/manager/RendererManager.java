package com.valdelix.baselibrary.egl.manager;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import com.valdelix.baselibrary.connect.image.TakePictureManager;
import com.valdelix.baselibrary.egl.filter.type.FilterType;
import com.valdelix.baselibrary.egl.render.SurfaceRenderer;
import com.valdelix.baselibrary.egl.util.FrameConverter;
import com.valdelix.baselibrary.egl.util.Zoom;
import com.valdelix.baselibrary.model.DataPacket;

import java.io.File;

/**
 * The preview: keeps the latest frame and the effects it is drawn with, and hands both to the
 * SurfaceRenderer of the play screen's GLSurfaceView, which draws when asked.
 * <p>
 * The latest frame is kept whether or not GL draws it, and a photo's screenshot is made from it in
 * Java (FrameConverter, with the filter, zoom and translation) rather than read back from GL.
 */
public class RendererManager {

    private static RendererManager mInstance;

    private final FrameConverter effects = new FrameConverter();
    private GLSurfaceView mSurfaceView;
    private SurfaceRenderer mRenderer;
    private volatile DataPacket mDataPacket;
    private volatile boolean isStartRender = true;
    private boolean hasRenderFile = true;
    private boolean isVR;

    public static synchronized RendererManager getInstance() {
        if (mInstance == null) {
            mInstance = new RendererManager();
        }
        return mInstance;
    }

    private RendererManager() {
    }

    public void init(GLSurfaceView surfaceView, SurfaceRenderer renderer) {
        ParamsManager.context = surfaceView.getContext().getApplicationContext();
        renderer.setEffects(effects);
        renderer.setVR(isVR);
        surfaceView.setEGLContextClientVersion(2);
        surfaceView.setRenderer(renderer);
        surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        mSurfaceView = surfaceView;
        mRenderer = renderer;
    }

    public void release() {
        mSurfaceView = null;
        mRenderer = null;
        mDataPacket = null;
    }

    /**
     * Called on the decoder thread for every frame. While rendering is paused the frame is kept
     * but not drawn.
     */
    public void setFrameBuffer(DataPacket dataPacket) {
        mDataPacket = dataPacket;
        if (isStartRender) {
            requestRender();
        }
    }

    private void requestRender() {
        SurfaceRenderer renderer = mRenderer;
        GLSurfaceView surfaceView = mSurfaceView;
        if (renderer != null && surfaceView != null && mDataPacket != null) {
            renderer.setFrame(mDataPacket);
            surfaceView.requestRender();
        }
    }

    /**
     * True while an effect changes what is saved, so a photo keeps the screenshot that shows it.
     */
    public boolean isFrameChange() {
        return hasRenderFile && effects.hasEffect();
    }

    /**
     * Starts a photo saved at the file: the screenshot is the latest frame with its effects (or
     * without, after setFileRenderer(false)), null when no frame has come yet.
     */
    public void onTakePicture(File file) {
        DataPacket packet = mDataPacket;
        Bitmap screenshot = packet == null ? null : (hasRenderFile ? effects : new FrameConverter()).toBitmap(packet);
        TakePictureManager.getInstance().takePicture(screenshot, file.getAbsolutePath());
    }

    public void switchVR(boolean isVR) {
        this.isVR = isVR;
        SurfaceRenderer renderer = mRenderer;
        if (renderer != null) {
            renderer.setVR(isVR);
        }
        requestRender();
    }

    public void setZoomScale(Zoom zoom, float scale) {
        effects.setZoomScale(zoom, scale);
        requestRender();
    }

    public void changeFilter(FilterType filterType) {
        effects.setFilterType(filterType);
        requestRender();
    }

    public void setTranslation(float x, float y) {
        effects.setTranslation(x, y);
        requestRender();
    }

    /**
     * Whether saved photos carry the preview's effects; on by default.
     */
    public void setFileRenderer(boolean hasRenderFile) {
        this.hasRenderFile = hasRenderFile;
    }

    /**
     * Pauses (false) or resumes (true) drawing; resuming draws the latest frame at once.
     */
    public void setStartRender(boolean startRender) {
        isStartRender = startRender;
        if (startRender) {
            requestRender();
        }
    }

    public void setTexCoordArray(float[] texCoordArray) {
        effects.setTexCoordArray(texCoordArray);
        requestRender();
    }

    public void setVertexArray(float[] vertexArray) {
        effects.setVertexArray(vertexArray);
        requestRender();
    }

    public FilterType getFilterType() {
        return effects.getFilterType();
    }

    public Zoom getZoom() {
        return effects.getZoom();
    }

    public float getZoomScale() {
        return effects.getZoomScale();
    }

    public float getTranslationX() {
        return effects.getTranslationX();
    }

    public float getTranslationY() {
        return effects.getTranslationY();
    }

    public float[] getVertexArray() {
        return effects.getVertexArray();
    }

    public float[] getTexCoordArray() {
        return effects.getTexCoordArray();
    }
}
