/*
 * Fetches a photo list from a device over the USB transport singleton, then pulls each listed JPEG
 * in turn as a thumbnail, or one full file on request; the transport's callbacks arrive in
 * onResult. List data is buffered as hex and parsed one second after the request. Each file then
 * arrives as chunks: the first starts with 0xFF 0xFF and a four-byte length. Both download paths
 * gather these chunks into one shared buffer, so only one transfer can run at a time, and the
 * isDownload flag picks the path. Results are written to disk and reported to the two listeners on
 * the main thread.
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
import com.valdelix.baselibrary.listeners.OnUsbRemotePhotoListener;
import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UsbPhotoManager implements OnUsbRemotePhotoListener {

    /**
     * Created lazily by getInstance; the constructor is public as well, and each new instance
     * registers itself with the transport.
     */
    private static UsbPhotoManager mInstance;

    /**
     * Rebuilt by every non-empty parse; its positions are the indexes used by deletePhoto,
     * downloadImage and the thumbnail loop.
     */
    private List<Names> mPhotoList;
    /**
     * Holds the hex text of every list chunk since the last readRemotePictures; it must exist
     * before any T_PHOTO_LIST data arrives.
     */
    private StringBuffer mPhotoBuffer;

    /**
     * Index of the thumbnail being fetched; mPhotoSum is the number of listed JPEGs.
     */
    private int mPhotoCurNum;
    private int mPhotoSum;

    /**
     * Shared reassembly state: sumLength is the size from the header chunk and nowLength the bytes
     * filled so far; close resets all three.
     */
    private byte[] imageByte;
    private int nowLength;
    private int sumLength;

    /**
     * When true, file chunks go to the full download, and when false, to the thumbnail loop;
     * isDownloadFile is true from a file chunk until close.
     */
    private boolean isDownload = false;
    private boolean isDownloadFile = false;
    private OnUsbRefreshListener onUsbRefreshListener;
    private OnUsbDownloadListener onUsbDownloadListener;

    /**
     * Position in mPhotoList of the full download, used to name the saved file.
     */
    private int downloadIndex = -1;

    private Runnable readPictures = new Runnable() {
        @Override
        public void run() {
            downloadThm();
        }
    };
    /**
     * A no-arg Handler binds to the looper of the thread that constructs the manager, so that
     * thread must have one; the delayed list parse runs there.
     */
    private Handler watchHandler = new Handler();

    public static UsbPhotoManager getInstance() {
        if (mInstance == null) {
            mInstance = new UsbPhotoManager();
        }
        return mInstance;
    }

    public UsbPhotoManager() {
        UsbTransportManager.getInstance().setOnUsbRemotePhotoListener(this);
    }


    @Override
    public void onResult(byte[] data, int type) {
        // List chunks only accumulate here, and parsing waits for the timer.
        switch (type) {
            case UsbTransportManager.T_PHOTO_LIST:
                String hexString = ObjectUtils.bytesToHexString(data);//byte[]转16进制字符串
                mPhotoBuffer.append(hexString);
                break;
            case UsbTransportManager.T_PHOTO_FILE:
                isDownloadFile = true;
                if (isDownload) {
                    downloadSourceFile(data);
                } else {
                    downloadRemoteThm(data);
                }
                break;
        }
    }


    //查询图片
    public void readRemotePictures() {
        // Cleared so that incoming file chunks are treated as thumbnails.
        isDownload = false;
        mPhotoBuffer = new StringBuffer();
        UsbTransportManager.getInstance().readRemotePictures();
        // The parse runs once after a fixed one-second delay, so only list data received by then
        // is used.
        watchHandler.postDelayed(readPictures, 1000);

    }


    //删除图片
    public void deletePhoto(int index) {
        // Removing an entry shifts later entries down by one, so an index a caller kept from
        // before now points at the next photo.
        Names names = mPhotoList.get(index);
        UsbTransportManager.getInstance().deleteRemoteMedia(names.getThm_b());
        mPhotoList.remove(index);
    }


    //下载远程图片
    public void downloadImage(int index) {
        downloadIndex = index;
        // Set before the request so that the first chunk of the reply goes to downloadSourceFile.
        isDownload = true;
        Names names = mPhotoList.get(index);
        UsbTransportManager.getInstance().downloadRemotePictures(names.getThm_b());

    }


    private void downloadThm() {
        String hexString = mPhotoBuffer.toString();
        // If no list data arrived within the delay, nothing is parsed, the old list stays and no
        // listener is called.
        if (TextUtils.isEmpty(hexString))
            return;
        mPhotoList = new ArrayList<>();
        // entries are separated by CR LF ("0d0a" in hex)
        List<String> hexStringList = new ArrayList<>(Arrays.asList(hexString.split("0d0a")));
        for (int i = 0; i < hexStringList.size(); i++) {
            String name = ObjectUtils.hexToString(hexStringList.get(i));
            // Only names containing ".jpg" are kept; from parts "a.jpg" and "b.mp4", mPhotoSum
            // becomes 1.
            if (name.contains(".jpg")) {
                byte[] bytes = ObjectUtils.hexStringToByte(hexStringList.get(i));//16进制字符串转byte[]
                mPhotoList.add(new Names(name, name, bytes, bytes));
            }
        }
        mPhotoSum = mPhotoList.size();
        mPhotoCurNum = 0;


        // With no JPEGs, onComplete is posted at once and no download starts.
        if (mPhotoSum == 0) {
            if (onUsbRefreshListener != null)
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (onUsbRefreshListener != null)
                            onUsbRefreshListener.onComplete();
                    }
                });
            return;
        }
        // Only the first thumbnail is requested here; downloadRemoteThm requests each next one
        // after the previous one completes.
        Names names = mPhotoList.get(0);
        UsbTransportManager.getInstance().downloadRemotePictures(names.getThm_b());
    }


    private void downloadRemoteThm(byte[] result) {
        int length = result.length;
        byte[] temp = new byte[length];
        System.arraycopy(result, 0, temp, 0, result.length);
        // A chunk of at least six bytes that starts with 0xFF 0xFF begins a new file, with bytes 2
        // to 5 as its total size. For example, a 100-byte first chunk that declares 1000 copies 94
        // bytes and leaves nowLength at 94.
        if (result.length >= 6 && temp[0] == (byte) 0xFF && temp[1] == (byte) 0xFF) {
            byte[] tempByte = new byte[]{temp[2], temp[3], temp[4], temp[5]};
            sumLength = ObjectUtils.bytesToInt2(tempByte);
            // A bad size, or a header chunk larger than the declared file, drops the buffer; the
            // thumbnail sequence then stops with no next request and no onComplete.
            if (sumLength <= 0 || length - 6 > sumLength) {
                close();
                LogUtils.d("数据异常");
                return;
            }
            imageByte = new byte[sumLength];
            // For a chunk of exactly six bytes nothing is copied, and nowLength stays at the 0
            // left by the last close.
            if (result.length > 6) {
                System.arraycopy(temp, 6, imageByte, 0, length - 6);
                nowLength = length - 6;
            }
        } else {
            if (imageByte != null) {
                // A chunk that would overrun the declared size, or one that arrives with no header
                // before it, aborts the same way.
                if (length > imageByte.length - nowLength) {
                    close();
                    LogUtils.d("数据异常");
                    return;
                }
                System.arraycopy(temp, 0, imageByte, nowLength, length);
                nowLength += length;
            } else {
                close();
                LogUtils.d("数据异常");
                return;
            }
        }

        // Once the file is complete the buffer is reset; with mPhotoSum 3, indexes 0 and 1 request
        // the next thumbnail and index 2 posts onComplete.
        if (nowLength == sumLength) {
            saveThm(imageByte);
            close();
            //加载下一张图片
            if (mPhotoCurNum < mPhotoSum - 1) {
                mPhotoCurNum++;
                Names names = mPhotoList.get(mPhotoCurNum);
                UsbTransportManager.getInstance().downloadRemotePictures(names.getThm_b());
            } else {
                if (mPhotoCurNum == mPhotoSum - 1) {
                    if (onUsbRefreshListener != null)
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (onUsbRefreshListener != null)
                                    onUsbRefreshListener.onComplete();
                            }
                        });
                }
            }
        }
    }

    /**
     * Uses the same framing as downloadRemoteThm, but failures report onFail and every accepted
     * chunk reports progress.
     */
    private void downloadSourceFile(byte[] result) {
        int length = result.length;
        byte[] temp = new byte[length];
        System.arraycopy(result, 0, temp, 0, result.length);
        if (result.length >= 6 && temp[0] == (byte) 0xFF && temp[1] == (byte) 0xFF) {
            byte[] tempByte = new byte[]{temp[2], temp[3], temp[4], temp[5]};
            sumLength = ObjectUtils.bytesToInt2(tempByte);
            if (sumLength <= 0 || length - 6 > sumLength) {
                failSourceDownload();
                return;
            }
            imageByte = new byte[sumLength];
            if (result.length > 6) {
                System.arraycopy(temp, 6, imageByte, 0, length - 6);
                nowLength = length - 6;
            }
        } else {
            if (imageByte != null) {
                if (length > imageByte.length - nowLength) {
                    failSourceDownload();
                    return;
                }
                System.arraycopy(temp, 0, imageByte, nowLength, length);
                nowLength += length;
            } else {
                failSourceDownload();
                return;
            }
        }
        // Percent of the declared size, truncated: 250 of 1000 bytes gives 25. sumLength is
        // positive here because every path that reaches this line passed the size check.
        final int progress = (int) ((float) nowLength / sumLength * 100);
        if (onUsbDownloadListener != null)
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    onUsbDownloadListener.onProgress(progress);
                }
            });

        if (nowLength == sumLength) {
            // Cleared first so that later file chunks go to the thumbnail path again.
            isDownload = false;
            saveSourceFile(imageByte);
            close();
        }
    }


    /**
     * Resets the shared chunk state and the routing flag, then posts onFail on the main thread.
     */
    private void failSourceDownload() {
        isDownload = false;
        close();
        LogUtils.d("数据异常");
        if (onUsbDownloadListener != null)
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    onUsbDownloadListener.onFail();
                }
            });
    }


    /**
     * Only the chunk state is cleared; mPhotoList and the thumbnail counters stay.
     */
    private void close() {
        imageByte = null;
        nowLength = 0;
        sumLength = 0;
        isDownloadFile = false;
    }


    private void saveThm(byte[] data) {
        // The file name is the second slash-separated part of the listed name, so "DCIM/IMG1.jpg"
        // gives "IMG1.jpg"; the name needs a slash.
        String path = mPhotoList.get(mPhotoCurNum).getThm();
        String filename = path.split("/")[1];
        File pictureFile = new File(getPictureDirectory(), filename);
        // The thumbnail is re-encoded as JPEG at quality 70 into the cache folder.
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        // bytes that are no image give no thumbnail file; the photo is still listed
        if (bitmap != null) {
            try {
                FileOutputStream out = new FileOutputStream(pictureFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
                out.close();
                bitmap.recycle();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        final AlbumBean albumBean = new AlbumBean();
        albumBean.setFtpName(filename);
        albumBean.setThumbnail(pictureFile);

        // Marked as downloaded when a file with the same name already exists in Setting.savePath.
        File file = new File(Setting.savePath, filename);
        if (file.exists()) {
            albumBean.setDownload(true);
            albumBean.setFile(file);
        } else {
            albumBean.setDownload(false);
        }
        if (onUsbRefreshListener != null)
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The listener is checked again because it may be cleared before the posted
                    // task runs.
                    if (onUsbRefreshListener != null)
                        onUsbRefreshListener.onLoad(albumBean);
                }
            });

    }

    private void saveSourceFile(final byte[] data) {
        // Looks up downloadIndex at completion, so a delete of an earlier entry during the
        // transfer changes which name is used.
        String path = mPhotoList.get(downloadIndex).getThm();
        String filename = path.split("/")[1];
        final File saveFile = new File(Setting.savePath, filename);
        try {
            // the original is kept as the camera sent it
            FileOutputStream out = new FileOutputStream(saveFile);
            out.write(data);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            // A partial file is removed and the failure is reported through failSourceDownload.
            saveFile.delete();
            failSourceDownload();
            return;
        }
        if (onUsbDownloadListener != null)
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    onUsbDownloadListener.onSuccess(saveFile);
                }
            });
    }


    private File getPictureDirectory() {
        // mkdir creates only this last folder level, and its result is just logged.
        File catalog = new File(AppUtils.getApplicationContext().getCacheDir(), "picture");
        if (!catalog.exists()) {
            boolean mkdir = catalog.mkdir();
            LogUtils.i(mkdir);
        }
        return catalog;
    }

    /**
     * Deletes the files directly inside the thumbnail folder and keeps the folder itself.
     */
    private void deleteTempPicture() {
        File catalog = new File(AppUtils.getApplicationContext().getCacheDir(), "picture");
        if (catalog.exists() && catalog.listFiles() != null) {
            File[] files = catalog.listFiles();
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * True from a file chunk until that transfer completes or aborts.
     */
    public boolean isDownloadFile() {
        return isDownloadFile;
    }

    public void setOnUsbRefreshListener(OnUsbRefreshListener onUsbRefreshListener) {
        this.onUsbRefreshListener = onUsbRefreshListener;
    }

    public void setOnUsbDownloadListener(OnUsbDownloadListener onUsbDownloadListener) {
        this.onUsbDownloadListener = onUsbDownloadListener;
    }
}
