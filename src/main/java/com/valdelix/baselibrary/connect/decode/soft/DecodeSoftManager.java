/*
 * Wraps the native software decoder as one shared instance. initDecode picks a decoder mode from
 * the current stream type. decodeFrame runs raw bytes through the decoder and hands each decoded
 * picture either to the frame cache or straight to the registered listener. release frees the
 * decoder. The size of the last frame is kept so the stream info is updated only when the size
 * changes.
 */
package com.valdelix.baselibrary.connect.decode.soft;

import com.valdelix.baselibrary.connect.GetStreamManager;
import com.valdelix.baselibrary.connect.decode.StreamInfoManager;
import com.valdelix.baselibrary.connect.decode.cache.FrameCacheManager;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.sdk.Define;
import com.valdelix.sdk.VNDK;

public class DecodeSoftManager {

    private static DecodeSoftManager mInstance;

    /**
     * Both start at 0, so the first decoded frame always reports its size; release sets them back
     * to 0.
     */
    private int lastFrameWidth = 0, lastFrameHeight = 0;

    private GetStreamManager.OnUpdateFrameListener onUpdateFrameListener;

    private DecodeSoftManager() {

    }

    public static DecodeSoftManager getInstance() {
        if (mInstance == null) {
            synchronized (DecodeSoftManager.class) {
                // Checked again under the class lock so that two threads racing on first use
                // create only one instance.
                if (mInstance == null) {
                    mInstance = new DecodeSoftManager();
                }
            }
        }
        return mInstance;
    }

    public void initDecode() {
        if (PlayInfo.streamType == PlayInfo.StreamType.H264
                || PlayInfo.streamType == PlayInfo.StreamType.H264_VGA
                || PlayInfo.streamType == PlayInfo.StreamType.YUV) {
            // Mode 0 serves H264, H264_VGA and YUV streams, and mode 1 serves H265; any other
            // stream type leaves the decoder uninitialised without an error.
            boolean initSuc = VNDK.initDecode(0);
            if (!initSuc) {
                throw new RuntimeException("初始化软解码器失败");
            }
        }
        if (PlayInfo.streamType == PlayInfo.StreamType.H265) {
            boolean initSuc = VNDK.initDecode(1);
            if (!initSuc) {
                throw new RuntimeException("初始化h265软解码器失败");
            }
        }
    }


    public void decodeFrame(byte[] bytes) {
        Define.FrameInfo frameInfo = VNDK.decodeFrame(bytes);
        byte[] frameBytes = frameInfo.getFrame();
        // A null frame means the decoder gave no picture for these bytes, so fps and size are left
        // untouched.
        if (frameBytes == null) {
            return;
        }
        StreamInfoManager.getInstance().setFps();
        int w = frameInfo.getWidth();
        int h = frameInfo.getHeight();
        if (lastFrameWidth != w || lastFrameHeight != h) {
            StreamInfoManager.getInstance().setFrameWidth(w);
            StreamInfoManager.getInstance().setFrameHeight(h);
        }
        // With caching on, the listener is not called here; the cache is scheduled and gets a new
        // FrameInfo built from this frame's bytes and size.
        if (FrameCacheManager.getInstance().isCacheFrameEnable()) {
            FrameCacheManager.getInstance().schedule();
            FrameCacheManager.getInstance().offer(new Define.FrameInfo(frameInfo.getFrame(), w, h));
        } else {
            if (onUpdateFrameListener != null) {
                onUpdateFrameListener.onUpdateFrame(frameInfo.getWidth(), frameInfo.getHeight(), frameInfo.getFrame());
            }
        }
        lastFrameWidth = w;
        lastFrameHeight = h;
    }

    public void release() {
        VNDK.releaseDecode();
        // Clearing the instance makes the next getInstance build a new manager, so the listener
        // set on this one no longer receives frames.
        mInstance = null;
        lastFrameWidth = 0;
        lastFrameHeight = 0;
    }

    public void setOnUpdateFrameListener(GetStreamManager.OnUpdateFrameListener onUpdateFrameListener) {
        this.onUpdateFrameListener = onUpdateFrameListener;
    }


}
