package com.valdelix.baselibrary.utils;

import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;

/**
 * Byte and emptiness helpers shared by the protocol code.
 */
public class ObjectUtils {

    /**
     * True for null, an empty string, collection, map or array.
     */
    public static boolean isEmpty(Object object) {
        if (object == null) return true;
        if (object instanceof CharSequence) return ((CharSequence) object).length() == 0;
        if (object instanceof Collection) return ((Collection<?>) object).isEmpty();
        if (object instanceof Map) return ((Map<?, ?>) object).isEmpty();
        if (object.getClass().isArray()) return Array.getLength(object) == 0;
        return false;
    }

    /**
     * The byte read as unsigned, 0..255.
     */
    public static int toInt(byte b) {
        return b & 0xFF;
    }

    /**
     * Four bytes, high byte first, as an int.
     */
    public static int bytesToInt2(byte[] src) {
        return ((src[0] & 0xFF) << 24) | ((src[1] & 0xFF) << 16) | ((src[2] & 0xFF) << 8) | (src[3] & 0xFF);
    }

    /**
     * Lower-case hex without separators: {0x2F, 0x61} gives "2f61".
     */
    public static String bytesToHexString(byte[] src) {
        if (src == null) return null;
        StringBuilder builder = new StringBuilder(src.length * 2);
        for (byte b : src) {
            builder.append(String.format(Locale.US, "%02x", b & 0xFF));
        }
        return builder.toString();
    }

    /**
     * Hex pairs back to bytes; upper and lower case are both read.
     */
    public static byte[] hexStringToByte(String hex) {
        int length = hex.length() / 2;
        byte[] result = new byte[length];
        for (int i = 0; i < length; i++) {
            result[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return result;
    }

    /**
     * Hex pairs read as the bytes of a text.
     */
    public static String hexToString(String hex) {
        return new String(hexStringToByte(hex), StandardCharsets.UTF_8);
    }

    public static byte[] parseAscii(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }
}
