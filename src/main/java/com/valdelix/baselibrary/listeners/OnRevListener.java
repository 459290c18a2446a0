/*
 * Callbacks for when the rev starts and when it ends.
 */
package com.valdelix.baselibrary.listeners;

public interface OnRevListener {
    void onStart();

    void onEnd();
}
