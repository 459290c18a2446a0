package com.valdelix.baselibrary.listeners;

/**
 * Gets the album replies of a USB camera that concern videos, with their reply type.
 */
public interface OnUsbRemoteVideoListener {
    void onResult(byte[] data, int type);
}
