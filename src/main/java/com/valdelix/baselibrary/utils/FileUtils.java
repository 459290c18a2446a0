package com.valdelix.baselibrary.utils;

import android.media.MediaScannerConnection;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Names of the media files the app writes into its save folder, each stamped with the time it
 * was made: IMG_ photos (.jpg), VID_ videos, TLP_ time-lapse and slow videos, BGM_ videos with
 * music (.mp4), and RAW_ dumps of the undecoded stream (.h264).
 */
public class FileUtils {

    public static File createImageFile(String dir) {
        return new File(name(dir, "IMG_", ".jpg"));
    }

    public static String createVideoFile(String dir) {
        return name(dir, "VID_", ".mp4");
    }

    public static String createTimeLapseVideoFile(String dir) {
        return name(dir, "TLP_", ".mp4");
    }

    public static String createVideoFileByGL(String dir) {
        return name(dir, "BGM_", ".mp4");
    }

    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }

    /**
     * Lets the phone's media store see a file just written.
     */
    public static void refreshDatabase(String path) {
        if (path != null && AppUtils.getApplicationContext() != null) {
            MediaScannerConnection.scanFile(AppUtils.getApplicationContext(), new String[]{path}, null, null);
        }
    }

    static String name(String dir, String prefix, String suffix) {
        File folder = new File(dir);
        if (!folder.exists()) folder.mkdirs();
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        return new File(folder, prefix + time + suffix).getAbsolutePath();
    }
}
