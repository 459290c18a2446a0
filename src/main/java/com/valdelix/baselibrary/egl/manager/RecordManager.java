/*
 * Runs a video recorder on its own thread with a message loop, forwarding each command to the
 * EncoderManager singleton there. Public calls on the RecordManager singleton wrap their arguments
 * in a Message and post it to a RecordHandler. That handler runs on RecordThread and turns each
 * message code back into a call on the thread, which then calls EncoderManager while holding the
 * thread's lock. initThread must run first, since the handler exists only after the thread's
 * Looper is prepared. stopRecording posts stop and quit messages and drops the thread, so
 * recording again needs another initThread. A few setters skip the queue and call EncoderManager
 * directly from the caller's thread.
 */
package com.valdelix.baselibrary.egl.manager;

import android.opengl.EGLContext;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.valdelix.baselibrary.egl.encoder.MediaEncoder;
import com.valdelix.baselibrary.egl.filter.type.FilterType;
import com.valdelix.baselibrary.egl.util.Zoom;
import com.valdelix.baselibrary.model.DataPacket;
import com.valdelix.baselibrary.utils.LogRecordUtils;

import java.lang.ref.WeakReference;

public final class RecordManager {

    /**
     * Last path given to setOutputPath; it is also pushed straight to EncoderManager when set.
     */
    private String mOutputPath;
    /**
     * Lazily created in getInstance; there is no locking around the null check.
     */
    private static RecordManager mInstance = null;
    /**
     * Null before initThread and after stopRecording; most posting methods return early while it
     * is null.
     */
    private RecordThread mRecordThread;
    private final static boolean VERBOSE = true;

    private final static String TAG = "RecordManager";
    /**
     * Message codes posted by the public methods and matched in RecordHandler.handleMessage; any
     * other code makes the handler throw.
     */
    private final static int MSG_INIT_RECORDER = 0;
    private final static int MSG_START_RECORDING = 1;
    private final static int MSG_FRAME_AVAILABLE = 2;
    private final static int MSG_STOP_RECORDING = 4;
    private final static int MSG_PAUSE_RECORDING = 5;
    private final static int MSG_CONTINUE_RECORDING = 6;
    private final static int MSG_FRAME_RATE = 7;
    private final static int MSG_HIGH_DEFINITION = 8;
    private final static int MSG_ENABLE_AUDIO = 9;
    private final static int MSG_QUIT = 10;
    private final static int MSG_SET_TEXTURE_SIZE = 11;
    private final static int MSG_SET_DISPLAY_SIZE = 12;
    private final static int MSG_FRAME_BUFFER = 13;
    private final static int MSG_INSERT_PTS = 14;

    private final static int MSG_CHANGE_FILTER = 15;
    private final static int MSG_CHANGE_ZOOM = 16;

    private final static int MSG_CHANGE_TRANSLATION = 17;

    private final static int MSG_TIME_LAPSE_RECORD = 18;
    private final static int MSG_SLOW_RECORD = 19;

    /**
     * Creates the single instance on the first call and returns the same object afterwards.
     */
    public static RecordManager getInstance() {
        if (mInstance == null) {
            mInstance = new RecordManager();
        }
        return mInstance;
    }

    private RecordManager() {

    }

    /**
     * Blocks the caller until the new thread has built its handler, so methods called after this
     * find a non-null handler.
     */
    public void initThread() {
        mRecordThread = new RecordManager.RecordThread();
        mRecordThread.start();
        mRecordThread.waitUntilReady();
    }

    /**
     * Same as the three-argument form with no listener.
     */
    public void initRecorder(int width, int height) {
        initRecorder(width, height, null);
    }

    /**
     * The width and height go in arg1 and arg2 and the listener in obj. Unlike most posting
     * methods, there is no early return when the thread is absent, so this must follow initThread
     * and precede stopRecording.
     */
    public void initRecorder(int width, int height, final MediaEncoder.MediaEncoderListener listener) {
        RecordHandler handler = mRecordThread.getHandler();
        if (handler != null)
            handler.sendMessage(handler.obtainMessage(MSG_INIT_RECORDER, width, height, listener));
    }

    /**
     * The call is silently dropped when there is no thread or its handler is not yet or no longer
     * set.
     */
    public void setTextureSize(int texWidth, int texHeight) {

        if (mRecordThread == null)
            return;

        RecordHandler handler = mRecordThread.getHandler();
        if (handler != null)
            handler.sendMessage(handler.obtainMessage(MSG_SET_TEXTURE_SIZE, texWidth, texHeight));

    }

    public void setDisplaySize(int surWidth, int surHeight) {

        if (mRecordThread == null)
            return;

        RecordHandler handler = mRecordThread.getHandler();
        if (handler != null)
            handler.sendMessage(handler.obtainMessage(MSG_SET_DISPLAY_SIZE, surWidth, surHeight));

    }

    /**
     * The shared EGL context travels as the message object and is handed to
     * EncoderManager.startRecording on the record thread.
     */
    public void startRecording(EGLContext sharedContext) {

        if (mRecordThread == null)
            return;

        RecordHandler handler = mRecordThread.getHandler();
        if (handler != null)
            handler.sendMessage(handler.obtainMessage(MSG_START_RECORDING, sharedContext));
    }

    /**
     * Carries no data; the record thread only calls EncoderManager.frameAvailable.
     */
    public void frameAvailable() {

        if (mRecordThread == null)
            return;

        RecordHandler handler = mRecordThread.getHandler();
        if (handler != null)
            handler.sendMessage(handler.obtainMessage(MSG_FRAME_AVAILABLE));
    }

    /**
     * The packet object itself rides in the message and is drawn later on the record thread, after
     * this method has returned.
     */
    public void drawRecorderBuffer(DataPacket packet) {

        if (mRecordThread == null)
            return;

        RecordHandler handler = mRecordThread.getHandler();
        if (handler != null)
            handler.sendMessage(handler.obtainMessage(MSG_FRAME_BUFFER, packet));

    }


    public void changeFilter(FilterType filterType) {

        if (mRecordThread == null)
            return;

        RecordHandler handler = mRecordThread.getHandler();
        if (handler != null)
            handler.sendMessage(handler.obtainMessage(MSG_CHANGE_FILTER, filterType));
    }

    /**
     * Posts its own code, but the handler treats it exactly like a filter change and calls
     * changeFilter with the given type.
     */
    public void changeZoomScale(FilterType filterType) {

        if (mRecordThread == null)
            return;

        RecordHandler handler = mRecordThread.getHandler();
        if (handler != null)
            handler.sendMessage(handler.obtainMessage(MSG_CHANGE_ZOOM, filterType));
    }

    public void changeTranslation(FilterType filterType) {

        if (mRecordThread == null)
            return;

        RecordHandler handler = mRecordThread.getHandler();
        if (handler != null)
            handler.sendMessage(handler.obtainMessage(MSG_CHANGE_TRANSLATION, filterType));
    }

    /**
     * This and the setters below call EncoderManager directly on the caller's thread instead of
     * queueing. They can therefore take effect before messages that were posted earlier and are
     * still waiting.
     */
    public void setFilterType(FilterType filterType) {
        EncoderManager.getInstance().setFilterType(filterType);
    }

    public void setFileRenderer(boolean hasRenderFile) {
        EncoderManager.getInstance().setFileRenderer(hasRenderFile);
    }

    public void setZoomScale(Zoom zoom, float scale) {
        EncoderManager.getInstance().setZoomScale(zoom, scale);
    }

    public void setTranslation(float x, float y) {
        EncoderManager.getInstance().setTranslation(x, y);
    }

    public void setTexCoordArray(float[] texCoordArray) {
        EncoderManager.getInstance().setTexCoordArray(texCoordArray);
    }

    public void setVertexArray(float[] vertexArray) {
        EncoderManager.getInstance().setVertexArray(vertexArray);
    }

    /**
     * Shuts the thread down after the encoder stops. Queued commands other than frame buffers
     * still run before the stop.
     */
    public void stopRecording() {

        if (mRecordThread == null)
            return;

        RecordHandler handler = mRecordThread.getHandler();
        if (handler != null) {
            // Pending frame-buffer messages are discarded, so the stop is handled without first
            // drawing frames that were still queued.
            handler.removeMessages(MSG_FRAME_BUFFER);
            handler.sendMessage(handler.obtainMessage(MSG_STOP_RECORDING));
            // Posted after the stop message, so the loop ends only once stopRecording has run on
            // the record thread.
            handler.sendMessage(handler.obtainMessage(MSG_QUIT));

        }
        // Cleared right away, so later calls to the null-checked methods return without posting,
        // even before the thread has exited.
        mRecordThread = null;
    }

    public void pauseRecording() {

        if (mRecordThread == null)
            return;

        RecordHandler handler = mRecordThread.getHandler();
        if (handler != null)
            handler.sendMessage(handler.obtainMessage(MSG_PAUSE_RECORDING));
    }

    public void continueRecording() {

        if (mRecordThread == null)
            return;

        RecordHandler handler = mRecordThread.getHandler();
        if (handler != null)
            handler.sendMessage(handler.obtainMessage(MSG_CONTINUE_RECORDING));
    }


    /**
     * Like the other setters down to setEnableAudioRecording, this has no null check and needs a
     * thread from initThread that stopRecording has not cleared. The value is autoboxed into the
     * message object.
     */
    public void setFrameRate(int frameRate) {
        RecordHandler handler = mRecordThread.getHandler();
        if (handler != null)
            handler.sendMessage(handler.obtainMessage(MSG_FRAME_RATE, frameRate));
    }

    public void setInsertPTS(boolean flag) {
        RecordHandler handler = mRecordThread.getHandler();
        if (handler != null)
            handler.sendMessage(handler.obtainMessage(MSG_INSERT_PTS, flag));
    }

    public void setTimeLapseRecord(boolean flag) {
        RecordHandler handler = mRecordThread.getHandler();
        if (handler != null)
            handler.sendMessage(handler.obtainMessage(MSG_TIME_LAPSE_RECORD, flag));
    }

    public void setSlowRecord(boolean flag) {
        RecordHandler handler = mRecordThread.getHandler();
        if (handler != null)
            handler.sendMessage(handler.obtainMessage(MSG_SLOW_RECORD, flag));
    }

    public void enableHighDefinition(boolean highDefinition) {
        RecordHandler handler = mRecordThread.getHandler();
        if (handler != null)
            handler.sendMessage(handler.obtainMessage(MSG_HIGH_DEFINITION, highDefinition));
    }

    public void setEnableAudioRecording(boolean enableAudio) {
        RecordHandler handler = mRecordThread.getHandler();
        if (handler != null)
            handler.sendMessage(handler.obtainMessage(MSG_ENABLE_AUDIO, enableAudio));
    }

    /**
     * Owns the Looper that RecordHandler runs on, and each of its command methods runs only when
     * the handler dispatches a message.
     */
    private static class RecordThread extends Thread {

        /**
         * Guards mReady and mHandler for the startup handshake with waitUntilReady, and also
         * serialises every EncoderManager call made by this thread.
         */
        private final Object mReadyFence = new Object();
        private RecordHandler mHandler;
        private boolean mReady;

        @Override
        public void run() {
            // Looper.prepare must run before the Handler is built, because a Handler takes the
            // Looper of the thread that creates it.
            Looper.prepare();
            synchronized (mReadyFence) {
                mHandler = new RecordManager.RecordHandler(this);
                mReady = true;
                Log.d(TAG, "Record thread running");
                // Wakes the thread blocked in waitUntilReady once mReady and mHandler are both
                // set.
                mReadyFence.notify();
            }
            // Blocks here dispatching messages until MSG_QUIT calls quit on this Looper.
            Looper.loop();

            Log.d(TAG, "Record thread exiting");
            // After the loop ends, getHandler returns null, and the posting methods then skip
            // sending.
            synchronized (mReadyFence) {
                mReady = false;
                mHandler = null;
            }
        }

        /**
         * Waits until the record thread is ready to receive messages.
         * <p>
         * Call from a thread other than the record thread.
         */
        void waitUntilReady() {
            // The while loop re-checks mReady after each wake-up, so a spurious wake-up or an
            // interrupt, which is swallowed, just waits again.
            synchronized (mReadyFence) {
                while (!mReady) {
                    try {
                        mReadyFence.wait();
                    } catch (InterruptedException ie) { /* not expected */ }
                }
            }
        }

        /**
         * This and the following command methods run on the record thread; each logs the command
         * and then calls EncoderManager under mReadyFence.
         */
        void initRecorder(int outputWidth, int outputHeight, final MediaEncoder.MediaEncoderListener listener) {
            Log.d(TAG, "init recorder");
            LogRecordUtils.addLog("init recorder");
            synchronized (mReadyFence) {
                EncoderManager.getInstance().initRecorder(outputWidth, outputHeight, listener);
            }
        }

        void setTextureSize(int texWidth, int texHeight) {

            Log.d(TAG, "setTextureSize");
            synchronized (mReadyFence) {
                EncoderManager.getInstance().setTextureSize(texWidth, texHeight);
            }
        }

        void setDisplaySize(int surWidth, int surHeight) {
            Log.d(TAG, "setDisplaySize");
            synchronized (mReadyFence) {
                EncoderManager.getInstance().setDisplaySize(surWidth, surHeight);
            }
        }

        void startRecording(EGLContext sharedContext) {
            LogRecordUtils.addLog("start recording");
            Log.d(TAG, " start recording");
            synchronized (mReadyFence) {
                EncoderManager.getInstance().startRecording(sharedContext);
            }
        }

        void frameAvailable() {

            Log.d(TAG, "frame available");
            synchronized (mReadyFence) {
                EncoderManager.getInstance().frameAvailable();
            }
        }

        void drawRecorderBuffer(DataPacket packet) {
            Log.d(TAG, "draw recording frame");
            synchronized (mReadyFence) {
                EncoderManager.getInstance().drawRecorderBuffer(packet);
            }
        }

        void stopRecording() {
            LogRecordUtils.addLog("stop recording");
            Log.d(TAG, "stop recording");
            synchronized (mReadyFence) {
                EncoderManager.getInstance().stopRecording();
            }
        }

        void changeFilter(FilterType filterType) {
            LogRecordUtils.addLog("changeFilter");
            Log.d(TAG, "changeFilter");
            synchronized (mReadyFence) {
                EncoderManager.getInstance().changeFilter(filterType);
            }
        }

        void pauseRecording() {
            Log.d(TAG, "pause recording");
            synchronized (mReadyFence) {
                EncoderManager.getInstance().pauseRecording();
            }
        }

        void continueRecording() {
            Log.d(TAG, "continue recording");
            synchronized (mReadyFence) {
                EncoderManager.getInstance().continueRecording();
            }
        }


        void setFrameRate(int frameRate) {
            Log.d(TAG, "set frame rate: " + frameRate);
            synchronized (mReadyFence) {
                EncoderManager.getInstance().setFrameRate(frameRate);
            }
        }

        void setInsertPTS(boolean flag) {
            Log.d(TAG, "set frame rate: " + flag);
            synchronized (mReadyFence) {
                EncoderManager.getInstance().setInsertPTS(flag);
            }
        }


        void setTimeLapseRecord(boolean flag) {
            Log.d(TAG, "set TimeLapsePhotography: " + flag);
            synchronized (mReadyFence) {
                EncoderManager.getInstance().setTimeLapseRecord(flag);
            }
        }

        void setSlowRecord(boolean flag) {
            Log.d(TAG, "set DelayedPhotograph: " + flag);
            synchronized (mReadyFence) {
                EncoderManager.getInstance().setSlowRecord(flag);
            }
        }

        void enableHighDefinition(boolean highDefinition) {
            Log.d(TAG, "enable highDefinition ? " + highDefinition);
            synchronized (mReadyFence) {
                EncoderManager.getInstance().enableHighDefinition(highDefinition);
            }
        }

        void setEnableAudioRecording(boolean enableAudio) {
            LogRecordUtils.addLog("enable audio recording ? " + enableAudio);
            Log.d(TAG, "enable audio recording ? " + enableAudio);
            synchronized (mReadyFence) {
                EncoderManager.getInstance().setEnableAudioRecording(enableAudio);
            }
        }

        /**
         * Returns null before run has built the handler and after the loop has exited.
         */
        public RecordHandler getHandler() {
            return mHandler;
        }
    }

    /**
     * Decodes each message on the record thread and dispatches it to the matching RecordThread
     * method.
     */
    private static class RecordHandler extends Handler {
        /**
         * Weak, so the handler does not by itself keep the thread object reachable.
         */
        private WeakReference<RecordManager.RecordThread> mWeakRecordThread;

        public RecordHandler(RecordManager.RecordThread recordThread) {
            mWeakRecordThread = new WeakReference<RecordManager.RecordThread>(recordThread);
        }

        @Override
        public void handleMessage(Message inputMessage) {

            int what = inputMessage.what;
            // If the thread object has already been collected, the message is logged and dropped.
            RecordManager.RecordThread recordThread = mWeakRecordThread.get();
            if (recordThread == null) {
                Log.w(TAG, "RecordHandler.handleMessage: encoder is null");
                return;
            }

            switch (what) {
                case MSG_INIT_RECORDER: {
                    // arg1 and arg2 carry the two ints and obj carries the listener, which may be
                    // null from the two-argument initRecorder.
                    int outputWidth = inputMessage.arg1;
                    int outputHeight = inputMessage.arg2;
                    MediaEncoder.MediaEncoderListener listener = (MediaEncoder.MediaEncoderListener) inputMessage.obj;
                    recordThread.initRecorder(outputWidth, outputHeight, listener);
                    break;
                }
                case MSG_SET_TEXTURE_SIZE: {
                    int texWidth = inputMessage.arg1;
                    int texHeight = inputMessage.arg2;
                    recordThread.setTextureSize(texWidth, texHeight);
                    break;
                }
                case MSG_SET_DISPLAY_SIZE: {
                    int surWidth = inputMessage.arg1;
                    int surHeight = inputMessage.arg2;
                    recordThread.setDisplaySize(surWidth, surHeight);
                    break;
                }
                case MSG_START_RECORDING: {
                    EGLContext sharedContext = (EGLContext) inputMessage.obj;
                    recordThread.startRecording(sharedContext);
                    break;
                }
                case MSG_FRAME_AVAILABLE: {
                    recordThread.frameAvailable();
                    break;
                }
                case MSG_FRAME_BUFFER: {
                    DataPacket data = (DataPacket) inputMessage.obj;
                    recordThread.drawRecorderBuffer(data);
                    break;
                }
                case MSG_STOP_RECORDING: {
                    recordThread.stopRecording();
                    break;
                }
                case MSG_CHANGE_FILTER:
                // The zoom and translation messages carry the filter type, as the filter change
                // does; their values reach EncoderManager through setZoomScale and setTranslation.
                case MSG_CHANGE_ZOOM:
                case MSG_CHANGE_TRANSLATION: {
                    FilterType filterType = (FilterType) inputMessage.obj;
                    recordThread.changeFilter(filterType);
                    break;
                }
                case MSG_PAUSE_RECORDING: {
                    recordThread.pauseRecording();
                    break;
                }
                case MSG_CONTINUE_RECORDING: {
                    recordThread.continueRecording();
                    break;
                }

                case MSG_FRAME_RATE: {
                    // The int or boolean was autoboxed when posted, and this cast unboxes it
                    // again.
                    int frameRate = (int) inputMessage.obj;
                    recordThread.setFrameRate(frameRate);
                    break;
                }
                case MSG_INSERT_PTS: {
                    boolean flag = (boolean) inputMessage.obj;
                    recordThread.setInsertPTS(flag);
                    break;
                }

                case MSG_TIME_LAPSE_RECORD: {
                    boolean flag = (boolean) inputMessage.obj;
                    recordThread.setTimeLapseRecord(flag);
                    break;
                }
                case MSG_SLOW_RECORD: {
                    boolean flag = (boolean) inputMessage.obj;
                    recordThread.setSlowRecord(flag);
                    break;
                }
                case MSG_HIGH_DEFINITION: {
                    boolean highDefinition = (boolean) inputMessage.obj;
                    recordThread.enableHighDefinition(highDefinition);
                    break;
                }
                case MSG_ENABLE_AUDIO: {
                    boolean enableAudio = (boolean) inputMessage.obj;
                    recordThread.setEnableAudioRecording(enableAudio);
                    break;
                }
                case MSG_QUIT: {
                    // Stops this thread's Looper, so run continues past Looper.loop and clears its
                    // handler.
                    Looper.myLooper().quit();
                    break;
                }
                default:
                    // A message code with no case here is a programming error, and the exception
                    // is thrown on the record thread.
                    throw new RuntimeException("Unhandled msg what = " + what);
            }
        }
    }

    /**
     * Returns only what setOutputPath last stored, and null if it was never called.
     */
    public String getOutputPath() {
        return mOutputPath;
    }

    /**
     * Stores the path and forwards it at once on the caller's thread, without going through the
     * record thread.
     */
    public void setOutputPath(String outputPath) {
        mOutputPath = outputPath;
        EncoderManager.getInstance().setOutputPath(mOutputPath);
    }
}
