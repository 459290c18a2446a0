package com.valdelix.baselibrary.connect;

/**
 * Hears a video transport: connected, failed, and each chunk of stream bytes.
 */
public interface OnStateListener {
    void onConnectSuccess();

    void onConnectFail();

    void onReceive(byte[] bytes, int len);
}
