/*
 * Told when VR mode is switched on and when off.
 */
package com.valdelix.baselibrary.listeners;

public interface OnSwitchVRModeListener {
    void onOpen();

    void onClose();
}
