/*
 * Saves the raw encoded stream. createFile opens a new RAW_ file, write appends each frame as
 * given, and close ends the file. Writes made before createFile or after close are dropped.
 */
package com.valdelix.baselibrary.utils;

import com.valdelix.baselibrary.base.BaseApplication;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the undecoded video stream, frame by frame, into a file in the save folder.
 */
public class H264FileStreamUtils {

    private FileOutputStream outputStream;

    public void createFile() {
        try {
            // If the file can't be opened, the error is only logged and no stream is created.
            outputStream = new FileOutputStream(FileUtils.name(BaseApplication.SAVE_PATH, "RAW_", ".h264"));
        } catch (IOException e) {
            LogUtils.e(e);
        }
    }

    public synchronized void write(byte[] frame) {
        if (outputStream == null) return;
        try {
            outputStream.write(frame);
        } catch (IOException e) {
            LogUtils.e(e);
        }
    }

    public synchronized void close() {
        if (outputStream == null) return;
        try {
            outputStream.close();
        } catch (IOException e) {
            LogUtils.e(e);
        }
        // The field is cleared even if close failed, so later writes are ignored.
        outputStream = null;
    }
}
