/*
 * Every 200 ms, encodes the inherited latitude and longitude into a 12-byte position packet. The
 * packet is sent over UDP only while follow is true, and otherwise the loop keeps running without
 * sending. The layout is 0x68, type 2, length 8, then longitude and latitude as little-endian
 * 32-bit ints, then an XOR checksum of bytes 1 to 10.
 */
package com.sj.baselibrary.thread;

import android.content.Context;

import com.sj.baselibrary.base.SJBaseApplication;

public class SendHyFollowThread extends BaseFollowThread {

    public SendHyFollowThread(Context context) {
        super(context);
    }

    @Override
    public void run() {
        while (isRun) {
            // Degrees are scaled by 1E7 and truncated. For example, 22.5 becomes 225000000. Even
            // 180 degrees gives 1.8e9, which still fits below the int limit of about 2.147e9.
            int lat = (int) (latitude * 1E07);
            int lon = (int) (longitude * 1E07);
            byte[] cmd = new byte[12];
            cmd[0] = 0x68;
            cmd[1] = 2;
            cmd[2] = 8;
            // The low byte goes first. Each cast keeps only the low 8 bits, so sign extension from
            // >> on a negative coordinate does not change the byte sent.
            cmd[3] = (byte) (lon & 0xFF);
            cmd[4] = (byte) ((lon & 0xFF00) >> 8);
            cmd[5] = (byte) ((lon & 0xFF0000) >> 16);
            cmd[6] = (byte) ((lon & 0xFF000000) >> 24);
            cmd[7] = (byte) (lat & 0xFF);
            cmd[8] = (byte) ((lat & 0xFF00) >> 8);
            cmd[9] = (byte) ((lat & 0xFF0000) >> 16);
            cmd[10] = (byte) ((lat & 0xFF000000) >> 24);
            cmd[11] = (byte) (cmd[1]
                    ^ cmd[2]
                    ^ cmd[3]
                    ^ cmd[4]
                    ^ cmd[5]
                    ^ cmd[6]
                    ^ cmd[7]
                    ^ cmd[8]
                    ^ cmd[9]
                    ^ cmd[10]);

            if(follow) {
                SJBaseApplication.getInstance().writeUDPCmd(cmd);
            }
            try {
                Thread.sleep(200);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
