package com.valdelix.baselibrary.connect.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;

import com.valdelix.baselibrary.helper.PicturePixelHelper;
import com.valdelix.baselibrary.listeners.OnPhotographListener;
import com.valdelix.baselibrary.listeners.OnSavePicturesListener;
import com.valdelix.baselibrary.listeners.OnRemotePicturesListener;
import com.valdelix.baselibrary.model.Watermark;
import com.valdelix.baselibrary.utils.FileUtils;
import com.valdelix.baselibrary.utils.LogUtils;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes photos: each runs a RemoteImageThread, which asks the camera for its picture and falls
 * back to the preview's screenshot, and the result is saved here as a JPEG. A screenshot is scaled
 * to PicturePixelHelper's size when one is set, the camera's original only with
 * setRemoteImageResize(true); an original kept at its size without a watermark is written as
 * received. The listeners are called on the main thread.
 */
public class TakePictureManager {

    private static TakePictureManager mInstance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnSavePicturesListener onSavePicturesListener;
    private OnPhotographListener onPhotographListener;
    private boolean remoteImageResize;
    private Watermark watermark;
    private RemoteImageThread remoteImageThread;

    public static synchronized TakePictureManager getInstance() {
        if (mInstance == null) {
            mInstance = new TakePictureManager();
        }
        return mInstance;
    }

    private TakePictureManager() {
    }

    public void setOnSavePicturesListener(OnSavePicturesListener onSavePicturesListener) {
        this.onSavePicturesListener = onSavePicturesListener;
    }

    public void setOnPhotographListener(OnPhotographListener onPhotographListener) {
        this.onPhotographListener = onPhotographListener;
    }

    /**
     * Whether the camera's original is scaled to PicturePixelHelper's size.
     */
    public void setRemoteImageResize(boolean remoteImageResize) {
        this.remoteImageResize = remoteImageResize;
    }

    public void setWatermark(Watermark watermark) {
        this.watermark = watermark;
    }

    /**
     * Starts one photo to be saved at savePath; the screenshot (null if there is none) is shown
     * at once and saved when the camera's original is not had.
     */
    public void takePicture(Bitmap screenshot, String savePath) {
        RemoteImageThread thread = new RemoteImageThread();
        thread.setSavePath(savePath);
        thread.setScreenshotsBitmap(screenshot);
        thread.setOnRemotePicturesListener(remotePicturesListener);
        remoteImageThread = thread;
        thread.start();
    }

    /**
     * One chunk of the original that the USB camera sends after UsbTransportManager.photograph.
     */
    public void readUsbRemoteImage(byte[] data) {
        RemoteImageThread thread = remoteImageThread;
        if (thread != null) {
            thread.readUsbRemoteImage(data);
        }
    }

    private final OnRemotePicturesListener remotePicturesListener = new OnRemotePicturesListener() {
        @Override
        public void onStart(final Bitmap screenshot) {
            mainHandler.post(() -> {
                if (onSavePicturesListener != null) {
                    onSavePicturesListener.onStartAnim(screenshot);
                }
            });
        }

        @Override
        public void onProgress(final int percent) {
            mainHandler.post(() -> {
                if (onSavePicturesListener != null) {
                    onSavePicturesListener.onProgress(percent);
                }
            });
        }

        @Override
        public void onSuccess(byte[] image, String savePath) {
            boolean saved;
            boolean resize = remoteImageResize && PicturePixelHelper.PIXEL_WIDTH > 0;
            Bitmap bitmap = resize || watermark != null ? BitmapFactory.decodeByteArray(image, 0, image.length) : null;
            if (bitmap != null) {
                saved = saveBitmap(bitmap, savePath, resize);
            } else {
                try (FileOutputStream out = new FileOutputStream(savePath)) {
                    out.write(image);
                    saved = true;
                } catch (IOException e) {
                    LogUtils.e("save photo", e);
                    saved = false;
                }
            }
            finish(savePath, saved);
        }

        @Override
        public void onScreenshots(Bitmap screenshot, String savePath) {
            finish(savePath, screenshot != null && saveBitmap(screenshot, savePath, PicturePixelHelper.PIXEL_WIDTH > 0));
        }
    };

    private boolean saveBitmap(Bitmap bitmap, String savePath, boolean resize) {
        if (resize) {
            bitmap = Bitmap.createScaledBitmap(bitmap, PicturePixelHelper.PIXEL_WIDTH, PicturePixelHelper.PIXEL_HEIGHT, true);
        }
        Watermark mark = watermark;
        if (mark != null && mark.bitmap != null) {
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            new Canvas(bitmap).drawBitmap(mark.bitmap, mark.x, mark.y, null);
        }
        try (FileOutputStream out = new FileOutputStream(savePath)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            LogUtils.e("save photo", e);
            return false;
        }
    }

    private void finish(String savePath, final boolean saved) {
        if (saved) {
            FileUtils.refreshDatabase(savePath);
        }
        mainHandler.post(() -> {
            if (onSavePicturesListener != null) {
                onSavePicturesListener.onComplete();
            }
            if (saved && onPhotographListener != null) {
                onPhotographListener.onSuccess();
            }
        });
    }
}
