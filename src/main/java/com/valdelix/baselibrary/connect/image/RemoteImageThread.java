/*
 * Runs one capture on its own thread. It tells the listener the capture started, then chooses a
 * save type. It then either saves the on-screen screenshot, sends a capture command without
 * reading any reply, or downloads the device's original image over TCP port 8888 or over USB. The
 * save path, screenshot and listener setters must be called before start, because run reads them.
 * Downloaded data is framed: a chunk starting with 0xFF 0xFF holds a four-byte total length in
 * bytes 2 to 5, followed by image bytes, and later chunks are appended until the total is reached.
 * Failures fall back to giving the listener the screenshot.
 */
package com.valdelix.baselibrary.connect.image;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.connect.NetworkTransportControl;
import com.valdelix.baselibrary.connect.UsbTransportManager;
import com.valdelix.baselibrary.listeners.OnRemotePicturesListener;
import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

class RemoteImageThread implements Runnable {
    /**
     * Timeouts in milliseconds: connecting to the device socket, and each blocking read once
     * connected.
     */
    private int delayTimeConnect = 3000;
    private int delayTimeRead = 6000;

    private Socket mSocket = null;
    private InputStream inputStream;
    private OutputStream outputStream;

    private byte[] imageByte;

    /**
     * Total image size from the header chunk, and the bytes received so far; both are shared by
     * the TCP and USB paths and reset by close.
     */
    private int sumLength;
    private int nowLength;

    private String mSavePath;

    private Bitmap mScreenshotsBitmap;

    private OnRemotePicturesListener onRemotePicturesListener;

    private long connectTime;
    private long readTime;

    public RemoteImageThread() {
        init();
    }

    public void start() {
        new Thread(this, this.getClass().getSimpleName()).start();
    }

    public void init() {
        if (PlayInfo.deviceType == PlayInfo.DeviceType.FH8856_8812cu_4000_1280
                || PlayInfo.deviceType == PlayInfo.DeviceType.Mr100_ssv6x5x_4000_2048
                || PlayInfo.deviceType == PlayInfo.DeviceType.Mr100_ssv6x5x_4000_1920
                || PlayInfo.deviceType == PlayInfo.DeviceType.Mr100_ssv6x5x_4000_1280
                || PlayInfo.deviceType == PlayInfo.DeviceType.Mr100_8801_4000_2048
                || PlayInfo.deviceType == PlayInfo.DeviceType.Mr100_8801_4000_1920
                || PlayInfo.deviceType == PlayInfo.DeviceType.Mr100_8801_4000_1280
                || PlayInfo.deviceId == 3
                || PlayInfo.deviceId == 6
                || PlayInfo.deviceId == 10
                || PlayInfo.deviceId == 17
        ) {//高分取原图读取超时为6s
            delayTimeRead = 6000;
        }
    }

    /**
     * Opens the socket, applies the read timeout and writes one command. It writes 0x17 when an
     * EXIF make or model is configured, 0x16 for UDP_1080 on firmware V3.6.1, and otherwise 0x11
     * with the original flag. On an IOException the screenshot is saved and close leaves mSocket
     * null, which run and readRemoteImage check.
     */
    private void connectSocket(boolean isOriginal) {
        try {
            mSocket = NetworkTransportControl.getInstance().createWifiSocket(BaseApplication.TARGET_HOST, 8888, delayTimeConnect);
            connectTime = System.currentTimeMillis();
            LogUtils.d("开始连接socket");
            mSocket.setSoTimeout(delayTimeRead);
            inputStream = mSocket.getInputStream();
            outputStream = mSocket.getOutputStream();
            if (!TextUtils.isEmpty(ConfigureInfo.EXIF_MAKE)
                    || !TextUtils.isEmpty(ConfigureInfo.EXIF_MODEL)) {
                outputStream.write(RemoteImageHelper.remote17());
            } else if (PlayInfo.firVersion.equals("V3.6.1")
                    && PlayInfo.deviceType == PlayInfo.DeviceType.UDP_1080) {//V3.6.1的1080机型使用0x16指令
                outputStream.write(RemoteImageHelper.remote16());
            } else {
                outputStream.write(RemoteImageHelper.remote(isOriginal));
            }
            LogUtils.d("获取原图-连接状态", mSocket.isConnected());
        } catch (IOException e) {
            LogUtils.e("获取原图-连接Socket失败 " + (System.currentTimeMillis() - connectTime));
            e.printStackTrace();
            saveScreenshotsBitmap();
            close();
        }
    }


    private void readRemoteImage() {
        if (mSocket == null || inputStream == null) {
            return;
        }
        readTime = System.currentTimeMillis();
        LogUtils.d("开始读取数据");
        try {
            // Each read fills at most 1 MiB; the bytes actually read are copied out so the buffer
            // can be reused.
            int length = 1024 * 1024;
            byte[] dataBuffer = new byte[length];
            int bytes;
            while ((bytes = inputStream.read(dataBuffer, 0, dataBuffer.length)) != -1) {
                byte[] b = new byte[bytes];
                System.arraycopy(dataBuffer, 0, b, 0, b.length);
                // Header chunk: for example, a total of 1000 and a 206-byte first chunk store 200
                // image bytes and set nowLength to 200.
                if (bytes >= 6 && b[0] == (byte) 0xFF && b[1] == (byte) 0xFF) {
                    byte[] lengthBytes = new byte[4];
                    lengthBytes[0] = b[2];
                    lengthBytes[1] = b[3];
                    lengthBytes[2] = b[4];
                    lengthBytes[3] = b[5];
                    sumLength = ObjectUtils.bytesToInt2(lengthBytes);
                    // A header declaring fewer bytes than it already carries aborts the download
                    // and saves the screenshot instead.
                    if (sumLength < b.length - 6) {
                        LogUtils.d("数据异常");
                        saveScreenshotsBitmap();
                        close();
                        break;
                    }
                    imageByte = new byte[sumLength];
                    System.arraycopy(b, 6, imageByte, 0, b.length - 6);
                    nowLength = b.length - 6;
                } else {
                    // Data before any header, or a chunk larger than the space left in imageByte,
                    // aborts the download in the same way.
                    if (imageByte == null || b.length > sumLength - nowLength) {
                        LogUtils.d("数据异常");
                        saveScreenshotsBitmap();
                        close();
                        break;
                    }
                    System.arraycopy(b, 0, imageByte, nowLength, b.length);
                    nowLength += b.length;
                }
                LogUtils.d("正在取原图", sumLength, nowLength);
                if (onRemotePicturesListener != null) {
                    // The float division keeps small fractions from becoming 0: 200 of 1000 gives
                    // 20.
                    int progress = (int) ((nowLength / (float) sumLength) * 100);
                    onRemotePicturesListener.onProgress(progress);
                }
                // A complete image goes to the listener with the save path before close drops the
                // buffer.
                if (nowLength == sumLength) {
                    if (onRemotePicturesListener != null) {
                        LogUtils.d("取原图成功");
                        onRemotePicturesListener.onSuccess(imageByte, mSavePath);
                    }
                    close();
                    break;
                }
            }
            // Both breaks above have closed the socket; one still open here was closed by the
            // device before the whole image came, so the screenshot is saved instead.
            if (mSocket != null) {
                saveScreenshotsBitmap();
            }
            close();
            LogUtils.d("读取原图结束", (System.currentTimeMillis() - readTime));
        } catch (IOException e) {
            LogUtils.e("读取原图失败 " + (System.currentTimeMillis() - readTime));
            e.printStackTrace();
            saveScreenshotsBitmap();
            close();
        }
    }

    /**
     * USB path: each call takes one chunk pushed from the USB transport, with the same framing as
     * TCP. The download state lives in imageByte, sumLength and nowLength between calls. Calls are
     * ignored unless the USB transport is running.
     */
    public void readUsbRemoteImage(byte[] readBytes) {
        if (!UsbTransportManager.getInstance().isStart()) {
            return;
        }
        readTime = System.currentTimeMillis();
        LogUtils.d("开始读取数据");
        int length = readBytes.length;
        byte[] dataBuffer = new byte[length];
        System.arraycopy(readBytes, 0, dataBuffer, 0, readBytes.length);
        if (readBytes.length >= 6 && dataBuffer[0] == (byte) 0xFF && dataBuffer[1] == (byte) 0xFF) {
            byte[] lengthBytes = new byte[4];
            lengthBytes[0] = dataBuffer[2];
            lengthBytes[1] = dataBuffer[3];
            lengthBytes[2] = dataBuffer[4];
            lengthBytes[3] = dataBuffer[5];
            sumLength = ObjectUtils.bytesToInt2(lengthBytes);
            if (sumLength < dataBuffer.length - 6) {
                LogUtils.d("数据异常");
                saveScreenshotsBitmap();
                close();
                return;
            }
            imageByte = new byte[sumLength];
            // A header of exactly 6 bytes allocates the buffer but copies nothing, so nowLength
            // keeps its value, which is 0 after close.
            if (readBytes.length > 6) {
                System.arraycopy(dataBuffer, 6, imageByte, 0, dataBuffer.length - 6);
                nowLength = dataBuffer.length - 6;
            }
        } else {
            if (imageByte == null) {
                LogUtils.d("数据异常");
                saveScreenshotsBitmap();
                close();
                return;
            } else if (dataBuffer.length > sumLength - nowLength) {
                LogUtils.d("数据异常");
                saveScreenshotsBitmap();
                close();
                return;
            } else {
                System.arraycopy(dataBuffer, 0, imageByte, nowLength, dataBuffer.length);
                // readBytes.length equals dataBuffer.length, since dataBuffer is a full copy of
                // readBytes.
                nowLength += readBytes.length;
            }
        }
        LogUtils.d("正在取原图", sumLength, nowLength);
        if (onRemotePicturesListener != null) {
            int progress = (int) ((nowLength / (float) sumLength) * 100);
            onRemotePicturesListener.onProgress(progress);
        }
        if (nowLength == sumLength) {
            if (onRemotePicturesListener != null) {
                LogUtils.d("取原图成功");
                onRemotePicturesListener.onSuccess(imageByte, mSavePath);
            }
            close();
        }
        LogUtils.d("USB读取原图耗时", System.currentTimeMillis() - readTime);
    }

    /**
     * Also used on the USB path with no socket, to drop the buffer and counters so that the next
     * data must start with a header chunk.
     */
    public void close() {
        if (imageByte != null) {
            imageByte = null;
        }
        nowLength = 0;
        sumLength = 0;
        try {
            if (mSocket != null) {
                mSocket.close();
                mSocket = null;
            }
            if (inputStream != null) {
                inputStream.close();
                inputStream = null;
            }
            if (outputStream != null) {
                outputStream.close();
                outputStream = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {

        if (onRemotePicturesListener != null) {
            onRemotePicturesListener.onStart(mScreenshotsBitmap);
        }

        // Null from the helper means no device rule applied, so the configured type is used.
        RemoteImageHelper.SaveType saveType = RemoteImageHelper.getDefaultSaveType();
        if (saveType == null) {
            //使用配置的保存类型
            saveType = ConfigureInfo.IMAGE_SAVE_TYPE;
        }
        if (saveType == RemoteImageHelper.SaveType.LOCAL_REMOTE) {
            if (UsbTransportManager.getInstance().isStart()) {//USB请求
                // Over USB only the request is sent; for the original image the bytes arrive later
                // through readUsbRemoteImage, so run returns without waiting.
                UsbTransportManager.getInstance().photograph(false);
            } else {//TCP socket请求
                connectSocket(false);
                if (mSocket == null) {
                    // connectSocket failed and has saved the screenshot already.
                    return;
                }
                // For LOCAL_REMOTE over TCP the command is written and the socket closed without
                // reading a reply; the screenshot is then saved as the result.
                close();
            }
            saveScreenshotsBitmap();
        } else if (saveType == RemoteImageHelper.SaveType.LOCAL_REMOTE_ORIGINAL) {//取原图
            if (UsbTransportManager.getInstance().isStart()) {//USB请求
                UsbTransportManager.getInstance().photograph(true);
            } else {//TCP socket请求
                connectSocket(true);
                // Returns at once when connectSocket failed, because close has already set the
                // socket to null.
                readRemoteImage();
            }
        } else {
            saveScreenshotsBitmap();
        }
    }


    /**
     * Fallback result: the listener gets the screenshot taken before the capture, together with
     * the save path.
     */
    private void saveScreenshotsBitmap() {
        if (onRemotePicturesListener != null) {
            onRemotePicturesListener.onScreenshots(mScreenshotsBitmap, mSavePath);
        }
    }


    public void setSavePath(String savePath) {
        this.mSavePath = savePath;
    }

    public void setScreenshotsBitmap(Bitmap bitmap) {
        this.mScreenshotsBitmap = bitmap;
    }

    public void setOnRemotePicturesListener(OnRemotePicturesListener onRemotePicturesListener) {
        this.onRemotePicturesListener = onRemotePicturesListener;
    }


}
