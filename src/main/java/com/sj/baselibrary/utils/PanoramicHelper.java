/*
 * Captures frames for a panorama while the heading turns, then stitches them natively. After
 * start, the caller feeds headings through setNowAngle and frames through setYuvData. The first
 * frame is kept at once; each later frame is kept when the heading reaches the start heading plus
 * 40 degrees per frame already kept, wrapped at 360. Reaching 11 frames, or a call from outside,
 * runs stop. stop hands the list and the last frame size to JNIManage.imageStitchByYUVs on a new
 * thread, which writes a new image file. Every listener callback is posted to the main looper.
 */
package com.sj.baselibrary.utils;

import android.os.Handler;
import android.os.Looper;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.utils.FileUtils;
import com.valdelix.baselibrary.utils.LogRecordUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.macrochip.sdk.JNIManage;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 描述:全景拍摄辅助类
 */
public class PanoramicHelper {

    private static final int MAX_COUNT = 11;
    private static final int INTERVAL_ANGLE = 40;

    /**
     * 标志，记录是否正在全景拍摄
     */
    private boolean isStart = false;
    private int startAngle;
    private int nowAngle;
    private int yuvWidth, yuvHeight;
    private final List<byte[]> panoramicList = new ArrayList<>();
    private final Handler mHandler;
    private OnStateListener onStateListener;


    public PanoramicHelper() {
        // -100 marks that no start heading has been captured yet.
        startAngle = -100;
        mHandler = new Handler(Looper.getMainLooper());
    }


    /*
     * 设置当前角度
     *
     * @params nowAngle
     *              当前角度
     */
    public void setNowAngle(int nowAngle) {
        this.nowAngle = nowAngle;
        // Only the first heading after start is captured, so every 40-degree target is measured
        // from it.
        if (isStart && startAngle == -100) {
            startAngle = nowAngle;
        }
    }

    /*
     * 传入一帧yuv数据
     *
     * @params yuv
     *              yuv数据
     */
    public synchronized void setYuvData(final byte[] yuv,final int width,final int height) {
        this.yuvWidth=width;
        this.yuvHeight =height;
        // The first frame does not wait for a start heading, so its log may show -100. Later
        // frames are added only once a start heading exists.
        if (isStart && panoramicList.isEmpty()) { //list添加第一帧
            panoramicList.add(yuv);
            String msg= String.format(Locale.CHINA,"全景拍摄-->添加第一帧,%d",startAngle);
            LogUtils.print(msg);
            LogRecordUtils.addLog(msg);
            mHandler.post(() -> {
                if (onStateListener != null) {
                    onStateListener.onInitStitch();
                    // Progress divides by 12, not 11: one frame gives 8, and all 11 frames give
                    // 91.
                    int progress = (int) (panoramicList.size() / ((float) MAX_COUNT + 1) * 100);
                    onStateListener.onStitchPercentage(progress);
                }
            });
        } else if (isStart && startAngle != -100) {
            //size*40+startAngle   计算期望的角度值
            int offsetAngle = panoramicList.size() * INTERVAL_ANGLE;
            // This handles the wrap past 360. With startAngle 30 and nine frames kept, the target
            // is 390 % 360 = 30. A heading such as 355 would already pass the >= 30 test, so
            // frames are skipped until the heading drops to 40 or below.
            if ((startAngle + offsetAngle) % 360 < INTERVAL_ANGLE && nowAngle > INTERVAL_ANGLE) {
                return;
            }
            // Example: with startAngle 30 and one frame kept, the target is 70, so the next frame
            // is kept once the heading is 70 or more.
            if (nowAngle >= (startAngle + offsetAngle)%360) {
                panoramicList.add(yuv);
                mHandler.post(() -> {
                    if (onStateListener != null) {
                        LogUtils.d("进度", panoramicList.size());
                        int progress = (int) (panoramicList.size() / ((float) MAX_COUNT + 1) * 100);
                        onStateListener.onStitchPercentage(progress);
                    }
                });
                String msg= String.format(Locale.CHINA,"全景拍摄-->添加第%d帧,%d",panoramicList.size() ,nowAngle);
                LogUtils.print(msg);
                LogRecordUtils.addLog(msg);
                //全景拍摄最多为11张
                if (panoramicList.size() >= MAX_COUNT ){
                    // stop clears isStart, so later frames are ignored until start is called
                    // again.
                    stop();
                }
            }
        }
    }

    /*
     * 开始拍照
     */
    public void start(){
        // Resetting the sentinel and the list makes each run capture a fresh start heading and a
        // fresh set of frames.
        startAngle=-100;
        panoramicList.clear();
        isStart = true;
    }

    /*
     * 停止拍照并开始拼接
     */
    public void stop(){
        String msg="全景拍摄-->停止";
        LogUtils.print(msg);
        LogRecordUtils.addLog(msg);
        isStart = false;
        mHandler.post(()-> {
            if (onStateListener != null) {
                onStateListener.onStartStitch();
            }
        });

        new Thread() {
            @Override
            public void run() {
                super.run();
                final long startTime = System.currentTimeMillis();
                // Stitching runs off the main thread. The native call gets the size of the most
                // recent frame and uses it for every frame in the list.
                final String savePath = FileUtils.createImageFile(BaseApplication.SAVE_PATH).getAbsolutePath();
                final int result = JNIManage.imageStitchByYUVs(yuvWidth, yuvHeight, panoramicList, savePath);
                long delTime = System.currentTimeMillis() - startTime;
                // A non-zero result from the native call counts as success, both here and in
                // onStitchFinish.
                String msg=String.format(Locale.CHINA,"全景拍摄-->拼接 %s,耗时%d毫秒",(result != 0 ? "成功" : "失败"),delTime);
                LogUtils.print(msg);
                LogRecordUtils.addLog(msg);
                mHandler.post(() -> {
                    if (onStateListener != null) {
                        onStateListener.onStitchFinish(result != 0);
                    }
                });
            }
        }.start();
    }

    public void setOnStateListener(OnStateListener onStateListener) {
        this.onStateListener = onStateListener;
    }

    public interface OnStateListener {
        void onInitStitch();
        void onStartStitch();
        void onStitchPercentage(int percentage);
        void onStitchFinish(boolean success);
    }
}
