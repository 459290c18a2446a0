package com.valdelix.baselibrary.helper;

import com.valdelix.baselibrary.base.BaseApplication;

import java.nio.ByteBuffer;

/**
 * Album requests to HiSilicon cameras, over the UDP command link. Type 1 is photos, 0 videos.
 * Requests are FF 35 19 00 + command: 0x26 type asks for the number of files, 0x27 type start
 * count (4 bytes each, high first) for that many file names from the start index. The camera
 * answers with the same first bytes, see RemoteAlbumManager.
 */
public class HisiCommandHelper {

    public static void getFileNumbers(int type) {
        BaseApplication.getInstance().writeUDPCmd(new byte[]{(byte) 0xFF, 0x35, 0x19, 0x00, 0x26, (byte) type});
    }

    public static void getFileList(int type, int start, int number) {
        BaseApplication.getInstance().writeUDPCmd(ByteBuffer.allocate(14)
                .put(new byte[]{(byte) 0xFF, 0x35, 0x19, 0x00, 0x27, (byte) type}).putInt(start).putInt(number).array());
    }
}
