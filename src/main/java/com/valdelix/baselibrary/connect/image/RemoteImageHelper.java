/*
 * Builds the command byte arrays that ask the device for a picture and chooses how a capture
 * should be saved. The choice depends on device type, firmware, camera index, render state and the
 * USB transport. It can also re-render a bitmap through a GL filter on a temporary off-screen
 * surface. Every command starts with the bytes 0 to 9, followed by a doubled command byte.
 * RemoteImageThread decides which command to write.
 */
package com.valdelix.baselibrary.connect.image;

import android.graphics.Bitmap;

import com.valdelix.baselibrary.connect.UsbTransportManager;
import com.valdelix.baselibrary.egl.filter.base.AFilter;
import com.valdelix.baselibrary.egl.filter.data.BitmapFilter;
import com.valdelix.baselibrary.egl.filter.type.FilterType;
import com.valdelix.baselibrary.egl.gles.EglCore;
import com.valdelix.baselibrary.egl.gles.WindowSurface;
import com.valdelix.baselibrary.egl.manager.FilterManager;
import com.valdelix.baselibrary.egl.manager.RendererManager;
import com.valdelix.baselibrary.egl.util.GlUtils;
import com.valdelix.baselibrary.egl.util.Zoom;
import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.utils.LogRecordUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;

public class RemoteImageHelper {


    /**
     * Command 0x11, 14 bytes: byte 12 is 0, and byte 13 is 0 when the original image is wanted and
     * 1 otherwise.
     */
    public static byte[] remote(boolean isOriginal) {
        byte[] order = new byte[14];
        order[0] = 0;
        order[1] = 1;
        order[2] = 2;
        order[3] = 3;
        order[4] = 4;
        order[5] = 5;
        order[6] = 6;
        order[7] = 7;
        order[8] = 8;
        order[9] = 9;
        order[10] = (byte) 0x11;
        order[11] = (byte) 0x11;
        order[12] = 0;
        if (isOriginal) {
            order[13] = 0;
        } else {
            order[13] = 1;
        }
        return order;
    }


    /**
     * Command 0x16, 12 bytes, with no payload after the command bytes.
     */
    public static byte[] remote16() {
        byte[] order = new byte[12];
        order[0] = 0;
        order[1] = 1;
        order[2] = 2;
        order[3] = 3;
        order[4] = 4;
        order[5] = 5;
        order[6] = 6;
        order[7] = 7;
        order[8] = 8;
        order[9] = 9;
        order[10] = (byte) 0x16;
        order[11] = (byte) 0x16;
        return order;
    }

    public static byte[] remote17() {
        // Command 0x17 carries the EXIF make and model as an ASCII query string, with its length
        // in byte 12 as a single byte. For example, make "A" and model "B" give "name=A&model=B",
        // 14 bytes, so the array is 27 bytes long with 14 at index 12.
        String modelAndMake = "name=" + ConfigureInfo.EXIF_MAKE + "&model=" + ConfigureInfo.EXIF_MODEL;
        byte[] makeAndModelBytes = ObjectUtils.parseAscii(modelAndMake);
        byte[] order = new byte[13 + makeAndModelBytes.length];
        order[0] = 0;
        order[1] = 1;
        order[2] = 2;
        order[3] = 3;
        order[4] = 4;
        order[5] = 5;
        order[6] = 6;
        order[7] = 7;
        order[8] = 8;
        order[9] = 9;
        order[10] = (byte) 0x17;
        order[11] = (byte) 0x17;
        order[12] = (byte) makeAndModelBytes.length;
        System.arraycopy(makeAndModelBytes, 0, order, 13, makeAndModelBytes.length);

        return order;
    }

    public static byte[] remoteThm(String savePath) {
        // Same 0x11 lead as remote, with flag 2 in byte 13, followed by the save path encoded in
        // the platform default charset.
        byte[] order = new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, (byte) 0x11, (byte) 0x11, 0, 0x02};
        byte[] pathBytes = savePath.getBytes();
        byte[] result = new byte[order.length + pathBytes.length];
        for (int i = 0; i < order.length; i++) {
            result[i] = order[i];
        }
        for (int i = 0; i < pathBytes.length; i++) {
            result[i + order.length] = pathBytes[i];
        }
        return result;
    }

    /**
     * Rules are tried in order. Listed VGA2 models and two device ids save locally only; two
     * firmware versions on one model do the same; so does any camera other than index 0. A render
     * effect in progress, or a running USB transport, gives LOCAL_REMOTE. Null means no rule
     * applied, and RemoteImageThread.run then falls back to the configured save type.
     */
    public static SaveType getDefaultSaveType() {
        if (PlayInfo.deviceType == PlayInfo.DeviceType.VGA2
                || PlayInfo.deviceType == PlayInfo.DeviceType.VGA2_872ET_320_320
                || PlayInfo.deviceType == PlayInfo.DeviceType.VGA2_872AT_640_640
                || PlayInfo.deviceId == PlayInfo.DeviceId._872_720.getId()
                || PlayInfo.deviceId == PlayInfo.DeviceId._872_DOUBLE_CAMERA.getId()) {
            LogUtils.i("872仅本地拍照");
            LogRecordUtils.addLog("872仅本地拍照");
            //872:双摄，720，640*640，320*320都不会发送原图获取指令
            return RemoteImageHelper.SaveType.LOCAL_ONLY;
        }

        if (PlayInfo.deviceType == PlayInfo.DeviceType.Mr100_ssv6x5x_2048_2048) {
            if ("V3.2.6".equals(PlayInfo.firVersion) || "V3.2.5".equals(PlayInfo.firVersion)) {
                LogRecordUtils.addLog("错误过渡程序仅本地拍照");
                return SaveType.LOCAL_ONLY;
            }
        }

        if (PlayInfo.cameraIndex != 0) {
            LogUtils.i("非主镜头仅本地拍照");
            LogRecordUtils.addLog("非主镜头仅本地拍照");
            return SaveType.LOCAL_ONLY;
        }

        if (RendererManager.getInstance().isFrameChange()) {
            LogUtils.i("效果渲染中不取原图");
            LogRecordUtils.addLog("效果渲染中不取原图");
            return RemoteImageHelper.SaveType.LOCAL_REMOTE;
        }

        if (UsbTransportManager.getInstance().isStart()) {
            return RemoteImageHelper.SaveType.LOCAL_REMOTE;
        }
        return null;
    }

    /**
     * Uploads the bitmap, runs it through the filter for type at the bitmap's own size, and reads
     * the pixels back from a temporary EGL window surface. All GL objects are freed before
     * returning, and a null bitmap gives null.
     */
    public static Bitmap drawRemoteImage(Bitmap bitmap, FilterType type, Zoom zoom, float zoomX, float zoomY, float rotate) {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        EglCore eglCore = new EglCore();
        WindowSurface tSurface = new WindowSurface(eglCore, w, h);
        // The EGL context must be current before the texture and filters are created, since they
        // make GL calls.
        tSurface.makeCurrent();

        BitmapFilter drawFilter = new BitmapFilter();
        drawFilter.setBitmap(bitmap, w, h);

        AFilter filter = FilterManager.getFilter(type);

        //创建输入纹理
        int textureId = GlUtils.createTexture(drawFilter.getTextureType());

        drawFilter.onInputSizeChanged(w, h);
        drawFilter.initFramebuffer(w, h);
        drawFilter.onDisplayChanged(w, h);

        filter.onInputSizeChanged(w, h);
        filter.onDisplayChanged(w, h);

        // Made current again before the filter draws, so the output lands on this surface, which
        // getFrameBitmap then reads.
        tSurface.makeCurrent();
        filter.drawFrame(drawFilter.drawFrameBuffer(textureId));

        Bitmap result = tSurface.getFrameBitmap();

        //回收
        drawFilter.release();
        filter.release();

        tSurface.release();
        eglCore.release();
        return result;

    }

    /**
     * In RemoteImageThread.run, LOCAL_ONLY and LOCAL_REMOTE_THM save only the screenshot,
     * LOCAL_REMOTE also sends a capture command, and LOCAL_REMOTE_ORIGINAL downloads the original
     * image.
     */
    public enum SaveType {
        LOCAL_ONLY, LOCAL_REMOTE, LOCAL_REMOTE_ORIGINAL, LOCAL_REMOTE_THM
    }

}
