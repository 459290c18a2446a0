/*
 * Told when switching to another camera begins and when it ends.
 */
package com.valdelix.baselibrary.listeners;

public interface OnSwitchCameraListener {
    void onStart();

    void onEnd();
}
