/*
 * Wraps an Apache Commons Net FTPClient, which connect sets up in a fixed order: encoding,
 * timeout, Wi-Fi socket factory, connect, login, passive binary mode, then changing to the
 * directory chosen in the constructor. Callers call connect before getListFiles or using the
 * exposed client directly, and disconnect when done. Callback interfaces for deleting, counting,
 * downloading and thumbnail downloads are declared here for use by other classes.
 */
package com.bravetra.ftp;

import com.bravetra.entity.AlbumBean;
import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.connect.NetworkTransportControl;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

/**
 * Wraps an FTPClient for the drone's server (the TARGET_HOST setting, read at construction) and
 * port. The working directory is chosen once in the constructor.
 */
public class BaseFtpClient {

    private final String HOST_NAME = BaseApplication.TARGET_HOST;
    private static final int PORT = 8021;
    // 默认目录
    private final String DIRECTORY_NAME;
    public final FTPClient ftpClient;

    /**
     * When PlayInfo.chipMaker equals 5 the directory is fixed to "photo" and the argument is
     * ignored.
     */
    public BaseFtpClient(String directoryName) {
        if (PlayInfo.chipMaker == 5)
            DIRECTORY_NAME = "photo";
        else
            DIRECTORY_NAME = directoryName;
        ftpClient = new FTPClient();
    }

    /**
     * Returns the login result. It is false when an IOException is caught before login, and both
     * non-positive reply checks throw into that catch after disconnecting.
     */
    public boolean connect() {
        boolean success = false;
        int replyCode = 0;
        try {
            ftpClient.setControlEncoding("UTF-8");
            // Connect timeout in milliseconds.
            ftpClient.setConnectTimeout(1500);
            // Routes the control connection through the Wi-Fi socket factory supplied by
            // NetworkTransportControl.
            ftpClient.setSocketFactory(NetworkTransportControl.getInstance().getWifiSocketFactory());
            ftpClient.connect(HOST_NAME, PORT);
            replyCode = ftpClient.getReplyCode();
            if (!FTPReply.isPositiveCompletion(replyCode)) {
                ftpClient.disconnect();
                throw new IOException("connect fail: " + replyCode);
            }
            success = ftpClient.login("ftp", "");
            replyCode = ftpClient.getReplyCode();
            if (!FTPReply.isPositiveCompletion(replyCode)) {
                ftpClient.disconnect();
                throw new IOException("connect fail: " + replyCode);
            }
            // Passive mode makes the client open data connections, and binary type keeps media
            // bytes unaltered in transfer.
            ftpClient.enterLocalPassiveMode();
            ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
            LogUtils.print("login");
            ftpClient.changeWorkingDirectory(DIRECTORY_NAME);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Does nothing if not connected; the finally block closes the socket even when logout fails.
     */
    public void disconnect() {
        //判断是否连接
        if (ftpClient.isConnected()) {
            try {
                ftpClient.logout();
                LogUtils.print("logout");
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    ftpClient.disconnect();
                    LogUtils.print("disconnect");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public boolean isConnected() {
        return ftpClient.isConnected();
    }

    public FTPClient getFtpClient() {
        return ftpClient;
    }

    /**
     * Lists the current working directory; returns null on IOException, so callers must check for
     * null before iterating.
     */
    public FTPFile[] getListFiles() {
        try {
            return ftpClient.listFiles();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 删除文件回调接口
     */
    public interface OnDeleteListener {

        void onSuccess();

        void onFail();
    }

    public interface OnQuantityListener {

        /**
         * Reports a count on success.
         */
        void onSuccess(int num);

        void onFail();
    }

    /**
     * 下载文件回调接口
     */
    public interface OnDownloadListener {

        void onSuccess(File file);

        void onFail();

        /**
         * Called with download progress updates before onSuccess or onFail.
         */
        void onProgress(int progress);
    }

    public interface OnDownloadThmListener {

        /**
         * Receives the list of AlbumBean items produced by a thumbnail download.
         */
        void onSuccess(List<AlbumBean> downloadList);

        void onFail();
    }
}
