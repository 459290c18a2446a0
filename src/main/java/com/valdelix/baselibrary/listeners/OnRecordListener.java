package com.valdelix.baselibrary.listeners;

/**
 * Told when a recording starts and stops; an error is optional to handle.
 */
public interface OnRecordListener {
    void onStart();

    void onStop();

    default void onError(Throwable error) {
    }
}
