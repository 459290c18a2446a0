/*
 * Every 100 ms, builds a new HyExtendBean from the four mode ints and packs it with
 * LGDataUtils.convertExtend. The result is framed as 0x68, type 0x0b, length 8, eight payload
 * bytes and an XOR checksum, and written over UDP. The loop runs from start until interrupt()
 * clears isRun.
 */
package com.sj.baselibrary.thread;

import com.sj.baselibrary.base.SJBaseApplication;
import com.valdelix.macrochip.mode.HyExtendBean;
import com.valdelix.macrochip.sdk.LGDataUtils;

public class SendHyExtendControlThread extends Thread {
    private int sportMode = 0;
    /**
     * These fields are public and also have setters. Both routes write the value the loop reads on
     * its next pass.
     */
    public int skyFly = 0;
    public int farFly = 0;
    public int spiralFly = 0;

    private boolean isRun;

    public SendHyExtendControlThread() {
        sportMode = 0;
        isRun = true;
    }

    @Override
    public void run() {
        while (isRun) {

            byte[] cmd = new byte[12];
            cmd[0] = 0x68;
            cmd[1] = 0x0b;
            cmd[2] = 0x08;
            // A fresh bean is built on each pass, so no value carries over except through the four
            // fields.
            HyExtendBean bean = new HyExtendBean();
            bean.SkyFly = skyFly;
            bean.FarFly = farFly;
            bean.SpiralFly = spiralFly;
            bean.SportMode = sportMode;
            byte[] payload = LGDataUtils.convertExtend(bean);
            System.arraycopy(payload, 0, cmd, 3, payload.length);
            // The checksum is the XOR of cmd[1] through cmd[10]. It assumes the payload filled
            // bytes 3 to 10.
            cmd[11] = (byte) (cmd[1] ^ cmd[2] ^ cmd[3] ^ cmd[4] ^ cmd[5] ^ cmd[6] ^ cmd[7] ^ cmd[8] ^ cmd[9] ^ cmd[10]);
            SJBaseApplication.getInstance().writeUDPCmd(cmd);
            try {
                Thread.sleep(100);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setSportMode(int sportMode) {
        this.sportMode = sportMode;
    }

    public void setSkyFly(int skyFly) {
        this.skyFly = skyFly;
    }

    public void setFarFly(int farFly) {
        this.farFly = farFly;
    }

    public void setSpiralFly(int spiralFly) {
        this.spiralFly = spiralFly;
    }

    /**
     * The sleep's exception is caught inside the loop, so clearing isRun is what actually makes
     * run return.
     */
    @Override
    public void interrupt() {
        super.interrupt();
        isRun = false;
    }
}
