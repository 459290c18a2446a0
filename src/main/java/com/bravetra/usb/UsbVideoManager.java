/*
 * Fetches the list of videos on a USB-connected remote device, downloads each video's thumbnail in
 * turn and downloads chosen videos to local storage. It reports to the refresh and download
 * listeners on the main thread. readRemoteVideos asks the device for a listing and gathers hex
 * text for one second; it then pairs .thm and .mp4 names into mVideoList and requests the first
 * thumbnail. Every file chunk arrives through onResult, where isDownload decides whether it
 * extends the current thumbnail or the chosen video. Both transfers use one framing: a first chunk
 * starting with two 0xFF bytes and a four-byte total length, then raw chunks appended until that
 * total is reached.
 */
package com.bravetra.usb;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bravetra.entity.AlbumBean;
import com.bravetra.entity.Setting;
import com.bravetra.listener.OnUsbDownloadListener;
import com.bravetra.listener.OnUsbRefreshListener;
import com.valdelix.baselibrary.connect.UsbTransportManager;
import com.valdelix.baselibrary.listeners.OnUsbRemoteVideoListener;
import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UsbVideoManager implements OnUsbRemoteVideoListener {

    private static UsbVideoManager mInstance;
    /**
     * Routes T_VIDEO_FILE chunks: true sends them to the video assembly started by downloadVideo,
     * false to thumbnail assembly. It is cleared when a video finishes or fails.
     */
    private boolean isDownload = false;
    /**
     * Entries pairing each thumbnail with its video, in listing order; the indexes passed to
     * deleteVideo and downloadVideo refer to this list.
     */
    private List<Names> mVideoList;
    /**
     * Count of listed entries and index of the thumbnail now being fetched; the fetch chain ends
     * when the index reaches mVideoSum - 1.
     */
    private int mVideoSum;
    private int mVideoCurNum;
    /**
     * Thumbnail being assembled, sized from the header's length field; nowLength counts the bytes
     * filled so far and sumLength is the expected total.
     */
    private byte[] imageByte;
    private int sumLength;
    private int nowLength;
    /**
     * Same counters for the video file being downloaded, kept apart from the thumbnail ones.
     */
    private int sumLengthVideo;
    private int nowLengthVideo;
    private byte[] videoByte;
    /**
     * Hex text of all listing chunks received since readRemoteVideos; it must exist before any
     * T_VIDEO_LIST chunk arrives.
     */
    private StringBuffer mVideoBuffer;
    private boolean isDownloadFile = false;


    private OnUsbRefreshListener onUsbRefreshListener;
    private OnUsbDownloadListener onUsbDownloadListener;

    /**
     * Entry chosen by downloadVideo, used to name the saved file; -1 until a download is
     * requested.
     */
    private int downloadIndex = -1;

    /**
     * Creates the shared instance on first use; later calls return the same object.
     */
    public static UsbVideoManager getInstance() {
        if (mInstance == null) {
            mInstance = new UsbVideoManager();
        }
        return mInstance;
    }

    /**
     * Registers with the transport so that list and file chunks arrive in onResult.
     */
    public UsbVideoManager() {
        UsbTransportManager.getInstance().setOnUsbRemoteVideoListener(this);
    }

    @Override
    public void onResult(byte[] data, int type) {
        switch (type) {
            // remote video list data
            case UsbTransportManager.T_VIDEO_LIST:
                // Listing chunks are kept as hex text so that downloadThm can split the whole
                // listing at once after all chunks have arrived.
                String hexString = ObjectUtils.bytesToHexString(data);
                mVideoBuffer.append(hexString);
                break;
            // remote file data
            case UsbTransportManager.T_VIDEO_FILE:
                // Set for any file chunk; closeThm or resetVideo clears it when a transfer ends or
                // is rejected.
                isDownloadFile = true;
                if (isDownload) {
                    downloadSourceFile(data);
                } else {
                    downloadRemoteThm(data);
                }
                break;

        }
    }

    public void readRemoteVideos() {
        this.isDownload = false;
        // A fresh buffer drops any listing text left from a previous call.
        mVideoBuffer = new StringBuffer();
        UsbTransportManager.getInstance().readRemoteVideo();
        // The listing is parsed after a fixed one-second wait on watchHandler; chunks arriving
        // later are appended but not parsed.
        watchHandler.postDelayed(readVideo, 1000);
    }

    public void deleteVideo(int index) {
        Names names = mVideoList.get(index);
        // The remote delete targets only the video's raw name bytes, while the local entry,
        // thumbnail included, is dropped.
        UsbTransportManager.getInstance().deleteRemoteMedia(names.getSrc_b());
        mVideoList.remove(index);
    }

    public void downloadVideo(int index) {
        // downloadIndex is stored before the request so saveSourceFile can name the file when the
        // last chunk arrives; isDownload routes the replies to downloadSourceFile.
        downloadIndex = index;
        this.isDownload = true;
        Names names = mVideoList.get(index);
        UsbTransportManager.getInstance().downloadRemoteVideo(names.getSrc_b());
    }


    /**
     * Runs on watchHandler's thread one second after readRemoteVideos.
     */
    private Runnable readVideo = new Runnable() {
        @Override
        public void run() {
            downloadThm();
        }
    };

    private void downloadThm() {
        //找出所有文件
        String hexString = mVideoBuffer.toString();
        // When no listing text has arrived, no list is built and no listener is called.
        if (TextUtils.isEmpty(hexString))
            return;
        mVideoList = new ArrayList<>();
        // 0d0a is the hex of a CR LF pair, so each piece is one name from the listing.
        String[] hexStrs = hexString.split("0d0a");
        List<String> list = new ArrayList<>(Arrays.asList(hexStrs));
        for (int i = 0; i < list.size(); i++) {
            String name = ObjectUtils.hexToString(list.get(i));
            // First pass: each .thm name becomes an entry holding that name and its raw bytes,
            // which are later sent to the device to fetch it.
            if (name.contains(".thm")) {
                byte[] bytes = ObjectUtils.hexStringToByte(list.get(i));
                mVideoList.add(new Names("", name, null, bytes));
            }
        }

        for (int i = 0; i < list.size(); i++) {
            String name = ObjectUtils.hexToString(list.get(i));
            byte[] bytes = ObjectUtils.hexStringToByte(list.get(i));
            if (name.contains(".mp4")) {
                // The video name up to its first dot is matched against thumbnail names. For
                // example, DIR/V001.mp4 gives DIR/V001, which DIR/V001.thm contains, so that entry
                // gains the video name and bytes.
                String baseName = name.split("\\.")[0];
                for (int j = 0; j < mVideoList.size(); j++) {
                    if (mVideoList.get(j).getThm().contains(baseName)) {
                        mVideoList.get(j).setSrc(name);
                        mVideoList.get(j).setSrc_b(bytes);
                    }
                }
            }
        }

        // a thumbnail without its video is not listed
        for (int i = mVideoList.size() - 1; i >= 0; i--) {
            // Walking from the end keeps the indexes of entries not yet visited stable while
            // removing.
            if (TextUtils.isEmpty(mVideoList.get(i).getSrc())) mVideoList.remove(i);
        }
        for (int i = 0; i < mVideoList.size(); i++)
            LogUtils.d(mVideoList.get(i).toString());

        // Resets the cursor so the chain starts at the first entry.
        mVideoSum = mVideoList.size();
        mVideoCurNum = 0;
        if (0 == mVideoSum) {
            if (null != onUsbRefreshListener) {
                // Listener calls are posted to the main looper. The null check is repeated because
                // the listener may be cleared before the post runs.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != onUsbRefreshListener)
                            onUsbRefreshListener.onComplete();
                    }
                });
            }

            return;
        }
        //下载第一个缩略图
        Names names = mVideoList.get(mVideoCurNum);
        // Thumbnails and videos use the same request; the reply goes to downloadRemoteThm because
        // readRemoteVideos cleared isDownload.
        UsbTransportManager.getInstance().downloadRemoteVideo(names.getThm_b());
    }

    /**
     * Assembles one thumbnail from its chunks, saves it when complete and then requests the next
     * one.
     */
    private void downloadRemoteThm(byte[] payload) {
        int length = payload.length;
        byte[] bufferByte = new byte[length];
        System.arraycopy(payload, 0, bufferByte, 0,
                payload.length);
        // A chunk of at least six bytes starting with two 0xFF bytes opens a thumbnail; bytes 2 to
        // 5 give the total length of the data that follows.
        if (payload.length >= 6 && bufferByte[0] == -1
                && bufferByte[1] == -1) {
            sumLength = ObjectUtils.bytesToInt2(new byte[]{bufferByte[2],
                    bufferByte[3], bufferByte[4], bufferByte[5]});
            // A negative total, or a first chunk whose body already exceeds the total, is rejected
            // and the partial thumbnail dropped. For example, a 1030-byte chunk declaring 5000
            // passes and fills 1024 bytes.
            if (sumLength < 0 || length - 6 > sumLength) {
                closeThm();
                LogUtils.d("数据异常");
                return;
            }
            imageByte = new byte[sumLength];
            if (payload.length > 6) {
                // 截取前六位之后的所有数据
                byte[] bodyByte = new byte[length - 6];
                System.arraycopy(bufferByte, 6, bodyByte, 0,
                        length - 6);
                System.arraycopy(bodyByte, 0, imageByte, 0,
                        length - 6);
                nowLength = length - 6;
            }
        } else {
            // Later chunks are appended only if a thumbnail is open and they fit in the space
            // left. For example, with 1024 of 5000 filled, a chunk of up to 3976 bytes is
            // accepted.
            if(null!=imageByte && length <= imageByte.length - nowLength){
                System.arraycopy(bufferByte, 0, imageByte, nowLength,
                        length);
                nowLength = nowLength + length;
            }else{
                closeThm();
                LogUtils.d("数据异常");
                return;
            }
        }

        // Completion needs the exact total; while bytes are still missing, the method just waits
        // for more chunks.
        if (nowLength == sumLength) {
            saveThm(imageByte);
            closeThm();

            //连续下载
            if (mVideoCurNum < mVideoSum - 1) {
                // Each finished thumbnail triggers the request for the next, so thumbnails arrive
                // strictly one at a time.
                mVideoCurNum++;
                Names names = mVideoList.get(mVideoCurNum);
                UsbTransportManager.getInstance().downloadRemoteVideo(names.getThm_b());
            } else if (mVideoCurNum == (mVideoSum - 1)) {
                // After the last thumbnail, onComplete is posted behind the final onLoad that
                // saveThm already posted, so it runs after it.
                if (null != onUsbRefreshListener) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != onUsbRefreshListener)
                                onUsbRefreshListener.onComplete();
                        }
                    });
                }
            }
        }
    }


    private boolean isDownloadFirst = false;
    private Handler watchHandler = new Handler();

    /**
     * Assembles the chosen video from its chunks, reports progress after each accepted chunk and
     * saves the file once it is complete.
     */
    private void downloadSourceFile(byte[] payload) {
        int length = payload.length;
        byte[] bufferByte = new byte[length];
        System.arraycopy(payload, 0, bufferByte, 0,
                payload.length);
        if (payload.length >= 6 && bufferByte[0] == -1
                && bufferByte[1] == -1 && !isDownloadFirst) {
            sumLengthVideo = ObjectUtils.bytesToInt2(new byte[]{bufferByte[2],
                    bufferByte[3], bufferByte[4], bufferByte[5]});
            // Same limits as for thumbnails, but a bad header ends the download with onFail.
            if (sumLengthVideo < 0 || length - 6 > sumLengthVideo) {
                failVideoDownload();
                return;
            }
            isDownloadFirst = true;
            videoByte = new byte[sumLengthVideo];
            if (payload.length > 6) {
                // 截取前六位之后的所有数据
                byte[] bodyByte = new byte[length - 6];
                System.arraycopy(bufferByte, 6, bodyByte, 0,
                        length - 6);
                System.arraycopy(bodyByte, 0, videoByte, 0,
                        length - 6);
                nowLengthVideo = length - 6;
            }
        } else {
            // Data chunks must fit in the remaining space; otherwise the download fails and its
            // state is reset.
            if (null != videoByte && length <= videoByte.length - nowLengthVideo) {
                System.arraycopy(bufferByte, 0, videoByte, nowLengthVideo,
                        length);
                nowLengthVideo = nowLengthVideo + length;
            }else {
                failVideoDownload();
                return;
            }
        }

        // Float division keeps partial progress visible, where integer division would give 0 until
        // the end. For example, 2500 of 10000 bytes gives 25. The value is final because the
        // posted Runnable reads it later.
        final int progress = (int) ((float) nowLengthVideo / sumLengthVideo * 100);
        if (null != onUsbDownloadListener) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    onUsbDownloadListener.onProgress(progress);
                }
            });
        }

        if (nowLengthVideo == sumLengthVideo) {
            LogUtils.d("下载视频成功");
            // isDownload is cleared before saving so that later file chunks go back to thumbnail
            // handling.
            isDownload = false;
            saveSourceFile(videoByte);
            resetVideo();
        }

    }

    /**
     * Abandons the current video: clears routing and buffers, then posts onFail.
     */
    private void failVideoDownload() {
        isDownload = false;
        resetVideo();
        LogUtils.e("数据异常");
        if(null!=onUsbDownloadListener){
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    onUsbDownloadListener.onFail();
                }
            });
        }
    }

    /**
     * Clears the thumbnail assembly state so the next header chunk starts a new thumbnail; also
     * called on rejected chunks.
     */
    private void closeThm() {
        imageByte = null;
        nowLength = 0;
        sumLength = 0;
        isDownloadFile = false;
    }

    /**
     * Clearing isDownloadFirst lets the first chunk of the next download be read as a header.
     */
    private void resetVideo(){
        videoByte = null;
        nowLengthVideo = 0;
        sumLengthVideo = 0;
        isDownloadFirst = false;
        isDownloadFile = false;
    }

    /**
     * Writes the current thumbnail to the cache directory and reports it along with the video's
     * local state. The file name is the second part of the path split on a slash; for example,
     * DIR/V001.thm gives V001.thm.
     */
    private void saveThm(byte[] data) {
        String picName = mVideoList.get(mVideoCurNum).getThm().split("/")[1];
        File file = new File(getPictureDirectory(), picName);

        // Bytes that decode to an image are re-encoded as JPEG at quality 70.
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        FileOutputStream fos = null;
        // bytes that are no image give no thumbnail file; the video is still listed
        if (bitmap != null) {
            try {
                fos = new FileOutputStream(file);

                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
                fos.close();
                bitmap.recycle();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        final AlbumBean albumBean = new AlbumBean();
        albumBean.setFtpName(picName);
        // The thumbnail file is set even when nothing was written to it.
        albumBean.setThumbnail(file);

        picName = mVideoList.get(mVideoCurNum).getSrc().split("/")[1];

        // A video already in Setting.savePath under the same name is reported as downloaded, with
        // its file.
        File videoFile = new File(Setting.savePath, picName);
        if (videoFile.exists()) {
            albumBean.setDownload(true);
            albumBean.setFile(videoFile);
        } else {
            albumBean.setDownload(false);
        }
        closeThm();
        if (null != onUsbRefreshListener) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (null != onUsbRefreshListener) {
                        onUsbRefreshListener.onLoad(albumBean);
                    }
                }
            });
        }
    }

    /**
     * Writes the completed video under the name of the entry chosen by downloadVideo and reports
     * it with onSuccess.
     */
    private void saveSourceFile(byte[] video) {
        String videoName = mVideoList.get(downloadIndex).getSrc().split("/")[1];
        final File videoFile = new File(Setting.savePath, videoName);
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        try {
            fos = new FileOutputStream(videoFile);
            bos = new BufferedOutputStream(fos);
            bos.write(video);
            bos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            // a file that could not be written whole is a failed download
            videoFile.delete();
            failVideoDownload();
            return;
        } finally {
            if (null != fos) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (null != bos) {
                try {
                    bos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Runs on both paths, so the buffers are freed even after a write failure.
            resetVideo();
        }
        // Reached only after a successful write, since the catch block returns.
        if (null != onUsbDownloadListener) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    onUsbDownloadListener.onSuccess(videoFile);
                }
            });
        }
    }

    /**
     * Thumbnails live in a video folder under the app cache; the mkdir result is only logged.
     */
    private File getPictureDirectory() {
        File file = new File(AppUtils.getApplicationContext().getCacheDir(), "video");
        if (!file.exists()) {
            LogUtils.i(file.mkdir());
        }
        return file;
    }

    /**
     * Removes each file directly inside the thumbnail cache folder; the folder itself stays.
     */
    private void deleteTempPicture() {
        File file = new File(AppUtils.getApplicationContext().getCacheDir(), "video");
        if (file.exists() && file.listFiles() != null) {
            File[] files = file.listFiles();
            for (File f : files) {
                f.delete();
            }
        }
    }

    /**
     * True from the first file chunk until the transfer completes or is rejected, so it is false
     * between thumbnails.
     */
    public boolean isDownloadFile() {
        return isDownloadFile;
    }

    /**
     * Receives onLoad for each thumbnail and onComplete at the end of a listing, always posted to
     * the main thread.
     */
    public void setOnUsbRefreshListener(OnUsbRefreshListener onUsbRefreshListener) {
        this.onUsbRefreshListener = onUsbRefreshListener;
    }

    /**
     * Receives onProgress, onSuccess and onFail for video downloads, posted to the main thread.
     */
    public void setOnUsbDownloadListener(OnUsbDownloadListener onUsbDownloadListener) {
        this.onUsbDownloadListener = onUsbDownloadListener;
    }

}
