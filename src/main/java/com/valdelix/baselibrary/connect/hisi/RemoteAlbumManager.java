/*
 * Asks the device for the number of stored photos or videos, or for a page of their file names,
 * and parses the replies. Each request method stores its callback, sets isStart and sends a
 * command through HisiCommandHelper. Incoming bytes are checked with isHisiData and then passed to
 * receiveData, which switches on byte 4 and clears isStart for the two reply types it knows. Only
 * one callback of each kind is kept, so a new request replaces the callback of a request still
 * pending.
 */
package com.valdelix.baselibrary.connect.hisi;

import android.text.TextUtils;

import com.valdelix.baselibrary.helper.HisiCommandHelper;
import com.valdelix.baselibrary.utils.ObjectUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RemoteAlbumManager {
    private static RemoteAlbumManager mInstance;

    private OnQuantityListener mOnQuantityListener;
    private OnFileNameListListener mOnFileNameListListener;

    private boolean isStart = false;

    private RemoteAlbumManager() {
    }

    public static RemoteAlbumManager getInstance() {
        if (mInstance == null) {
            mInstance = new RemoteAlbumManager();
        }
        return mInstance;
    }


    public void getPhotoNumber(OnQuantityListener onQuantityListener) {
        isStart = true;
        mOnQuantityListener = onQuantityListener;
        // The first argument is 1 for photos here and 0 for videos in getVideoNumber and
        // getVideoFileList.
        HisiCommandHelper.getFileNumbers(1);
    }


    public void getVideoNumber(OnQuantityListener onQuantityListener) {
        isStart = true;
        mOnQuantityListener = onQuantityListener;
        HisiCommandHelper.getFileNumbers(0);
    }


    public void getPhotoFileList(int page, int number, OnFileNameListListener onFileNameListListener) {
        isStart = true;
        // Pages are 1-based: page 3 with 20 per page asks for entries from index 40.
        int start = (page - 1) * number;
        mOnFileNameListListener = onFileNameListListener;
        HisiCommandHelper.getFileList(1, start, number);
    }


    public void getVideoFileList(int page, int number, OnFileNameListListener onFileNameListListener) {
        isStart = true;
        int start = (page - 1) * number;
        mOnFileNameListListener = onFileNameListListener;
        HisiCommandHelper.getFileList(0, start, number);
    }

    public boolean isHisiData(byte[] data) {
        // Matches only while a request is pending; bytes 0 to 2 are the reply header and
        // receiveData reads byte 4, so at least 5 bytes are required.
        return data.length >= 5 && data[0] == (byte) 0xFF && data[1] == (byte) 0x35 && data[2] == (byte) 0x19 && isStart;
    }

    public void receiveData(byte[] data) {
        // Reply types other than 0x26 and 0x27 are ignored and leave isStart set.
        switch (data[4]) {
            case (byte) 0x26:
                isStart = false;
                // Count reply: fewer than 10 bytes, or 0xFF in byte 5, is a failure; otherwise
                // bytes 6 to 9 hold the count, converted by ObjectUtils.bytesToInt2.
                if (data.length < 10 || data[5] == (byte) 0xFF) {//未获取到数量
                    if (mOnQuantityListener != null) {
                        mOnQuantityListener.onFail();
                    }
                    return;
                }
                byte[] countBytes = new byte[4];
                countBytes[0] = data[6];
                countBytes[1] = data[7];
                countBytes[2] = data[8];
                countBytes[3] = data[9];
                int count = ObjectUtils.bytesToInt2(countBytes);
                if (mOnQuantityListener != null) {
                    mOnQuantityListener.onSuccess(count);
                }
                break;

            case (byte) 0x27:

                isStart = false;

                if (data.length < 6 || data[5] == (byte) 0xFF) {//未获取到列表
                    if (mOnFileNameListListener != null) {
                        mOnFileNameListListener.onFail();
                    }
                    return;
                }

                // File names start at byte 6 and are packed back to back, each beginning with
                // "/a". The bytes are turned into hex and split on that prefix's hex form, "2f61".
                // Each piece is decoded back to text, and "/a" is put in front of every non-empty
                // piece, so the empty piece before the first name is dropped.
                byte[] listBytes = new byte[data.length - 6];
                System.arraycopy(data, 6, listBytes, 0, data.length - 6);
                String hexString = ObjectUtils.bytesToHexString(listBytes);
                String[] hexNames = hexString.split("2f61");
                ArrayList<String> stringArrayList = new ArrayList<>(Arrays.asList(hexNames));
                List<String> stringList = new ArrayList<>();
                for (int j = 0; j < stringArrayList.size(); j++) {
                    String s = ObjectUtils.hexToString(stringArrayList.get(j));
                    if (!TextUtils.isEmpty(s)) {
                        stringList.add("/a" + s);
                    }
                }
                if (mOnFileNameListListener != null) {
                    mOnFileNameListListener.onSuccess(stringList);
                }
                break;
        }
    }

    public interface OnQuantityListener {
        void onSuccess(int count);

        void onFail();
    }


    public interface OnFileNameListListener {
        void onSuccess(List<String> list);

        void onFail();
    }

}
