package com.valdelix.sdk;

/**
 * Types shared with the native library behind VNDK.
 */
public class Define {

    /**
     * One decoded picture: I420 bytes and its size. The frame is null when the decoder produced
     * no picture for the data it was given.
     */
    public static class FrameInfo {
        private final byte[] frame;
        private final int width;
        private final int height;

        public FrameInfo(byte[] frame, int width, int height) {
            this.frame = frame;
            this.width = width;
            this.height = height;
        }

        public byte[] getFrame() {
            return frame;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
