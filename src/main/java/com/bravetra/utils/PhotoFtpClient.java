/*
 * Static front for the drone's photo album: each of the five calls is handed unchanged to one
 * shared FtpAlbum, which does the FTP and cache work.
 */
package com.bravetra.utils;

import com.bravetra.ftp.BaseFtpClient;

/**
 * The drone's photos (JPEG) in its FTP folder "photo"; thumbnails are cached in picture/.
 */
public class PhotoFtpClient {

    /**
     * The null third argument, where the video album passes ".thm", gives photos no separate
     * thumbnail suffix.
     */
    private static final FtpAlbum ALBUM = new FtpAlbum("photo", ".jpg", null, "picture");

    public static void getAllQuantity(BaseFtpClient.OnQuantityListener listener) {
        ALBUM.getAllQuantity(listener);
    }

    public static void downloadThmByPage(int page, int pageSize, BaseFtpClient.OnDownloadThmListener listener) {
        ALBUM.downloadThmByPage(page, pageSize, listener);
    }

    public static void download(String name, BaseFtpClient.OnDownloadListener listener) {
        ALBUM.download(name, listener);
    }

    public static void delete(String name, BaseFtpClient.OnDeleteListener listener) {
        ALBUM.delete(name, listener);
    }

    public static void deleteTempPicture() {
        ALBUM.deleteCache();
    }
}
