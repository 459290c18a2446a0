/*
 * While the inherited isRun flag holds, builds a control packet from the inherited command state
 * and sends it over UDP every 80 ms. The packet has two header bytes, a length byte, a
 * command-type byte, a bit-packed flag byte, fixed stick and trim bytes and a rotation byte. It
 * ends with an XOR checksum. When supportLockFunction is set, a radius byte and a second flag byte
 * are added, which raises the length from 8 to 10.
 */
package com.sj.baselibrary.thread;

import com.sj.baselibrary.base.SJBaseApplication;

public class SendControlThread extends BaseControlThread {

    @Override
    public void run() {
        while (isRun) {

            byte[] cmd = null;
            if (SJBaseApplication.supportLockFunction) {
                // The length byte counts the bytes between itself and the checksum. For 14 bytes
                // that is 14 - 2 header - 1 length - 1 checksum = 10, and for 12 bytes it is 8.
                cmd = new byte[14];
                cmd[0] = (byte) 0x5A;
                cmd[1] = (byte) 0x55;
                cmd[2] = (byte) 10;
            } else {
                cmd = new byte[12];
                cmd[0] = (byte) 0x5A;
                cmd[1] = (byte) 0x55;
                cmd[2] = (byte) 8;
            }
            cmd[3] = (byte) 2;//控制为命令
            // Bit 0 is takeoff, bit 1 is land, bit 2 is home and bit 7 is stop. The values must be
            // 0 or 1, or they spill into other bits. For example, toFlyValue 1 and stopValue 1
            // give 0x81.
            cmd[4] |= toFlyValue;
            cmd[4] |= (toLandValue << 1);
            cmd[4] |= (goHome << 2);
            cmd[4] |= (stopValue << 7);

            cmd[5] = (byte) 127;
            cmd[6] = (byte) 127;
            cmd[7] = (byte) -128;
            // The value is cast to a byte, so it wraps. For example, rotate 64 gives 128, which is
            // sent as -128.
            cmd[8] = (byte) (rotate * 2);
            cmd[9] = (byte) 32;
            cmd[10] = (byte) 32;

            if (SJBaseApplication.supportLockFunction) {
                cmd[11] = (byte) surroundRadius;
                // The value is forced to 1 on every pass, so bit 0 of the second flag byte is
                // always set, whatever was stored before.
                controlValue = 1;
                cmd[12] |= controlValue; //control cmd
                cmd[12] |= (surroundValue << 1);
                cmd[12] |= (lockValue << 6);
                cmd[12] |= (unLockValue << 7);
                // The checksum covers cmd[2] through cmd[12], leaving out the two header bytes.
                cmd[13] = (byte) (cmd[2] ^ cmd[3] ^ cmd[4] ^ cmd[5] ^ cmd[6] ^ cmd[7] ^ cmd[8] ^ cmd[9] ^ cmd[10] ^ cmd[11] ^ cmd[12]);
            } else {
                cmd[11] = (byte) (cmd[2] ^ cmd[3] ^ cmd[4] ^ cmd[5] ^ cmd[6] ^ cmd[7] ^ cmd[8] ^ cmd[9] ^ cmd[10]);
            }

            SJBaseApplication.getInstance().writeUDPCmd(cmd);
            try {
                // The exception is caught and the loop goes on, so an interrupt alone does not
                // stop the thread. Only clearing isRun does.
                Thread.sleep(80);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
