/*
 * Delays decoded frames in a bounded queue and releases them to a listener at a steady pace.
 * Producers call offer, which also pushes out the oldest frames whenever more than
 * CACHE_FRAME_SIZE are waiting. schedule starts one background thread that takes a single frame
 * per FRAME_INTERVAL_TIME tick. Both paths lock on the instance and share one listener, so frames
 * arrive in queue order. schedule reads the two static settings once, so they must be set before
 * it runs.
 */
package com.valdelix.baselibrary.connect.decode.cache;

import com.valdelix.baselibrary.connect.GetStreamManager;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.sdk.Define;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class FrameCacheManager {

    private static FrameCacheManager mInstance;
    /**
     * Fixed capacity of 50; once full, offer returns false and the incoming frame is discarded.
     */
    private final ArrayBlockingQueue<Define.FrameInfo> mCacheQueue = new ArrayBlockingQueue<Define.FrameInfo>(50);
    public static int CACHE_FRAME_SIZE = 0;
    public static long FRAME_INTERVAL_TIME = 0;
    /**
     * Keeps schedule from creating a second executor for the same manager; release clears it.
     */
    private boolean mSchedulerStarted = false;
    private ScheduledExecutorService mExecutorService;
    private GetStreamManager.OnUpdateFrameListener onUpdateFrameListener;

    private FrameCacheManager() {
    }

    public static FrameCacheManager getInstance() {
        if (mInstance == null) {
            synchronized (FrameCacheManager.class) {
                if (mInstance == null) {
                    mInstance = new FrameCacheManager();
                }
            }
        }
        return mInstance;
    }

    public void schedule() {
        if (!mSchedulerStarted) {
            mSchedulerStarted = true;
            LogUtils.d("启动缓存定时线程",CACHE_FRAME_SIZE,FRAME_INTERVAL_TIME);
            mExecutorService = Executors.newSingleThreadScheduledExecutor();
            // Delay and period are both in microseconds, and the first poll waits for the cache to
            // fill: 5 frames at 40000 µs give a 200000 µs (0.2 s) delay, then one tick every 40000
            // µs.
            mExecutorService.scheduleAtFixedRate(new PollFrameRunnable(), CACHE_FRAME_SIZE * FRAME_INTERVAL_TIME, FRAME_INTERVAL_TIME,TimeUnit.MICROSECONDS);
        }
    }

    public synchronized void offer(Define.FrameInfo frameInfo) {
        // Drains down to exactly CACHE_FRAME_SIZE before adding, handing each removed frame
        // straight to the listener; with a size of 3 and 5 queued, two frames are delivered and
        // the new one makes 4.
        if (mCacheQueue.size() > CACHE_FRAME_SIZE) {
            while (mCacheQueue.size() > CACHE_FRAME_SIZE) {
                Define.FrameInfo frame = mCacheQueue.poll();
                if (onUpdateFrameListener != null && frame != null) {
                    onUpdateFrameListener.onUpdateFrame(frame.getWidth(),frame.getHeight(),frame.getFrame());
                }
            }

        }
        mCacheQueue.offer(frameInfo);
    }

    public boolean isCacheFrameEnable() {
        // DecodeHardManager checks this before calling schedule and offer.
        return CACHE_FRAME_SIZE != 0 && FRAME_INTERVAL_TIME != 0;
    }

    public void setOnUpdateFrameListener(GetStreamManager.OnUpdateFrameListener onUpdateFrameListener) {
        this.onUpdateFrameListener = onUpdateFrameListener;
    }

    public void release() {
        if (mExecutorService != null) {
            mExecutorService.shutdown();
            mExecutorService = null;
        }
        mCacheQueue.clear();
        CACHE_FRAME_SIZE = 0;
        FRAME_INTERVAL_TIME = 0;
        mSchedulerStarted = false;
        // The next getInstance builds a fresh manager with an empty queue and no listener.
        mInstance = null;
    }


    private class PollFrameRunnable implements Runnable {

        @Override
        public void run() {
            // Each tick delivers at most one frame. An empty queue skips the tick. The lock keeps
            // it from delivering while offer drains, so frames leave one at a time and in order.
            synchronized (FrameCacheManager.this) {
                if (mCacheQueue.size() > 0 ) {
                    Define.FrameInfo frame = mCacheQueue.poll();
                    if (onUpdateFrameListener != null && frame != null) {
                        onUpdateFrameListener.onUpdateFrame(frame.getWidth(),frame.getHeight(),frame.getFrame());
                    }
                }
            }
        }
    }


}
