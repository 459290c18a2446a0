package com.bravetra.utils;

import com.bravetra.ftp.BaseFtpClient;

/**
 * The drone's videos (MP4, each with a JPEG thumbnail of the same name ending .thm) in its FTP
 * folder "video"; thumbnails are cached in video/.
 */
public class VideoFtpClient {

    private static final FtpAlbum ALBUM = new FtpAlbum("video", ".mp4", ".thm", "video");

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

    public static void deleteVideoTempPicture() {
        ALBUM.deleteCache();
    }
}
