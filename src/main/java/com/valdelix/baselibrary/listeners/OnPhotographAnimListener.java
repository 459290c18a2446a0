/*
 * Told when the photo-taking animation begins and when it ends.
 */
package com.valdelix.baselibrary.listeners;

public interface OnPhotographAnimListener {
    void onPhotoStart();

    void onPhotoEnd();
}
