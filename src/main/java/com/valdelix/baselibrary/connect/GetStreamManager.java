/*
 * Runs the device video pipeline as a single instance: start picks the USB transport, or else a
 * TCP or UDP client on port 8888, and every received chunk is pushed into the native VNDK stream
 * through onReceive. The first onConnectSuccess after a start creates the native stream, sets up
 * the soft or hard decoder and launches GetOneFrameThread, which pulls frames back out of VNDK.
 * That thread sends H264/H265 to the decoder, pads Y-only frames into I420 and passes other frames
 * through raw to the listener. reconnectRunnable on one handler retries while the device is
 * disconnected, after a failure and when TCP data stops arriving, and stop tears everything down
 * in a fixed order.
 */
package com.valdelix.baselibrary.connect;

import android.os.Handler;
import android.os.Looper;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.connect.decode.StreamInfoManager;
import com.valdelix.baselibrary.connect.decode.cache.FrameCacheManager;
import com.valdelix.baselibrary.connect.decode.hard.DecodeHardManager;
import com.valdelix.baselibrary.connect.decode.soft.DecodeSoftManager;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.utils.H264FileStreamUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.sdk.VNDK;

import java.util.Arrays;

/**
 * 拿一帧
 */

public class GetStreamManager implements OnStateListener {

    private static GetStreamManager mInstance;
    /**
     * The same port serves both the TCP and the UDP client.
     */
    private static final int PORT = 8888;

    private String host;
    private int localIpAddress;

    private StreamTCPClient streamTCPClient;
    private StreamUDPClient streamUDPClient;
    /**
     * Bound to the looper of the thread that first calls getInstance; all reconnect scheduling
     * runs there.
     */
    private final Handler handler = new Handler(Looper.myLooper());
    private H264FileStreamUtils mFileStreamUtils;
    /**
     * Keeps the native stream and decoders from being set up twice across repeated connect
     * successes; stop resets it so the next connection sets them up again.
     */
    private boolean initialized = false;

    private GetStreamManager() {
    }

    public static GetStreamManager getInstance() {
        if (mInstance == null)
            mInstance = new GetStreamManager();
        return mInstance;
    }

    public void start() {
        LogUtils.i("-------start------");
        // USB takes precedence when its transport is running; otherwise PlayInfo.transportMode
        // picks TCP, using host from setHost, or UDP, using localIpAddress. Success or failure
        // comes back through the OnStateListener callbacks.
        if (BaseApplication.isDeviceConnected()) {
            if (UsbTransportManager.getInstance().isStart()) {
                UsbTransportManager.getInstance().startGetVideoStream(this);
            } else {
                if (PlayInfo.transportMode == PlayInfo.TransportMode.TCP) {
                    // tcp

                    streamTCPClient = new StreamTCPClient(host, PORT, this);
                    streamTCPClient.connect();
                } else if (PlayInfo.transportMode == PlayInfo.TransportMode.UDP) {
                    // udp
                    streamUDPClient = new StreamUDPClient(localIpAddress, PORT, this);
                    streamUDPClient.start();
                }
            }
        } else {
            // Removing before posting keeps at most one reconnect pending.
            handler.removeCallbacks(reconnectRunnable);
            handler.postDelayed(reconnectRunnable, 5000);
        }
    }

    /**
     * While the file is open, each H264/H265 frame is written raw before it is decoded; closeFile
     * ends this.
     */
    public void createFile() {
        mFileStreamUtils = new H264FileStreamUtils();
        mFileStreamUtils.createFile();
    }

    public void closeFile() {
        if (mFileStreamUtils != null) {
            mFileStreamUtils.close();
            mFileStreamUtils = null;
        }
    }

    public void stop() {
        LogUtils.i("-------stop------");
        initialized = false;
        handler.removeCallbacks(reconnectRunnable);
        UsbTransportManager.getInstance().stopGetVideoStream();
        // The frame thread is interrupted and waited for before the native stream and decoders are
        // released below, so it is never inside a frame fetch or decode call when they go.
        if (getOneFrameThread != null) {
            getOneFrameThread.interrupt();
            try {
                getOneFrameThread.join();
            } catch (InterruptedException e) {
                // Restores the interrupt flag that the caught exception cleared.
                Thread.currentThread().interrupt();
            }
            getOneFrameThread = null;
        }
        if (streamTCPClient != null) {
            streamTCPClient.close();
            streamTCPClient = null;
        }
        if (streamUDPClient != null) {
            streamUDPClient.close();
            streamUDPClient = null;
        }

        VNDK.releaseVideoStream();
        DecodeHardManager.getInstance().release();
        DecodeSoftManager.getInstance().release();
        FrameCacheManager.getInstance().release();
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setLocalIpAddress(int localIpAddress) {
        this.localIpAddress = localIpAddress;
    }

    /**
     * Called directly by the frame thread, and also handed to the decoders and the frame cache in
     * initDecode.
     */
    private OnUpdateFrameListener onUpdateFrameListener;

    public void setOnUpdateFrameListener(OnUpdateFrameListener onUpdateFrameListener) {
        this.onUpdateFrameListener = onUpdateFrameListener;
    }

    private class GetOneFrameThread extends Thread {

        @Override
        public void run() {
            super.run();
            // interrupted() also clears the flag; it is tested once per iteration, before each
            // fetch.
            while (!interrupted()) {
                byte[] bytes = null;
                // Passes false for JPEG and YUV and true for H265 and for every other type, H264
                // included.
                if (PlayInfo.streamType == PlayInfo.StreamType.JPEG) {
                    bytes = VNDK.getVideoOneFrame(false);
                } else if (PlayInfo.streamType == PlayInfo.StreamType.YUV) {
                    bytes = VNDK.getVideoOneFrame(false);
                } else if (PlayInfo.streamType == PlayInfo.StreamType.H265) {
                    bytes = VNDK.getVideoOneFrame(true);
                } else {
                    bytes = VNDK.getVideoOneFrame(true);
                }

                if (bytes != null) {
                    // A 5-byte result is never forwarded; it only triggers sending the one-byte
                    // UDP command.
                    if (bytes.length == 5) {
                        LogUtils.print("发送请求I帧");
                        BaseApplication.getInstance().writeUDPCmd(new byte[]{0x27});
                    } else {
                        if (PlayInfo.streamType == PlayInfo.StreamType.YUV) {
                            if (onUpdateFrameListener == null)
                                continue;

                            // Accepts only a 120x120 Y plane of 14400 bytes and appends U and V
                            // planes of 3600 bytes each filled with 0x80, giving 21600 bytes of
                            // I420; frames of any other size are dropped.
                            if (bytes.length == 12 * 10 * 120) {
                                byte[] byteU = new byte[12 * 10 * 30];
                                byte[] byteV = new byte[12 * 10 * 30];
                                Arrays.fill(byteU, (byte) 0x80);
                                Arrays.fill(byteV, (byte) 0x80);
                                byte[] yuvResult = new byte[bytes.length + byteU.length + byteV.length];
                                System.arraycopy(bytes, 0, yuvResult, 0, bytes.length);
                                System.arraycopy(byteU, 0, yuvResult, bytes.length, byteU.length);
                                System.arraycopy(byteV, 0, yuvResult, bytes.length + byteU.length, byteV.length);

                                StreamInfoManager.getInstance().setFrameHeight(120);
                                StreamInfoManager.getInstance().setFrameWidth(120);
                                StreamInfoManager.getInstance().setFps();

                                onUpdateFrameListener.onUpdateFrame(120, 120, yuvResult);
                            }
                        } else if (PlayInfo.streamType == PlayInfo.StreamType.H264 || PlayInfo.streamType == PlayInfo.StreamType.H265) {
                            // These frames reach the listener only through the decoder, and only
                            // if decodeFrame produces output.
                            if (mFileStreamUtils != null) {
                                mFileStreamUtils.write(bytes);
                            }
                            decodeFrame(bytes);
                        } else {
                            if (PlayInfo.deviceId == 54) {
                                // Y plane only: append neutral U/V planes to build 160x120 YUV420
                                if (onUpdateFrameListener == null)
                                    continue;

                                int width = 160;
                                int height = 120;
                                if (bytes.length == width * height) {
                                    byte[] byteU = new byte[width * height / 4];
                                    byte[] byteV = new byte[width * height / 4];
                                    Arrays.fill(byteU, (byte) 0x80);
                                    Arrays.fill(byteV, (byte) 0x80);
                                    byte[] yuvResult = new byte[bytes.length + byteU.length + byteV.length];
                                    System.arraycopy(bytes, 0, yuvResult, 0, bytes.length);
                                    System.arraycopy(byteU, 0, yuvResult, bytes.length, byteU.length);
                                    System.arraycopy(byteV, 0, yuvResult, bytes.length + byteU.length, byteV.length);

                                    StreamInfoManager.getInstance().setFrameHeight(height);
                                    StreamInfoManager.getInstance().setFrameWidth(width);
                                    StreamInfoManager.getInstance().setFps();

                                    onUpdateFrameListener.onUpdateFrame(width, height, yuvResult);
                                }
                            } else {
                                // Raw frames carry -1 for width and height; BasePlayActivity's
                                // JPEG path takes the size from the decoded bitmap instead.
                                if (onUpdateFrameListener != null) {

                                    StreamInfoManager.getInstance().setFps();

                                    onUpdateFrameListener.onUpdateFrame(-1, -1, bytes);
                                }
                            }
                        }
                    }
                }
            }
        }
    }


    private GetOneFrameThread getOneFrameThread;

    public interface OnUpdateFrameListener {
        void onUpdateFrame(int width, int height, byte[] bytes);
    }

    /**
     * Reconnects when the device counts as connected, closing any old client first; otherwise it
     * reschedules itself every 5 s until it is.
     */
    private final Runnable reconnectRunnable = new Runnable() {
        @Override
        public void run() {
            if (BaseApplication.isDeviceConnected()) {
                // Calls udpSendTime before each reconnect attempt made while the device is
                // connected.
                BaseApplication.getInstance().udpSendTime();
                if (UsbTransportManager.getInstance().isStart()) {
                    UsbTransportManager.getInstance().startGetVideoStream(GetStreamManager.this);
                } else {
                    if (PlayInfo.transportMode == PlayInfo.TransportMode.TCP) {
                        if (streamTCPClient != null) {
                            streamTCPClient.close();
                        }
                        streamTCPClient = new StreamTCPClient(host, PORT, GetStreamManager.this);
                        streamTCPClient.connect();
                    } else if (PlayInfo.transportMode == PlayInfo.TransportMode.UDP) {
                        if (streamUDPClient != null) {
                            streamUDPClient.close();
                        }
                        streamUDPClient = new StreamUDPClient(localIpAddress, PORT, GetStreamManager.this);
                        streamUDPClient.start();
                    }
                }
            } else {
                handler.removeCallbacks(this);
                handler.postDelayed(this, 5000);
            }
        }
    };

    @Override
    public void onConnectSuccess() {
        LogUtils.i("初始化/连接 成功", PlayInfo.streamType, initialized);
        if (!initialized) {
            initialized = true;
            // The native stream is created only after a connection succeeds, so onReceive data has
            // somewhere to go from then on, and the thread is started only if none is running.
            VNDK.createVideoStream(PlayInfo.streamType.getType());
            initDecode();
            if (getOneFrameThread == null) {
                getOneFrameThread = new GetOneFrameThread();
                getOneFrameThread.start();
            }
        }
    }

    @Override
    public void onConnectFail() {
        LogUtils.i("初始化/连接 失败");
        handler.removeCallbacks(reconnectRunnable);
        // After a failure, the retry waits 3 s instead of the 5 s used while disconnected.
        handler.postDelayed(reconnectRunnable, 3000L);
    }

    @Override
    public void onReceive(byte[] bytes, int len) {
        // Records each chunk's length before it is handed to the native layer, which is chosen by
        // PlayInfo.is872.
        StreamInfoManager.getInstance().setFrameSize(len);

        if (PlayInfo.is872()) {
            VNDK.add872Stream(bytes, len);
        } else {
            VNDK.addVideoStream(bytes, len);
        }
        // Acts as a TCP watchdog: each chunk pushes the reconnect 15 s further out, so it only
        // fires after 15 s without data.
        if (streamTCPClient != null && PlayInfo.transportMode == PlayInfo.TransportMode.TCP) {
            handler.removeCallbacks(reconnectRunnable);
            handler.postDelayed(reconnectRunnable, 15000L);
        }
    }

    private void initDecode() {
        // HARD survives only for H264 on a device that supports hardware decoding; this overwrites
        // PlayInfo.decodeType and never sets it back to HARD.
        if (!DecodeHardManager.getInstance().isSupportHardDecode() || PlayInfo.streamType == PlayInfo.StreamType.JPEG
                || PlayInfo.streamType == PlayInfo.StreamType.H265 || PlayInfo.streamType == PlayInfo.StreamType.YUV)
            PlayInfo.decodeType = PlayInfo.DecodeType.SOFT;
        if (PlayInfo.decodeType == PlayInfo.DecodeType.HARD) {
            initDecodeHard();
        } else {
            initDecodeSoft();
        }

        // Cache settings are applied before isCacheFrameEnable is checked, and the cache gets
        // whatever listener is held at this moment.
        BaseApplication.getInstance().setCacheFrameInfo();
        if (FrameCacheManager.getInstance().isCacheFrameEnable()) {
            FrameCacheManager.getInstance().setOnUpdateFrameListener(onUpdateFrameListener);
        }
    }

    private void initDecodeSoft() {
        LogUtils.d("初始化软解码");
        DecodeSoftManager.getInstance().initDecode();
        DecodeSoftManager.getInstance().setOnUpdateFrameListener(onUpdateFrameListener);
    }

    private void initDecodeHard() {
        LogUtils.d("初始化硬解码");
        DecodeHardManager.getInstance().initDecode();
        DecodeHardManager.getInstance().setOnUpdateFrameListener(onUpdateFrameListener);
    }

    /**
     * Follows the decodeType that initDecode fixed, so frames go to the decoder that was actually
     * set up.
     */
    private void decodeFrame(byte[] data) {
        if (PlayInfo.decodeType == PlayInfo.DecodeType.HARD) {
            DecodeHardManager.getInstance().decodeFrame(data);
        } else {
            DecodeSoftManager.getInstance().decodeFrame(data);
        }
    }


}
