package com.valdelix.baselibrary.utils;

import android.util.Log;

/**
 * Static logging under one tag. Each call joins its arguments with spaces; nothing is written
 * while the log is switched off, except errors.
 */
public class LogUtils {

    private static final String TAG = "SJLog";
    private static boolean showLog = true;

    public static void setShowLog(boolean show) {
        showLog = show;
    }

    public static void i(Object... objects) {
        if (showLog) Log.i(TAG, join(objects));
    }

    public static void d(Object... objects) {
        if (showLog) Log.d(TAG, join(objects));
    }

    public static void e(Object... objects) {
        Log.e(TAG, join(objects));
    }

    public static void print(Object... objects) {
        if (showLog) Log.v(TAG, join(objects));
    }

    private static String join(Object... objects) {
        if (objects == null) return "null";
        StringBuilder builder = new StringBuilder();
        for (Object object : objects) {
            if (builder.length() > 0) builder.append(' ');
            builder.append(object instanceof Throwable ? Log.getStackTraceString((Throwable) object) : String.valueOf(object));
        }
        return builder.toString();
    }
}
