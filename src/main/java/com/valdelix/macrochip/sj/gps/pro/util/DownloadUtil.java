/*
 * Gives one shared instance that downloads a URL to a file on a background thread and reports
 * progress, success or failure to a listener on the main thread, plus helpers that test for a file
 * and read a whole file as UTF-8 text. The download writes to a sibling ".part" file and renames
 * it onto the target only after the stream has ended.
 */
package com.valdelix.macrochip.sj.gps.pro.util;

import android.os.Handler;
import android.os.Looper;

import com.valdelix.baselibrary.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * File downloads over HTTP, and the reading of the no-fly zone file.
 */
public class DownloadUtil {

    /**
     * Created lazily by get; the synchronized get keeps two threads from making two instances.
     */
    private static DownloadUtil downloadUtil;
    /**
     * Bound to the main looper so every listener call runs on the UI thread, whatever thread posts
     * it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized DownloadUtil get() {
        if (downloadUtil == null) downloadUtil = new DownloadUtil();
        return downloadUtil;
    }

    public boolean fileIsExists(String path) {
        // False for a directory as well as for a missing path.
        return new File(path).isFile();
    }

    /**
     * The whole file as text, or "" when it cannot be read.
     */
    public static String readTxtToJson(String path) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LogUtils.e(e);
            // An unreadable file and an empty file both give "", so callers cannot tell them
            // apart.
            return "";
        }
    }

    /**
     * Downloads url into file on a thread of its own. The file is replaced only by a complete
     * download. The listener is called on the main thread.
     */
    public void download(String url, File file, OnDownloadListener listener) {
        new Thread(() -> {
            File part = new File(file.getPath() + ".part");
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(10000);
                // This is -1 when the server sends no length; then no progress is posted, only the
                // final result.
                long total = connection.getContentLengthLong();
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                        done += n;
                        if (total > 0) {
                            // The product is taken in long, so large files do not overflow: 4096
                            // of 8192 bytes gives 4096*100/8192 = 50.
                            int progress = (int) (done * 100 / total);
                            handler.post(() -> listener.onDownloading(progress));
                        }
                    }
                }
                // A half-written .part never takes the target's name, so an existing file survives
                // a failed download.
                if (!part.renameTo(file)) throw new IOException("cannot replace " + file);
                handler.post(() -> listener.onDownloadSuccess(file));
            } catch (IOException e) {
                // Removes the partial file so the next try starts clean.
                part.delete();
                handler.post(() -> listener.onDownloadFailed(e));
            }
        }, "download").start();
    }

    public interface OnDownloadListener {
        void onDownloadSuccess(File file);

        void onDownloading(int progress);

        void onDownloadFailed(Exception e);
    }
}
