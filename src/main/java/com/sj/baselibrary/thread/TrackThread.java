/*
 * Feeds the newest video frame given to setYuvInfo to the native tracker JNIManage.setYUVData and
 * reports back through the supplied Handler. When the call returns true, it switches follow off
 * and sends TRACK_LOSE. It then always sends TRACK_RESULT with the rect array and TRACK_TIME with
 * the elapsed milliseconds. A frame set before the previous one was taken replaces it, so only the
 * newest waiting frame is processed. setFollowData supplies a target and turns following on, and
 * cancel ends the loop after the current pass.
 */
package com.sj.baselibrary.thread;

import android.os.Handler;
import android.os.Message;

import com.valdelix.macrochip.sdk.JNIManage;

public class TrackThread extends Thread {

    /**
     * These are the what codes posted to callBackHandler. Receivers tell the three messages apart
     * by them.
     */
    public static final int TRACK_LOSE = 180600;
    public static final int TRACK_RESULT = 180601;
    public static final int TRACK_TIME = 180602;

    private Handler callBackHandler;
    /**
     * The native call writes into this one array on every frame.
     */
    private int[] resultRect = new int[4];
    private volatile byte[] nowYuvData;
    private int yuvWidth;
    private int yuvHeight;
    private int[] followData = new int[4];
    private volatile boolean run = true;
    private volatile boolean follow;


    public TrackThread(Handler handler) {
        this.callBackHandler = handler;
    }

    @Override
    public void run() {
        super.run();
        while (run) {
            if (nowYuvData != null) {
                byte[] yuvData;
                int width, height;
                // The frame and its size are taken together, and the frame is cleared here so
                // each is processed once while one set during processing waits for the next turn.
                synchronized (this) {
                    yuvData = nowYuvData;
                    width = yuvWidth;
                    height = yuvHeight;
                    nowYuvData = null;
                }
                long nowTime = System.currentTimeMillis();
                // The frame, its size, the follow flag and followData go in, and resultRect comes
                // back filled.
                boolean lost = JNIManage.setYUVData(yuvData, width, height, resultRect, follow, followData);
                if(lost) {
                    follow = false;
                    callBackHandler.sendEmptyMessage(TRACK_LOSE);
                }
                Message message = new Message();
                // The message carries the shared array itself, which the next native call writes
                // again.
                message.obj = resultRect;
                message.what = TRACK_RESULT;
                callBackHandler.sendMessage(message);
                // The time covers the native call plus the two message sends. The value is posted
                // as a boxed Long.
                long deltaTime = System.currentTimeMillis() - nowTime;
                Message timeMessage = new Message();
                timeMessage.obj = deltaTime;
                timeMessage.what = TRACK_TIME;
                callBackHandler.sendMessage(timeMessage);
            }
        }
    }

    /**
     * 设置需处理视频源
     */
    public synchronized void setYuvInfo(byte[] nowYuvData, int width, int height) {
        this.nowYuvData = nowYuvData;
        this.yuvWidth = width;
        this.yuvHeight = height;
    }

    /**
     * 设置跟踪数据
     */
    public void setFollowData(int[] followData) {
        // Setting the target turns following on straight away, and the next processed frame passes
        // it to the native call.
        this.followData = followData;
        this.follow = true;
    }

    public void setFollow(boolean follow){
        this.follow = follow;
    }

    /**
     * 结束
     */
    public void cancel() {
        // The loop checks this flag only between passes, so a frame already being processed still
        // sends its messages.
        run = false;
    }
}
