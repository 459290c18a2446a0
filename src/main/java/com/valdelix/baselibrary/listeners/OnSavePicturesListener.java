package com.valdelix.baselibrary.listeners;

/**
 * Follows a photo being saved: the shot to animate, the saving progress in percent, the end.
 */
public interface OnSavePicturesListener {
    void onStartAnim(android.graphics.Bitmap bitmap);

    void onProgress(int progress);

    void onComplete();
}
