/*
 * While isRun holds, copies the inherited commands and this class's mode values into one reused
 * LGControlHyBean every 80 ms. LGDataUtils.convertHyControl packs the bean, and the packed bytes
 * are sent over UDP in a 17-byte frame: 0x68, type 1, length 13, the payload in bytes 3 to 15, and
 * an XOR checksum in byte 16. The setters only store ints, so a change is picked up on the loop's
 * next pass.
 */
package com.sj.baselibrary.thread;

import com.sj.baselibrary.base.SJBaseApplication;
import com.valdelix.macrochip.mode.LGControlHyBean;
import com.valdelix.macrochip.sdk.LGDataUtils;

public class SendHyControlThread extends BaseControlThread {
    private int followValue = 0;
    private int aroundValue = 0;
    private int pointValue = 0;
    private int cancelValue = 0;
    private int videoValue = 0;

    private boolean isVisionFollow;

    /**
     * The bean is reused on every pass. The loop rewrites only rocker4 among the sticks, so
     * rocker1 to rocker3 keep the constructor's 128 and both trims keep 32.
     */
    private LGControlHyBean bean = new LGControlHyBean();

    public SendHyControlThread(){
        bean.rocker1=128;
        bean.rocker2=128;
        bean.rocker3=128;
        bean.rocker4=128;
        bean.leftRightTrim=32;
        bean.upDownTrim=32;
        bean.ctrlPanel=0;
        bean.display=0;
    }

    @Override
    public void run() {
        while (isRun) {
            byte[] cmd =  new byte[17];
            cmd[0] = 0x68;
            cmd[1] = 1;
            cmd[2] = 13;

            bean.goHome =goHome;
            bean.stop = stopValue;
            bean.autoTakeoff = toFlyValue;
            bean.autoLand = toLandValue;
            bean.lockUnlock = lockValue;
            bean.followMe = followValue;
            bean.circleFly = aroundValue;
            bean.pointFly = pointValue;
            bean.gpsMode = cancelValue;
            bean.video = videoValue;

            // For example, rotate 64 gives 128, the same value the constructor uses for the other
            // sticks.
            bean.rocker4=rotate * 2;

            // The flag sets ctrlPanel and VisionFollow together, and clearing it resets both to 0
            // on the next pass.
            if(isVisionFollow) {
                bean.ctrlPanel = 1;
                bean.VisionFollow = 1;
            }else {
                bean.ctrlPanel = 0;
                bean.VisionFollow = 0;
            }

            byte[] payload = LGDataUtils.convertHyControl(bean);
            // The packed payload must fit in bytes 3 to 15. A longer one makes arraycopy throw,
            // which ends the loop, and a shorter one leaves zero bytes before the checksum.
            System.arraycopy(payload,0,cmd,3,payload.length);
            // The checksum is the XOR of cmd[1] through cmd[15]. The 0x68 header is left out.
            cmd[16] = (byte) (cmd[1] ^ cmd[2] ^ cmd[3] ^ cmd[4] ^ cmd[5] ^ cmd[6] ^ cmd[7] ^ cmd[8] ^ cmd[9] ^ cmd[10] ^ cmd[11] ^ cmd[12] ^ cmd[13] ^ cmd[14] ^ cmd[15]);

            SJBaseApplication.getInstance().writeUDPCmd(cmd);
            try {
                Thread.sleep(80);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setFollowValue(int value) {
        followValue = value;
    }

    public void setAroundValue(int value) {
        aroundValue = value;
    }

    public void setPointValue(int value) {
        pointValue = value;
    }

    public void setCancelValue(int value) {
        cancelValue = value;
    }

    public void setVideoValue(int value) {
        videoValue = value;
    }

    public void setVisionFollow(boolean visionFollow) {
        isVisionFollow = visionFollow;
    }
}
