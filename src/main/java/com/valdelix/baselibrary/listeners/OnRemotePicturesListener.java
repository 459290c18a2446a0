package com.valdelix.baselibrary.listeners;

import android.graphics.Bitmap;

/**
 * Follows one photo request: the screenshot taken at the start, the download progress of the
 * camera's original, the original with the path to save it at, or the screenshot to save instead.
 */
public interface OnRemotePicturesListener {
    void onStart(Bitmap screenshot);

    void onProgress(int percent);

    void onSuccess(byte[] image, String savePath);

    void onScreenshots(Bitmap screenshot, String savePath);
}
