/*
 * Percent progress, then the saved file or failure, of a USB download.
 */
package com.bravetra.listener;

import java.io.File;

public interface OnUsbDownloadListener {

    void onProgress(int progress);

    void onFail();

    void onSuccess(File file);
}
