/*
 * Decodes H.264 with a MediaCodec in synchronous mode on its own thread, started when the
 * singleton is first created. decodeFrame only queues encoded data, and each call to
 * frameAvailableSoon adds one credit. The thread in run spends one credit per frame it takes from
 * the queue and passes to decode. decode feeds that frame to the codec and drains at most one
 * output buffer, which goes to the listener with the last known frame size. initCodec must run
 * first, or decode drops every frame.
 */
package com.valdelix.baselibrary.connect.decode.hard;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.util.Log;

import com.valdelix.baselibrary.connect.GetStreamManager;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.sdk.Define;

import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;

public class DecodeHardSyncManager implements Runnable {

    private static final String MIME_TYPE = MediaFormat.MIMETYPE_VIDEO_AVC; // video/avc
    private static DecodeHardSyncManager mInstance;
    /**
     * 30 * 1000 µs, so each dequeue call waits up to 30 ms.
     */
    private static final long DEFAULT_TIMEOUT_US = 30 * 1000L;
    private static final int MAX_QUEUE_SIZE = 50;
    private MediaCodec mCodec;


    private final Object mSync = new Object();
    /**
     * Count of pending drain requests, read and changed only while holding mSync.
     */
    private int mRequestDrain;

    private MediaCodec.BufferInfo mBufferInfo;

    private final ArrayBlockingQueue<byte[]> inputQueue = new ArrayBlockingQueue<byte[]>(MAX_QUEUE_SIZE);
    private final ArrayBlockingQueue<Define.FrameInfo> outputQueue = new ArrayBlockingQueue<Define.FrameInfo>(MAX_QUEUE_SIZE);

    private int formatWidth = 0;
    private int formatHeight = 0;

    /**
     * Each new instance starts its own decoding thread running run().
     */
    private DecodeHardSyncManager() {
        //子线程解码
        new Thread(this, getClass().getSimpleName()).start();
    }

    public static DecodeHardSyncManager getInstance() {
        if (mInstance == null) {
            // release does not clear mInstance, so later calls return the same instance and its
            // running thread.
            mInstance = new DecodeHardSyncManager();
        }
        return mInstance;
    }


    public void initCodec() {
        try {
            mBufferInfo = new MediaCodec.BufferInfo();

            MediaFormat mediaFormat = MediaFormat.createVideoFormat(MIME_TYPE, 1280, 720);
            mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                    MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);

            MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.ALL_CODECS);

            String decoderName = mediaCodecList.findDecoderForFormat(mediaFormat);
            Log.d("解码器", "name is " + decoderName);

            mCodec = MediaCodec.createByCodecName(decoderName);
            LogUtils.d("mCodec",mCodec.getName());

            mCodec.configure(mediaFormat, null, null, 0);

            mCodec.start();

            LogUtils.d("DecodeHardManager 硬解码创建成功 ");

        } catch (Throwable throwable) {
            LogUtils.e("DecodeHardManager 硬解码创建失败 :" + throwable.getCause());
            throwable.printStackTrace();
        }

    }


    public void release() {
        if (mCodec != null) {
            mCodec.stop();
            mCodec.release();
            mCodec = null;
        }
    }


    public boolean frameAvailableSoon() {
        synchronized (mSync) {
            mRequestDrain++;
            LogUtils.d("帧可用",mRequestDrain);
            mSync.notifyAll();
        }
        return true;
    }


    public void decodeFrame(byte[] frame) {
        // At 50 queued frames the offer fails and the new frame is dropped.
        inputQueue.offer(frame);
        LogUtils.d("线程循环 输入h264",inputQueue.size(),mRequestDrain);
    }

    @Override
    public void run() {
        while (true) {
            boolean localRequestDrain;
            synchronized (mSync) {
                // Takes one credit at a time, so three frameAvailableSoon calls allow up to three
                // decodes.
                localRequestDrain = (mRequestDrain > 0);
                if (localRequestDrain) mRequestDrain--;
            }
            LogUtils.d("localRequestDrain = " + localRequestDrain);
            // A credit taken while the input queue is empty is used up without decoding anything.
            if (localRequestDrain && inputQueue.size() > 0) {
                decode(inputQueue.poll());
            } else {
                synchronized (mSync) {
                    try {
                        // A credit added since the check above is not waited past.
                        if (mRequestDrain == 0) mSync.wait();
                    } catch (final InterruptedException e) {
                        // An interrupt ends the loop, and with it the decoding thread.
                        break;
                    }
                }
            }
        }
    }

    public void decode(byte[] frame) {
        // With no codec (before initCodec, after release, or creation failed) the frame is dropped.
        if (mCodec == null) {
            return;
        }
        // If no input buffer frees up within the timeout, this frame is dropped, but output is
        // still drained below.
        int inputBufferIndex = mCodec.dequeueInputBuffer(DEFAULT_TIMEOUT_US);
        if (inputBufferIndex >= 0) {
            ByteBuffer inputBuffer = mCodec.getInputBuffer(inputBufferIndex);
            if (inputBuffer != null) {
                inputBuffer.clear();
                inputBuffer.put(frame, 0, frame.length);
                inputBuffer.limit(frame.length);
                mCodec.queueInputBuffer(inputBufferIndex, 0, frame.length, System.nanoTime(), 0);
            }
        }

        // At most one output buffer is taken per call; other results, such as a timeout, leave
        // nothing to do.
        int outputBufferIndex = mCodec.dequeueOutputBuffer(mBufferInfo, DEFAULT_TIMEOUT_US);
        if (outputBufferIndex >= 0) {
            ByteBuffer outputBuffer = mCodec.getOutputBuffer(outputBufferIndex);
            if (outputBuffer != null) {
                outputBuffer.position(mBufferInfo.offset);
                outputBuffer.limit(mBufferInfo.offset + mBufferInfo.size);
                // After position and limit, remaining() equals mBufferInfo.size, so the array
                // holds exactly the frame.
                byte[] outData = new byte[outputBuffer.remaining()];
                outputBuffer.get(outData, 0, mBufferInfo.size);
                //回调数据，输出预览
                if (onUpdateFrameListener != null) {
                    // The listener runs on the decoding thread and gets a copy, not the codec's
                    // buffer.
                    onUpdateFrameListener.onUpdateFrame(formatWidth,formatHeight,outData);
                }
                mCodec.releaseOutputBuffer(outputBufferIndex, false);
                outputBuffer.clear();
            }
        } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            // format切换
            MediaFormat newFormat = mCodec.getOutputFormat();
            if (newFormat == null) {
                return;
            }
            // No frame is delivered on this call; the new size applies to outputs from later
            // calls.
            formatWidth = newFormat.getInteger(MediaFormat.KEY_WIDTH);
            formatHeight = newFormat.getInteger(MediaFormat.KEY_HEIGHT);
            return;
        }
    }


    public Define.FrameInfo getHardFrame() {

        if (outputQueue.size() <= 0) {
            // An empty queue gives a FrameInfo with null data and a 0 × 0 size rather than null.
            return new Define.FrameInfo(null, 0, 0);
        }

        return outputQueue.poll();

    }

    private GetStreamManager.OnUpdateFrameListener onUpdateFrameListener;

    public void setOnUpdateFrameListener(GetStreamManager.OnUpdateFrameListener onUpdateFrameListener) {
        this.onUpdateFrameListener = onUpdateFrameListener;
    }

}
