package com.bravetra.usb;

/**
 * One file of the USB album: the source name (src) and the thumbnail name (thm), each as text and
 * as the raw bytes the camera listed, which are sent back to ask for the file.
 */
public class Names {

    private String src;
    private final String thm;
    private byte[] src_b;
    private final byte[] thm_b;

    public Names(String src, String thm, byte[] src_b, byte[] thm_b) {
        this.src = src;
        this.thm = thm;
        this.src_b = src_b;
        this.thm_b = thm_b;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getThm() {
        return thm;
    }

    public byte[] getSrc_b() {
        return src_b;
    }

    public void setSrc_b(byte[] src_b) {
        this.src_b = src_b;
    }

    public byte[] getThm_b() {
        return thm_b;
    }

    @Override
    public String toString() {
        return "Names{src=" + src + ", thm=" + thm + "}";
    }
}
