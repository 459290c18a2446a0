package com.valdelix.baselibrary.egl.manager;

import android.opengl.EGLContext;

import com.valdelix.baselibrary.egl.encoder.MediaEncoder;
import com.valdelix.baselibrary.egl.filter.type.FilterType;
import com.valdelix.baselibrary.egl.util.FrameConverter;
import com.valdelix.baselibrary.egl.util.Zoom;
import com.valdelix.baselibrary.helper.FunctionHelper;
import com.valdelix.baselibrary.model.DataPacket;
import com.valdelix.baselibrary.utils.LogUtils;

/**
 * The recorder behind RecordManager, called on its record thread (the setters RecordManager
 * calls directly excepted). Each frame is drawn in Java with the recording's effects into an I420
 * frame of the display size (VideoPixelHelper's; 0 keeps the frame's size, rounded down to even)
 * and encoded by MediaEncoder; the size is fixed by the first frame. No GL is used, so the shared
 * EGL context of startRecording is not needed.
 * <p>
 * Time stamps: the recording clock, except with insert-PTS or time-lapse (frame n at n / frame
 * rate) and slow recording (frame n at n / 30), which play their frames at an even rate.
 * Errors go to FunctionHelper.sendRecorderError.
 */
public class EncoderManager {

    private static final int SLOW_FRAME_RATE = 30;
    private static EncoderManager mInstance;

    private final FrameConverter effects = new FrameConverter();
    private String outputPath;
    private MediaEncoder encoder;
    private boolean started;
    private int displayWidth;
    private int displayHeight;
    private int frameRate = 25;
    private boolean insertPTS;
    private boolean timeLapseRecord;
    private boolean slowRecord;
    private boolean highDefinition;
    private boolean enableAudio;
    private boolean hasRenderFile = true;
    private boolean paused;
    private long frameCount;
    private long lastPts;
    private byte[] frame;

    public static synchronized EncoderManager getInstance() {
        if (mInstance == null) {
            mInstance = new EncoderManager();
        }
        return mInstance;
    }

    private EncoderManager() {
    }

    /**
     * Opens the output file and reports onPrepared on this thread.
     */
    public void initRecorder(int width, int height, MediaEncoder.MediaEncoderListener listener) {
        if (encoder != null) {
            stopRecording();
        }
        displayWidth = width;
        displayHeight = height;
        frameCount = 0;
        lastPts = -1;
        paused = false;
        try {
            encoder = new MediaEncoder(outputPath, listener);
        } catch (Exception e) {
            fail(e);
            return;
        }
        if (listener != null) {
            listener.onPrepared(encoder);
        }
    }

    public void setTextureSize(int width, int height) {
        // The frame's own size comes with each DataPacket.
    }

    public void setDisplaySize(int width, int height) {
        displayWidth = width;
        displayHeight = height;
    }

    public void startRecording(EGLContext sharedContext) {
        if (encoder != null && !started) {
            started = true;
            encoder.start(enableAudio);
        }
    }

    /**
     * Frames come as DataPackets through drawRecorderBuffer; there is no GL texture to take.
     */
    public void frameAvailable() {
    }

    public void drawRecorderBuffer(DataPacket packet) {
        if (encoder == null || !started || paused || packet == null) {
            return;
        }
        try {
            if (!encoder.isVideoPrepared()) {
                int width = (displayWidth > 0 ? displayWidth : packet.getWidth()) & ~1;
                int height = (displayHeight > 0 ? displayHeight : packet.getHeight()) & ~1;
                if (width <= 0 || height <= 0) {
                    return;
                }
                int rate = slowRecord ? SLOW_FRAME_RATE : frameRate;
                encoder.prepareVideo(width, height, rate, (int) (width * height * rate * (highDefinition ? 0.25f : 0.125f)));
                frame = new byte[width * height * 3 / 2];
            }
            (hasRenderFile ? effects : new FrameConverter()).toI420(packet, encoder.getWidth(), encoder.getHeight(), frame);
            encoder.encodeFrame(frame, nextPts());
        } catch (Exception e) {
            started = false;
            fail(e);
        }
    }

    private long nextPts() {
        long pts;
        if (slowRecord) {
            pts = frameCount * 1000000L / SLOW_FRAME_RATE;
        } else if (insertPTS || timeLapseRecord) {
            pts = frameCount * 1000000L / frameRate;
        } else {
            pts = encoder.getTimeUs();
        }
        frameCount++;
        lastPts = Math.max(pts, lastPts + 1);
        return lastPts;
    }

    /**
     * Finishes the file; the encoder reports onStopped and onReleased on this thread.
     */
    public void stopRecording() {
        MediaEncoder stopping = encoder;
        encoder = null;
        started = false;
        if (stopping != null) {
            stopping.stop();
        }
    }

    private void fail(Exception e) {
        LogUtils.e("recorder", e);
        FunctionHelper.sendRecorderError(e);
    }

    public void changeFilter(FilterType filterType) {
        effects.setFilterType(filterType);
    }

    public void setFilterType(FilterType filterType) {
        effects.setFilterType(filterType);
    }

    public void pauseRecording() {
        paused = true;
        if (encoder != null) {
            encoder.pause();
        }
    }

    public void continueRecording() {
        paused = false;
        if (encoder != null) {
            encoder.resume();
        }
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate > 0 ? frameRate : 25;
    }

    public void setInsertPTS(boolean insertPTS) {
        this.insertPTS = insertPTS;
    }

    public void setTimeLapseRecord(boolean timeLapseRecord) {
        this.timeLapseRecord = timeLapseRecord;
    }

    public void setSlowRecord(boolean slowRecord) {
        this.slowRecord = slowRecord;
    }

    /**
     * Twice the bit rate: 0.25 instead of 0.125 bits per pixel and frame.
     */
    public void enableHighDefinition(boolean highDefinition) {
        this.highDefinition = highDefinition;
    }

    public void setEnableAudioRecording(boolean enableAudio) {
        this.enableAudio = enableAudio;
    }

    /**
     * Whether the recording carries the effects (filter, zoom, translation, quad); on by default.
     */
    public void setFileRenderer(boolean hasRenderFile) {
        this.hasRenderFile = hasRenderFile;
    }

    public void setZoomScale(Zoom zoom, float scale) {
        effects.setZoomScale(zoom, scale);
    }

    public void setTranslation(float x, float y) {
        effects.setTranslation(x, y);
    }

    public void setTexCoordArray(float[] texCoordArray) {
        effects.setTexCoordArray(texCoordArray);
    }

    public void setVertexArray(float[] vertexArray) {
        effects.setVertexArray(vertexArray);
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }
}
