package com.valdelix.baselibrary.base;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.valdelix.baselibrary.connect.GetStreamManager;
import com.valdelix.baselibrary.connect.UsbTransportManager;
import com.valdelix.baselibrary.connect.decode.cache.FrameCacheManager;
import com.valdelix.baselibrary.connect.hisi.RemoteAlbumManager;
import com.valdelix.baselibrary.listeners.AnalysisListener;
import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.utils.LogRecordUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.SPUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The link to the drone's camera module. Commands go to TARGET_HOST on COMMAND_PORT, over UDP and,
 * when ConfigureInfo.checkTcp is set, over a TCP link too. Every reply is handed to
 * onUdpReceiveData / onTcpReceiveData on the main thread; sends run on one worker thread, so they
 * may be called from any thread.
 * <p>
 * The link starts on the main looper's first turn after onCreate, so a TARGET_HOST setting written
 * before that is used. Once a second the app asks the device to identify itself; the first reply
 * fills PlayInfo and makes the device connected, and three seconds without any reply drop it
 * (onWifiDisconnected, listener code 2016). With ConfigureInfo.USB_TRANSPORT, a camera on the
 * phone's USB port is looked for too; while UsbTransportManager has one open, it identifies the
 * camera and carries the video instead.
 * <p>
 * The device's requests and replies defined here (the drone stand-in answers exactly these):
 * <pre>
 * UDP  CMD_IDENTIFY                 -> FF 49 44 + ASCII "type=&lt;DeviceType&gt;;id=&lt;n&gt;;stream=&lt;StreamType&gt;;
 *                                      transport=TCP|UDP;maker=&lt;n&gt;;chip=&lt;n&gt;;fw=&lt;version&gt;;sub=&lt;SubCameraType&gt;;fps=&lt;n&gt;"
 * UDP  FF 53 54 CMD_TF_STATUS       -> FF 53 54 CMD_TF_STATUS state [remaining MB, total MB: 4 bytes each, high first]
 *                                      state: TF_OK (2018 with the sizes), TF_NONE (2019), TF_PLUGGED (2023),
 *                                      TF_UNFORMATTED (2024)
 * UDP  FF 53 54 CMD_TF_FORMAT       -> FF 53 54 CMD_TF_FORMAT state: FORMATTING (2020), FORMAT_OK (2021), FORMAT_FAIL (2022)
 * UDP  CMD_TIME yy MM dd HH mm ss   (year - 2000), no reply
 * UDP/TCP FF 53 54 CMD_RECORD_START, FF 53 54 CMD_RECORD_STOP: the camera records to its card, no reply
 * UDP  CMD_COUNTRY + two ASCII letters, no reply
 * TCP 8888 / UDP: CMD_VIDEO_HEART cameraIndex, once a second, while the video stream is wanted
 * </pre>
 */
public class BaseApplication extends Application {

    public static final String KEY_TARGET_HOST = "target_host";
    public static final String DEFAULT_TARGET_HOST = "172.16.10.1";
    public static final int COMMAND_PORT = 8080;

    public static final byte CMD_VIDEO_HEART = 0x20;
    public static final byte CMD_IDENTIFY = 0x28;
    public static final byte CMD_TIME = 0x29;
    public static final byte CMD_RECORD_START = 0x2A;
    public static final byte CMD_RECORD_STOP = 0x2B;
    public static final byte CMD_COUNTRY = 0x2C;
    public static final byte CMD_TF_STATUS = 0x30;
    public static final byte CMD_TF_FORMAT = 0x31;
    public static final byte[] IDENTIFY_REPLY = {(byte) 0xFF, 0x49, 0x44};
    public static final byte TF_OK = 0, TF_NONE = 1, TF_PLUGGED = 2, TF_UNFORMATTED = 3;
    public static final byte FORMATTING = 0, FORMAT_OK = 1, FORMAT_FAIL = 2;

    private static final int LINK_TIMEOUT = 3000;

    public static String TARGET_HOST = DEFAULT_TARGET_HOST;
    public static String SAVE_PATH;
    public static String countryCode = "";
    /**
     * TF card space in MB, from the last status reply.
     */
    public static long TF_CARD_REMAIN_SPACE;
    public static long TF_CARD_TOTAL_SPACE;

    private static BaseApplication instance;
    private static volatile boolean deviceConnected;

    protected AnalysisListener analysisListener;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private volatile DatagramSocket udpSocket;
    private volatile Socket tcpSocket;
    private volatile long lastReplyTime;
    private volatile boolean linkRunning;

    public static BaseApplication getInstance() {
        return instance;
    }

    public static boolean isDeviceConnected() {
        return deviceConnected;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mainHandler.post(this::startLink);
    }

    @Override
    public void onTerminate() {
        linkRunning = false;
        deviceConnected = false;
        PlayInfo.reset();
        closeQuietly(udpSocket);
        closeQuietly(tcpSocket);
        super.onTerminate();
    }

    public void setAnalysisListener(AnalysisListener analysisListener) {
        this.analysisListener = analysisListener;
    }

    /**
     * Sets SAVE_PATH to the app's folder for photos and videos and makes it.
     */
    public void initMainSaveFilePath() {
        File dir = getExternalFilesDir(Environment.DIRECTORY_DCIM);
        if (dir == null) dir = new File(getFilesDir(), Environment.DIRECTORY_DCIM);
        dir.mkdirs();
        SAVE_PATH = dir.getAbsolutePath();
    }

    /**
     * Frame pacing for the decoded video; off unless a subclass sets it.
     */
    public void setCacheFrameInfo() {
        FrameCacheManager.CACHE_FRAME_SIZE = 0;
        FrameCacheManager.FRAME_INTERVAL_TIME = 0;
    }

    /**
     * Whether the phone's hardware decoder may be used.
     */
    public boolean setDecodeType() {
        return true;
    }

    protected void initAlbum() {
    }

    public void writeUDPCmd(byte[] data) {
        writeUDPCmd(TARGET_HOST, COMMAND_PORT, data);
    }

    public void writeUDPCmd(String host, int port, byte[] data) {
        final byte[] copy = data.clone();
        sender.execute(() -> {
            DatagramSocket socket = udpSocket;
            if (socket == null) return;
            try {
                socket.send(new DatagramPacket(copy, copy.length, InetAddress.getByName(host), port));
            } catch (IOException e) {
                LogUtils.d("udp send", e.getMessage());
            }
        });
    }

    public void writeTCPCmd(byte[] data) {
        final byte[] copy = data.clone();
        sender.execute(() -> {
            Socket socket = tcpSocket;
            if (socket == null) return;
            try {
                socket.getOutputStream().write(copy);
            } catch (IOException e) {
                LogUtils.d("tcp send", e.getMessage());
            }
        });
    }

    public void udpSendTime() {
        Calendar c = Calendar.getInstance();
        writeUDPCmd(new byte[]{CMD_TIME, (byte) (c.get(Calendar.YEAR) - 2000), (byte) (c.get(Calendar.MONTH) + 1),
                (byte) c.get(Calendar.DAY_OF_MONTH), (byte) c.get(Calendar.HOUR_OF_DAY),
                (byte) c.get(Calendar.MINUTE), (byte) c.get(Calendar.SECOND)});
    }

    public void udpStartRecord() {
        writeUDPCmd(new byte[]{-1, 83, 84, CMD_RECORD_START});
    }

    public void udpStopRecord() {
        writeUDPCmd(new byte[]{-1, 83, 84, CMD_RECORD_STOP});
    }

    public void tcpStartRecord() {
        writeTCPCmd(new byte[]{-1, 83, 84, CMD_RECORD_START});
    }

    public void tcpStopRecord() {
        writeTCPCmd(new byte[]{-1, 83, 84, CMD_RECORD_STOP});
    }

    /**
     * Tells a 5 GHz camera the country it flies in (ISO code, lower case).
     */
    public void setCountryCode(String id) {
        countryCode = id;
        byte[] code = id.getBytes(StandardCharsets.US_ASCII);
        byte[] cmd = Arrays.copyOf(new byte[]{CMD_COUNTRY}, 1 + code.length);
        System.arraycopy(code, 0, cmd, 1, code.length);
        writeUDPCmd(cmd);
    }

    /**
     * One TCP chunk from the device, on the main thread.
     */
    public void onTcpReceiveData(byte[] data) {
    }

    /**
     * One UDP datagram from the device, on the main thread: TF card replies and the HiSilicon
     * album's replies are handled here.
     */
    public void onUdpReceiveData(byte[] data) {
        if (data.length >= 5 && data[0] == -1 && data[1] == 83 && data[2] == 84) {
            if (data[3] == CMD_TF_STATUS) {
                onTfStatus(data);
            } else if (data[3] == CMD_TF_FORMAT) {
                notifyListener(data[4] == FORMATTING ? 2020 : data[4] == FORMAT_OK ? 2021 : 2022);
            }
        } else if (RemoteAlbumManager.getInstance().isHisiData(data)) {
            RemoteAlbumManager.getInstance().receiveData(data);
        }
    }

    /**
     * The device stopped answering.
     */
    public void onWifiDisconnected() {
        notifyListener(2016);
    }

    private void onTfStatus(byte[] data) {
        switch (data[4]) {
            case TF_OK:
                if (data.length < 13) return;
                ByteBuffer sizes = ByteBuffer.wrap(data, 5, 8);
                TF_CARD_REMAIN_SPACE = sizes.getInt() & 0xFFFFFFFFL;
                TF_CARD_TOTAL_SPACE = sizes.getInt() & 0xFFFFFFFFL;
                notifyListener(2018);
                break;
            case TF_NONE:
                notifyListener(2019);
                break;
            case TF_PLUGGED:
                notifyListener(2023);
                break;
            case TF_UNFORMATTED:
                notifyListener(2024);
                break;
        }
    }

    private void notifyListener(int code) {
        if (analysisListener != null) analysisListener.data(code, null);
    }

    private void startLink() {
        if (linkRunning) return;
        linkRunning = true;
        TARGET_HOST = SPUtils.getInstance(this).getString(KEY_TARGET_HOST, DEFAULT_TARGET_HOST);
        LogRecordUtils.addLog("device host " + TARGET_HOST);
        try {
            udpSocket = new DatagramSocket();
        } catch (IOException e) {
            LogUtils.e(e);
            return;
        }
        new Thread(this::udpReceiveLoop, "DeviceUdp").start();
        new Thread(this::watchLoop, "DeviceLink").start();
    }

    /**
     * Asks for identification once a second, keeps the TCP link up while connected, and drops the
     * connection after LINK_TIMEOUT without a reply.
     */
    private void watchLoop() {
        while (linkRunning) {
            boolean usb = UsbTransportManager.getInstance().isStart();
            if (!usb && ConfigureInfo.USB_TRANSPORT) {
                usb = UsbTransportManager.getInstance().open(this);
            }
            if (!usb) writeUDPCmd(new byte[]{CMD_IDENTIFY});
            if (deviceConnected && !usb && System.currentTimeMillis() - lastReplyTime > LINK_TIMEOUT) {
                onLinkLost();
            }
            if (deviceConnected && ConfigureInfo.checkTcp && tcpSocket == null) {
                connectTcp();
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void udpReceiveLoop() {
        byte[] buffer = new byte[64 * 1024];
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
        while (linkRunning) {
            try {
                udpSocket.receive(packet);
            } catch (IOException e) {
                return;
            }
            lastReplyTime = System.currentTimeMillis();
            final byte[] data = Arrays.copyOf(packet.getData(), packet.getLength());
            if (startsWith(data, IDENTIFY_REPLY)) {
                if (!deviceConnected) onIdentified(data);
            } else {
                mainHandler.post(() -> onUdpReceiveData(data));
            }
        }
    }

    /**
     * The link to the device is gone: PlayInfo is cleared and the app told.
     */
    public void onLinkLost() {
        if (!deviceConnected) return;
        deviceConnected = false;
        PlayInfo.reset();
        closeQuietly(tcpSocket);
        LogRecordUtils.addLog("device disconnected");
        mainHandler.post(this::onWifiDisconnected);
    }

    /**
     * The device's identification reply (over UDP or USB): fills PlayInfo; the device is connected
     * from the main thread's next turn on, once the video stream knows where to find it.
     */
    public void onIdentified(byte[] data) {
        String text = new String(data, IDENTIFY_REPLY.length, data.length - IDENTIFY_REPLY.length, StandardCharsets.US_ASCII);
        for (String pair : text.split(";")) {
            String[] kv = pair.split("=", 2);
            if (kv.length != 2) continue;
            try {
                switch (kv[0]) {
                    case "type": PlayInfo.deviceType = PlayInfo.DeviceType.valueOf(kv[1]); break;
                    case "id": PlayInfo.deviceId = Integer.parseInt(kv[1]); break;
                    case "stream": PlayInfo.streamType = PlayInfo.StreamType.valueOf(kv[1]); break;
                    case "transport": PlayInfo.transportMode = PlayInfo.TransportMode.valueOf(kv[1]); break;
                    case "maker": PlayInfo.chipMaker = Integer.parseInt(kv[1]); break;
                    case "chip": PlayInfo.chipType = Integer.parseInt(kv[1]); break;
                    case "fw": PlayInfo.firmwareVer = kv[1]; PlayInfo.firVersion = kv[1]; break;
                    case "sub": PlayInfo.subCameraType = PlayInfo.SubCameraType.valueOf(kv[1]); break;
                    case "fps": PlayInfo.frameRate = Integer.parseInt(kv[1]); break;
                }
            } catch (IllegalArgumentException e) {
                LogUtils.e("identification", pair);
            }
        }
        LogRecordUtils.addLog("device identified " + text);
        mainHandler.post(() -> {
            GetStreamManager.getInstance().setHost(TARGET_HOST);
            GetStreamManager.getInstance().setLocalIpAddress(wifiAddress());
            deviceConnected = true;
        });
    }

    private void connectTcp() {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(TARGET_HOST, COMMAND_PORT), LINK_TIMEOUT);
        } catch (IOException e) {
            LogUtils.d("tcp link", e.getMessage());
            closeQuietly(socket);
            return;
        }
        tcpSocket = socket;
        new Thread(() -> {
            byte[] buffer = new byte[4096];
            try {
                InputStream in = socket.getInputStream();
                int len;
                while ((len = in.read(buffer)) > 0) {
                    final byte[] data = Arrays.copyOf(buffer, len);
                    mainHandler.post(() -> onTcpReceiveData(data));
                }
            } catch (IOException ignored) {
            }
            closeQuietly(socket);
            if (tcpSocket == socket) tcpSocket = null;
        }, "DeviceTcp").start();
    }

    @SuppressWarnings("deprecation")
    private int wifiAddress() {
        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifi == null ? 0 : wifi.getConnectionInfo().getIpAddress();
    }

    private static boolean startsWith(byte[] data, byte[] prefix) {
        if (data.length < prefix.length) return false;
        for (int i = 0; i < prefix.length; i++) if (data[i] != prefix[i]) return false;
        return true;
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
