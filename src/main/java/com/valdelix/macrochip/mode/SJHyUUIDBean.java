package com.valdelix.macrochip.mode;

/**
 * The HackFly 0xAA reply: the drone's 12-byte id and the remote controller's version text.
 */
public class SJHyUUIDBean {
    public byte[] UavUUID;    // 12 bytes
    public byte[] RcVersion;  // ASCII, trailing NULs removed

    /** The id as lower-case hex, two digits a byte (24 characters); "" when unset. */
    public String getUavUUID() {
        StringBuilder sb = new StringBuilder();
        if (UavUUID != null) {
            for (byte b : UavUUID) {
                sb.append(String.format("%02x", b & 0xFF));
            }
        }
        return sb.toString();
    }

    public String getRcVersion() {
        return RcVersion == null ? "" : new String(RcVersion, java.nio.charset.StandardCharsets.US_ASCII);
    }

    @Override
    public String toString() {
        return "SJHyUUIDBean{UavUUID=" + getUavUUID() + ", RcVersion=" + getRcVersion() + '}';
    }
}
