package com.valdelix.baselibrary.connect;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.connect.image.TakePictureManager;
import com.valdelix.baselibrary.listeners.OnUsbRemotePhotoListener;
import com.valdelix.baselibrary.listeners.OnUsbRemoteVideoListener;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.utils.LogUtils;

import java.nio.ByteBuffer;

/**
 * The link to a camera on the phone's USB port (USB host): requests go out by bulkTransfer on the
 * interface's bulk OUT endpoint, replies come in through a UsbRequest queued on its bulk IN
 * endpoint and requestWait(), on one reader thread.
 * <p>
 * Every packet, in either direction, is [type:1][length:4, high byte first][payload:length]. A
 * reply carries the type of its request:
 * <pre>
 * type              request payload          reply payload
 * T_IDENTIFY   0x28 -                        BaseApplication.IDENTIFY_REPLY + identification text
 * T_VIDEO      0x20 cameraIndex              a chunk of the video stream; sent until T_VIDEO_STOP
 *                   (start, or switch lens)
 * T_VIDEO_STOP 0x21 -                        -
 * T_PHOTOGRAPH 0x22 1 original, 0 to card    original only: chunks of FF FF + length:4 + JPEG
 * T_PHOTO_LIST 11   -                        chunks of the photo list, text lines ending CR LF
 * T_PHOTO_FILE 12   name (a list line)       chunks of FF FF + length:4 + file (length 0: none)
 * T_DELETE     13   name                     -
 * T_VIDEO_LIST 14   -                        chunks of the video list (.mp4 and .thm lines)
 * T_VIDEO_FILE 15   name                     as T_PHOTO_FILE
 * T_INTERRUPT  16   -                        - (the rest of the file being sent is dropped)
 * </pre>
 * The header and the payload are read as they are framed, the payload in reads of at most
 * MAX_READ bytes, so a packet may span many USB transfers and no read asks for more than the
 * packet still holds (Robolectric's UsbRequest completes only when its buffer is full).
 */
public class UsbTransportManager {

    public static final byte T_IDENTIFY = BaseApplication.CMD_IDENTIFY;
    public static final byte T_VIDEO = BaseApplication.CMD_VIDEO_HEART;
    public static final byte T_VIDEO_STOP = 0x21;
    public static final byte T_PHOTOGRAPH = 0x22;
    public static final byte T_PHOTO_LIST = 11;
    public static final byte T_PHOTO_FILE = 12;
    public static final byte T_DELETE = 13;
    public static final byte T_VIDEO_LIST = 14;
    public static final byte T_VIDEO_FILE = 15;
    public static final byte T_INTERRUPT = 16;
    public static final int HEADER = 5;

    private static final int MAX_READ = 16 * 1024;
    private static final int SEND_TIMEOUT = 1000;
    private static final UsbTransportManager instance = new UsbTransportManager();

    private final Object lock = new Object();
    private UsbDeviceConnection connection;
    private UsbInterface usbInterface;
    private UsbEndpoint endpointOut;
    private UsbRequest request;
    private volatile boolean running;
    private volatile OnStateListener stateListener;
    private volatile boolean streaming;
    private volatile OnUsbRemotePhotoListener photoListener;
    private volatile OnUsbRemoteVideoListener videoListener;

    public static UsbTransportManager getInstance() {
        return instance;
    }

    /**
     * Opens the first attached device with permission that has a bulk IN and a bulk OUT endpoint,
     * starts reading and asks it to identify itself. True while the link is started.
     */
    public boolean open(Context context) {
        synchronized (lock) {
            if (running) return true;
            UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            if (manager == null) return false;
            for (UsbDevice device : manager.getDeviceList().values()) {
                if (manager.hasPermission(device) && open(manager, device)) break;
            }
        }
        if (running) send(T_IDENTIFY);
        return running;
    }

    private boolean open(UsbManager manager, UsbDevice device) {
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface face = device.getInterface(i);
            UsbEndpoint in = null, out = null;
            for (int j = 0; j < face.getEndpointCount(); j++) {
                UsbEndpoint endpoint = face.getEndpoint(j);
                if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) continue;
                if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) in = endpoint;
                else out = endpoint;
            }
            if (in == null || out == null) continue;
            UsbDeviceConnection c = manager.openDevice(device);
            if (c == null) return false;
            UsbRequest r = new UsbRequest();
            if (!c.claimInterface(face, true) || !r.initialize(c, in)) {
                LogUtils.e("usb", "cannot claim " + device.getDeviceName());
                r.close();
                c.close();
                return false;
            }
            connection = c;
            usbInterface = face;
            endpointOut = out;
            request = r;
            running = true;
            new Thread(this::readLoop, "UsbTransport").start();
            return true;
        }
        return false;
    }

    public boolean isStart() {
        return running;
    }

    /**
     * Asks the camera to stream; the listener hears onConnectSuccess before the first chunk, then
     * each chunk, on the reader thread.
     */
    public void startGetVideoStream(OnStateListener listener) {
        stateListener = listener;
        streaming = false;
        send(T_VIDEO, (byte) PlayInfo.cameraIndex);
    }

    public void stopGetVideoStream() {
        if (stateListener == null) return;
        stateListener = null;
        send(T_VIDEO_STOP);
    }

    /**
     * Re-sends the video request, so the camera streams the lens now in PlayInfo.cameraIndex.
     */
    public void changeHeart() {
        if (stateListener != null) send(T_VIDEO, (byte) PlayInfo.cameraIndex);
    }

    /**
     * The original is sent back and handed to TakePictureManager; otherwise the camera keeps the
     * photo on its card.
     */
    public void photograph(boolean isOriginal) {
        send(T_PHOTOGRAPH, (byte) (isOriginal ? 1 : 0));
    }

    public void setOnUsbRemotePhotoListener(OnUsbRemotePhotoListener listener) {
        photoListener = listener;
    }

    public void setOnUsbRemoteVideoListener(OnUsbRemoteVideoListener listener) {
        videoListener = listener;
    }

    public void readRemotePictures() {
        send(T_PHOTO_LIST);
    }

    public void downloadRemotePictures(byte[] name) {
        send(T_PHOTO_FILE, name);
    }

    public void readRemoteVideo() {
        send(T_VIDEO_LIST);
    }

    public void downloadRemoteVideo(byte[] name) {
        send(T_VIDEO_FILE, name);
    }

    public void deleteRemoteMedia(byte[] name) {
        send(T_DELETE, name);
    }

    public void interruptDownload() {
        send(T_INTERRUPT);
    }

    private void send(byte type, byte... payload) {
        byte[] packet = ByteBuffer.allocate(HEADER + payload.length).put(type).putInt(payload.length).put(payload).array();
        synchronized (lock) {
            if (!running) return;
            if (connection.bulkTransfer(endpointOut, packet, packet.length, SEND_TIMEOUT) != packet.length) {
                LogUtils.d("usb send failed", type);
            }
        }
    }

    private void readLoop() {
        byte[] header = new byte[HEADER];
        while (read(header, HEADER)) {
            int length = ByteBuffer.wrap(header, 1, 4).getInt();
            if (length < 0) break;
            byte[] payload = new byte[length];
            if (!read(payload, length)) break;
            try {
                dispatch(header[0], payload);
            } catch (RuntimeException e) {
                LogUtils.e(e);
            }
        }
        close();
        LogUtils.d("usb", "camera gone");
        OnStateListener listener = stateListener;
        stateListener = null;
        if (listener != null) listener.onConnectFail();
        BaseApplication.getInstance().onLinkLost();
    }

    /**
     * Fills dst with len bytes from the IN endpoint; false when the camera is gone.
     */
    private boolean read(byte[] dst, int len) {
        int offset = 0;
        while (offset < len) {
            ByteBuffer buffer = ByteBuffer.wrap(dst, offset, Math.min(len - offset, MAX_READ));
            if (!request.queue(buffer) || connection.requestWait() != request) return false;
            offset = buffer.position();
        }
        return true;
    }

    private void dispatch(byte type, byte[] payload) {
        switch (type) {
            case T_IDENTIFY:
                BaseApplication.getInstance().onIdentified(payload);
                break;
            case T_VIDEO:
                OnStateListener listener = stateListener;
                if (listener == null) return;
                if (!streaming) {
                    streaming = true;
                    listener.onConnectSuccess();
                }
                listener.onReceive(payload, payload.length);
                break;
            case T_PHOTOGRAPH:
                TakePictureManager.getInstance().readUsbRemoteImage(payload);
                break;
            case T_PHOTO_LIST:
            case T_PHOTO_FILE:
                if (photoListener != null) photoListener.onResult(payload, type);
                break;
            case T_VIDEO_LIST:
            case T_VIDEO_FILE:
                if (videoListener != null) videoListener.onResult(payload, type);
                break;
        }
    }

    private void close() {
        synchronized (lock) {
            running = false;
            request.close();
            connection.releaseInterface(usbInterface);
            connection.close();
            connection = null;
            request = null;
        }
    }
}
