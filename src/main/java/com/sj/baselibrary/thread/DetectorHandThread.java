package com.sj.baselibrary.thread;

import android.os.Handler;

import com.valdelix.macrochip.sdk.JNIManage;

/**
 * Watches the latest frame for a hand with JNIManage.detectHand, checking about ten times a
 * second. On a hand it stops checking until setAction(true) and posts 180501 (obj null: start the
 * photo countdown) for type 1, or 180502 (start or stop a video) for type 0. Frames without a
 * size (-1, the JPEG path) are ignored, and the photo gesture is not checked while recording.
 */
public class DetectorHandThread extends Thread {

    private final Handler handler;
    private volatile int detectorType;
    private volatile boolean recording;
    private volatile boolean action = true;
    private volatile boolean running = true;
    private byte[] yuv;
    private int width, height;

    public DetectorHandThread(Handler handler) {
        this.handler = handler;
    }

    /** 1 = gesture photo, 0 = gesture video. */
    public void setDetectorType(int type) {
        detectorType = type;
    }

    /** Keeps the latest I420 frame; frames with no size are ignored. */
    public synchronized void setYuvInfo(byte[] yuv, int width, int height) {
        if (yuv == null || width <= 0 || height <= 0) return;
        this.yuv = yuv;
        this.width = width;
        this.height = height;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    /** Turns checking on or off; it is turned off by each detected hand. */
    public void setAction(boolean action) {
        this.action = action;
    }

    /** Ends the loop within one check interval. */
    public void cancel() {
        running = false;
        interrupt();
    }

    @Override
    public void run() {
        while (running) {
            byte[] frame;
            int w, h;
            synchronized (this) {
                frame = yuv;
                w = width;
                h = height;
                yuv = null;
            }
            int type = detectorType;
            if (frame != null && action && !(type == 1 && recording)
                    && JNIManage.detectHand(frame, w, h) == 1 && running) {
                action = false;
                handler.sendEmptyMessage(type == 1 ? 180501 : 180502);
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
