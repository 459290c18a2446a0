package com.valdelix.baselibrary.listeners;

/**
 * Receives what the device sends, under the codes of AnalysisUtils and BaseApplication.
 */
public interface AnalysisListener {
    void data(int flag, byte[] data);
}
