/*
 * Decodes an H.264 stream with an Android MediaCodec in asynchronous mode and passes raw decoded
 * frames on. Callers push encoded frames through decodeFrame into a queue, and the codec's
 * callback pulls one frame per free input buffer. Each finished output buffer is copied into a
 * byte array and reported to StreamInfoManager. The copy then goes to FrameCacheManager or
 * straight to the listener, tagged with the size from the latest output format change.
 * isSupportHardDecode and its helper decide whether hardware decoding may be used on this device,
 * and readList only logs the available codecs.
 */
package com.valdelix.baselibrary.connect.decode.hard;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.connect.GetStreamManager;
import com.valdelix.baselibrary.connect.decode.StreamInfoManager;
import com.valdelix.baselibrary.connect.decode.cache.FrameCacheManager;
import com.valdelix.baselibrary.utils.LogRecordUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.sdk.Define;

import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;

public class DecodeHardManager {

    private static final String MIME_TYPE = MediaFormat.MIMETYPE_VIDEO_AVC; // video/avc
    private static DecodeHardManager mInstance;
    private MediaCodec mCodec;
    /**
     * Holds encoded frames until the codec asks for input; at 1024 entries the offer in
     * decodeFrame fails and the frame is dropped.
     */
    private final ArrayBlockingQueue<byte[]> inputQueue = new ArrayBlockingQueue<byte[]>(1024);
    /**
     * Stay 0 until the codec reports its first output format, so any frame delivered before that
     * carries a 0 × 0 size.
     */
    private int frameWidth = 0;
    private int frameHeight = 0;

    private DecodeHardManager() {

    }

    public static DecodeHardManager getInstance() {
        if (mInstance == null) {
            synchronized (DecodeHardManager.class) {
                if (mInstance == null) {
                    mInstance = new DecodeHardManager();
                }
            }
        }
        return mInstance;
    }

    public void initDecode() {
        try {
            // The 1280 × 720 size only serves to pick and configure a decoder; the real frame size
            // is read back in onOutputFormatChanged.
            MediaFormat mediaFormat = MediaFormat.createVideoFormat(MIME_TYPE, 1280, 720);
            mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                    MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);

            MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.ALL_CODECS);

            // Searches all codecs, software ones included, for one that handles this format.
            String decoderName = mediaCodecList.findDecoderForFormat(mediaFormat);
            Log.d("解码器", "当前使用的 name is " + decoderName);
            LogRecordUtils.addLog("创建解码器 :" + decoderName);

            mCodec = MediaCodec.createByCodecName(decoderName);

            // The callback is set before configure, as MediaCodec requires for asynchronous mode;
            // from here on buffers arrive only through mCallback.
            mCodec.setCallback(mCallback);

            // No surface is given, so decoded frames come out as byte buffers that
            // onOutputBufferAvailable copies.
            mCodec.configure(mediaFormat, null, null, 0);

            mCodec.start();
        } catch (Throwable throwable) {
            // Failures are only logged, not rethrown, so callers get no signal besides the log.
            LogRecordUtils.addLog("硬解码创建失败 :" + throwable.getMessage());
            LogUtils.e("硬解码创建失败 :" + throwable.getMessage());
        }

    }


    public void release() {
        if (mCodec != null) {
            mCodec.stop();
            mCodec.release();
            mCodec = null;
        }
        inputQueue.clear();

        // Clearing the singleton makes the next getInstance create a new manager, which needs
        // initDecode again.
        mInstance = null;
    }

    public void decodeFrame(byte[] frame) {
        inputQueue.offer(frame);
    }


    MediaCodec.Callback mCallback = new MediaCodec.Callback() {

        @Override
        public void onInputBufferAvailable(MediaCodec codec, int index) {
            // Takes at most one queued frame per free input buffer, oldest first.
            byte[] data = inputQueue.poll();
            if (data != null) {
                ByteBuffer inputBuffer = codec.getInputBuffer(index);
                inputBuffer.clear();
                inputBuffer.put(data, 0, data.length);
                inputBuffer.limit(data.length);
                codec.queueInputBuffer(index, 0, data.length, System.nanoTime(), 0);
            } else {
                // With nothing waiting, the buffer is handed back empty instead of being held,
                // since the index is not kept for later.
                codec.queueInputBuffer(index, 0, 0, System.nanoTime(), 0);
            }
        }

        @Override
        public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
            ByteBuffer outputBuffer = codec.getOutputBuffer(index);
            if (outputBuffer == null) {
                LogUtils.e("outputBuffer is null");
                codec.releaseOutputBuffer(index, false);
                return;
            }
            // Only the bytes from info.offset to info.offset + info.size are the frame; copying
            // them lets the codec buffer be released right away.
            outputBuffer.position(info.offset);
            outputBuffer.limit(info.offset + info.size);
            byte[] outData = new byte[info.size];
            outputBuffer.get(outData);

            codec.releaseOutputBuffer(index, false);
            outputBuffer.clear();

            StreamInfoManager.getInstance().setFps();

            // With caching on, the first output starts the pacing thread (later schedule calls do
            // nothing) and each frame is queued; otherwise it goes to the listener on the codec's
            // callback thread.
            if (FrameCacheManager.getInstance().isCacheFrameEnable()) {
                FrameCacheManager.getInstance().schedule();
                FrameCacheManager.getInstance().offer(new Define.FrameInfo(outData,frameWidth,frameHeight));
            } else {
                if (onUpdateFrameListener != null) {
                    onUpdateFrameListener.onUpdateFrame(frameWidth,frameHeight,outData);
                }
            }
        }

        @Override
        public void onError(MediaCodec codec, MediaCodec.CodecException e) {
            LogUtils.e("异步解码错误: " + e.getMessage());
            LogRecordUtils.addLog("异步解码错误 :" + e.getMessage());
        }

        @Override
        public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
            // The values are kept for all later frames and also published to StreamInfoManager.
            frameWidth = format.getInteger(MediaFormat.KEY_WIDTH);
            frameHeight = format.getInteger(MediaFormat.KEY_HEIGHT);

            StreamInfoManager.getInstance().setFrameWidth(frameWidth);
            StreamInfoManager.getInstance().setFrameHeight(frameHeight);
        }
    };

    public boolean isSupportHardDecode() {
        MediaCodecList codecList =
                new MediaCodecList(MediaCodecList.REGULAR_CODECS);
        MediaCodecInfo[] codecInfos = codecList.getCodecInfos();

        // Only the first decoder that lists video/avc is examined; its verdict is final and later
        // candidates are never checked.
        for (MediaCodecInfo codec : codecInfos) {
            if (!codec.isEncoder()) {
                String[] supportedTypes = codec.getSupportedTypes();
                for (String type : supportedTypes) {
                    if (type.equalsIgnoreCase(MIME_TYPE)) {
                        String name = codec.getName();
                        Log.d("解码器", "codec:" + name + ",MIME=" + type);
                        LogRecordUtils.addLog("查找硬件的解码器 :" + name);
                        return isDecoderAllowed(name.toUpperCase());
                    }
                }
            }
        }
        return false;
    }

    private boolean isDecoderAllowed(String name) {
        String manufacturer = Build.MANUFACTURER.toUpperCase();

        LogRecordUtils.addLog("解码器：设备：" + manufacturer + " 解码器：" + name);
        LogUtils.d("解码器：设备：" + manufacturer + " 解码器：" + name);

        // Decoder names are upper-cased by the caller, so this match ignores case and refuses the
        // decoder on any device.
        if (name.contains("HISI")) {
            return false;
        }

        //VIVO 设备上的 MTK 解码器关闭硬解
        if (manufacturer.contains("VIVO")) {
            if (name.contains("MTK")) {
                return false;
            }
        }

        // Once the name checks pass, the result of BaseApplication.setDecodeType is the answer.
        return BaseApplication.getInstance().setDecodeType();
    }

    private GetStreamManager.OnUpdateFrameListener onUpdateFrameListener;

    public void setOnUpdateFrameListener(GetStreamManager.OnUpdateFrameListener onUpdateFrameListener) {
        this.onUpdateFrameListener = onUpdateFrameListener;
    }

    public void readList() {
        MediaCodecList codecList =
                new MediaCodecList(MediaCodecList.REGULAR_CODECS);
        MediaCodecInfo[] codecInfos = codecList.getCodecInfos();

        LogUtils.e("解码器列表：");
        //打印软解码器
        for (MediaCodecInfo codecInfo : codecInfos) {
            if (!codecInfo.isEncoder()) {
                String name = codecInfo.getName();
                // Names starting with OMX.google are logged as software codecs and all others as
                // hardware; decoders are logged before encoders.
                if (name.startsWith("OMX.google")) {
                    LogUtils.e("软解->" + name);
                }
            }
        }
        //打印硬解码器
        for (MediaCodecInfo codecInfo : codecInfos) {
            if (!codecInfo.isEncoder()) {
                String name = codecInfo.getName();
                if (!name.startsWith("OMX.google")) {
                    LogUtils.e("硬解->" + name);
                }
            }
        }

        LogUtils.e("编码器列表：");
        //打印软编码器
        for (MediaCodecInfo codecInfo : codecInfos) {
            if (codecInfo.isEncoder()) {
                String name = codecInfo.getName();
                if (name.startsWith("OMX.google")) {
                    LogUtils.e("软编->" + name);
                }
            }
        }
        //打印硬编码
        for (MediaCodecInfo codecInfo : codecInfos) {
            if (codecInfo.isEncoder()) {
                String name = codecInfo.getName();
                if (!name.startsWith("OMX.google")) {
                    LogUtils.e("硬编->" + name);
                }
            }
        }
    }

}
