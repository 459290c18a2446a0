/*
 * A lazily created singleton collects its counts through setFps and setFrameSize. Each count
 * checks how long the current period has run; once it passes a second, it logs and resets through
 * release, so nothing is logged until a frame or chunk arrives.
 */
package com.valdelix.baselibrary.connect.decode;

import com.valdelix.baselibrary.utils.LogUtils;

/**
 * Counts the video stream's frames and bytes and logs size, frame rate and data rate once a
 * second.
 */
public class StreamInfoManager {

    private static StreamInfoManager mInstance;
    private int frameWidth;
    private int frameHeight;
    private int frames;
    private long bytes;
    private long periodStart = System.currentTimeMillis();

    public static synchronized StreamInfoManager getInstance() {
        if (mInstance == null) mInstance = new StreamInfoManager();
        return mInstance;
    }

    public void setFrameWidth(int width) {
        frameWidth = width;
    }

    public void setFrameHeight(int height) {
        frameHeight = height;
    }

    public synchronized void setFps() {
        frames++;
        report();
    }

    public synchronized void setFrameSize(int len) {
        bytes += len;
        report();
    }

    public synchronized void release() {
        frames = 0;
        bytes = 0;
        periodStart = System.currentTimeMillis();
    }

    private void report() {
        long now = System.currentTimeMillis();
        if (now - periodStart < 1000) return;
        // Rates use the elapsed milliseconds. For example, 45 frames in 1500 ms give 45*1000/1500
        // = 30 fps, and 750000 bytes in 1500 ms give 500 bytes per millisecond, reported as kB/s.
        LogUtils.d("stream", frameWidth + "x" + frameHeight, frames * 1000 / (now - periodStart) + "fps",
                bytes / (now - periodStart) + "kB/s");
        release();
    }
}
