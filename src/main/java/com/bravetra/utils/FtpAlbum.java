/*
 * run() is the one path to the server. It queues the job on the album's single worker thread, so
 * jobs of one album never overlap. It opens a new BaseFtpClient on the directory for each job,
 * passes its FTPClient in, and disconnects in finally. Any IOException, a failed login included,
 * is logged and turns into onFail. Paging and counting both use the names() listing filtered by
 * suffix. retrieve() does every transfer and deletes the local file when the copy throws.
 */
package com.bravetra.utils;

import android.os.Handler;
import android.os.Looper;

import com.bravetra.entity.AlbumBean;
import com.bravetra.entity.Setting;
import com.bravetra.ftp.BaseFtpClient;
import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.utils.LogUtils;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The files of one kind in one folder of the drone's FTP server, listed by name, last first (the
 * camera numbers its files in order). Thumbnails are cached in a folder of the app's cache; a
 * video's thumbnail is the file of the same name with thmSuffix. Each call logs in, works on the
 * album's own thread and answers on the main thread.
 */
class FtpAlbum {

    /**
     * One thread per album: a count, a page fetch and a download queued together run in call
     * order.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final String directory;
    /**
     * Compared with lower-cased file names, so it matches only when written in lower case.
     */
    private final String suffix;
    /**
     * Null means each file is its own thumbnail, and delete then removes only the file.
     */
    private final String thmSuffix;
    /**
     * Folder under the app's cache directory that holds the thumbnails.
     */
    private final String cache;

    FtpAlbum(String directory, String suffix, String thmSuffix, String cache) {
        this.directory = directory;
        this.suffix = suffix;
        this.thmSuffix = thmSuffix;
        this.cache = cache;
    }

    void getAllQuantity(BaseFtpClient.OnQuantityListener listener) {
        run(ftp -> {
            // Counts the same filtered listing that paging uses, so the count and the pages agree.
            int count = names(ftp).size();
            post(() -> listener.onSuccess(count));
        }, listener::onFail);
    }

    /**
     * Page 1 holds the first pageSize files.
     */
    void downloadThmByPage(int page, int pageSize, BaseFtpClient.OnDownloadThmListener listener) {
        run(ftp -> {
            List<String> names = names(ftp);
            List<AlbumBean> beans = new ArrayList<>();
            File dir = cacheDir();
            dir.mkdirs();
            // Bounds are clamped to the list: with 25 names and pageSize 10, page 3 gives names 20
            // to 24 and page 4 is empty; pages start at 1.
            for (String name : names.subList(Math.min(names.size(), (page - 1) * pageSize), Math.min(names.size(), page * pageSize))) {
                AlbumBean bean = new AlbumBean();
                bean.setFtpName(name);
                File thumbnail = new File(dir, thmName(name));
                // A refused thumbnail leaves thumbnail null and the loop goes on; an IOException
                // ends the whole page with onFail.
                if (retrieve(ftp, thmName(name), thumbnail, -1, null)) bean.setThumbnail(thumbnail);
                // A file of the same name in the save folder, where download() writes, counts as
                // downloaded.
                File local = new File(Setting.savePath, name);
                bean.setDownload(local.exists());
                if (local.exists()) bean.setFile(local);
                beans.add(bean);
            }
            post(() -> listener.onSuccess(beans));
        }, listener::onFail);
    }

    /**
     * Downloads the file into Setting.savePath.
     */
    void download(String name, BaseFtpClient.OnDownloadListener listener) {
        // Taken on the calling thread from Setting.savePath as it is at call time.
        File target = new File(Setting.savePath, name);
        run(ftp -> {
            FTPFile[] found = ftp.listFiles(name);
            // The exact size is used only when the listing returns one entry; otherwise it is -1
            // and retrieve reports a single 0%.
            if (!retrieve(ftp, name, target, found.length == 1 ? found[0].getSize() : -1, listener)) {
                // Turns a refused or unfinished transfer into onFail through run().
                throw new IOException("download failed: " + name);
            }
            post(() -> listener.onSuccess(target));
        }, listener::onFail);
    }

    /**
     * Deletes the file and its thumbnail file on the drone.
     */
    void delete(String name, BaseFtpClient.OnDeleteListener listener) {
        run(ftp -> {
            boolean deleted = ftp.deleteFile(name);
            // The thumbnail's delete result is ignored; only the file's deletion decides success.
            if (thmSuffix != null) ftp.deleteFile(thmName(name));
            post(deleted ? listener::onSuccess : listener::onFail);
        }, listener::onFail);
    }

    /**
     * Runs on the calling thread, not the worker, and deletes only the files directly in the cache
     * folder.
     */
    void deleteCache() {
        File[] files = cacheDir().listFiles();
        if (files != null) {
            for (File file : files) file.delete();
        }
    }

    private interface Job {
        void run(FTPClient ftp) throws IOException;
    }

    private void run(Job job, Runnable onFail) {
        worker.execute(() -> {
            BaseFtpClient client = new BaseFtpClient(directory);
            try {
                // A refused login goes through the same catch as transfer errors.
                if (!client.connect()) throw new IOException("ftp login failed");
                job.run(client.getFtpClient());
            } catch (IOException e) {
                LogUtils.e("ftp", e.getMessage());
                post(onFail);
            } finally {
                // Runs after success, after the catch, and also when the job throws an unchecked
                // exception.
                client.disconnect();
            }
        });
    }

    private List<String> names(FTPClient ftp) throws IOException {
        List<String> names = new ArrayList<>();
        for (FTPFile file : ftp.listFiles()) {
            // The suffix match ignores case, and directories are skipped.
            if (file.isFile() && file.getName().toLowerCase(Locale.US).endsWith(suffix)) names.add(file.getName());
        }
        // Reverse string order: A_0010.JPG comes before A_0009.JPG; names with different digit
        // counts compare by character, not by number.
        names.sort(Collections.reverseOrder());
        return names;
    }

    private String thmName(String name) {
        // Replaces the text after the last dot: with thmSuffix ".THM", "V0012.MP4" becomes
        // "V0012.THM"; name must contain a dot.
        return thmSuffix == null ? name : name.substring(0, name.lastIndexOf('.')) + thmSuffix;
    }

    /**
     * Copies the remote file to target, telling the listener the percentage as it grows. A failed
     * copy leaves no file.
     */
    private boolean retrieve(FTPClient ftp, String name, File target, long size, BaseFtpClient.OnDownloadListener listener) throws IOException {
        // Null when the server refuses the transfer; no local file is created then.
        InputStream in = ftp.retrieveFileStream(name);
        if (in == null) return false;
        boolean copied = false;
        try (InputStream input = in; OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[64 * 1024];
            long total = 0;
            int last = -1;
            int read;
            while ((read = input.read(buffer)) > 0) {
                out.write(buffer, 0, read);
                total += read;
                // Percent of the expected size: 196,608 bytes read of 1,048,576 gives 18; without
                // a size it stays 0.
                int percent = size > 0 ? (int) (total * 100 / size) : 0;
                // Posts only when the whole percent changes, not once per 64 KiB buffer.
                if (listener != null && percent != last) post(() -> listener.onProgress(percent));
                last = percent;
            }
            // Set only when the loop ends without throwing; otherwise the finally block deletes
            // the partial target.
            copied = true;
        } finally {
            if (!copied) target.delete();
        }
        // Commons Net needs this after retrieveFileStream before the next command; it reads the
        // server's final reply, and its result becomes the method's result.
        return ftp.completePendingCommand();
    }

    private File cacheDir() {
        return new File(AppUtils.getApplicationContext().getCacheDir(), cache);
    }

    private static void post(Runnable runnable) {
        // A new Handler on the main looper for each post, so listeners run on the UI thread.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
