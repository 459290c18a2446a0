package com.valdelix.baselibrary.listeners;

/**
 * Gets the album replies of a USB camera that concern photos, with their reply type.
 */
public interface OnUsbRemotePhotoListener {
    void onResult(byte[] data, int type);
}
