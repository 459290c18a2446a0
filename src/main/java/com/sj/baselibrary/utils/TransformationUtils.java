package com.sj.baselibrary.utils;

import java.util.Locale;

/**
 * Unit conversions for the flight display, and the little-endian int layout of the upgrade frames.
 */
public class TransformationUtils {

    private static final float FEET_PER_METRE = 3.28f;

    /**
     * Metres to feet, for the labels in imperial units.
     */
    public static float toFeet(float metres) {
        return metres * FEET_PER_METRE;
    }

    /**
     * Metres per second to kilometres per hour.
     */
    public static float toKMH(float metresPerSecond) {
        return metresPerSecond * 3.6f;
    }

    /**
     * One decimal place.
     */
    public static String showFloat(float value) {
        return String.format(Locale.US, "%.1f", value);
    }

    public static String showFloat(String format, float value) {
        return String.format(Locale.US, format, showFloat(value));
    }

    public static byte[] intToBytes(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    public static int bytesToInt(byte[] bytes) {
        return (bytes[0] & 0xFF) | ((bytes[1] & 0xFF) << 8) | ((bytes[2] & 0xFF) << 16) | ((bytes[3] & 0xFF) << 24);
    }
}
