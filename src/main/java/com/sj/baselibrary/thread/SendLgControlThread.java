/*
 * While isRun holds, fills one reused LGControlLgNewBean every 80 ms with the inherited commands,
 * this class's mode values and three extra flight modes. LGDataUtils.convertLgNewControl packs the
 * bean, and the result goes out over UDP as a 13-byte frame: 0x68, type 1, length 9, the payload
 * in bytes 3 to 11, and an XOR checksum in byte 12. The setters and public fields only store ints,
 * so a change takes effect on the loop's next pass.
 */
package com.sj.baselibrary.thread;

import com.sj.baselibrary.base.SJBaseApplication;
import com.valdelix.macrochip.mode.LGControlLgNewBean;
import com.valdelix.macrochip.sdk.LGDataUtils;

public class SendLgControlThread extends BaseControlThread {
    private int followValue = 0;
    private int aroundValue = 0;
    private int pointValue = 0;
    private int cancelValue = 0;
    private int videoValue = 0;
    private boolean isVisionFollow;

    /**
     * These are public as well as settable through the setters below. The loop copies them into
     * faraway, rushsky and spiralup.
     */
    public int farFly = 0;
    public int skyFly = 0;
    public int spiralFly = 0;
    /**
     * The bean is reused on every pass. The loop rewrites only rocker4 among the sticks, so the
     * constructor's 128 and 32 values persist.
     */
    private LGControlLgNewBean bean = new LGControlLgNewBean();

    public SendLgControlThread(){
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
            byte[] cmd =  new byte[13];
            cmd[0] = 0x68;
            cmd[1] = 1;
            cmd[2] = 9;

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

            bean.faraway=farFly;
            bean.rushsky=skyFly;
            bean.spiralup=spiralFly;

            // For example, rotate 64 gives 128, the same as the constructor's centred value for
            // the other sticks.
            bean.rocker4=rotate * 2;
            // Unlike the Hy packet, only ctrlPanel carries vision follow here. The bean has no
            // separate VisionFollow field set.
            if(isVisionFollow) {
                bean.ctrlPanel = 1;
            }else {
                bean.ctrlPanel = 0;
            }

            byte[] payload = LGDataUtils.convertLgNewControl(bean);
            // The payload must fit in bytes 3 to 11. A longer one makes arraycopy throw, which
            // ends the loop.
            System.arraycopy(payload,0,cmd,3,payload.length);
            // The checksum is the XOR of cmd[1] through cmd[11]. The 0x68 header is left out.
            cmd[12] = (byte) (cmd[1] ^ cmd[2] ^ cmd[3] ^ cmd[4] ^ cmd[5] ^ cmd[6] ^ cmd[7] ^ cmd[8] ^ cmd[9] ^ cmd[10] ^ cmd[11]);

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

    public void setSkyFly(int skyFly){this.skyFly = skyFly;}
    public void setFarFly(int farFly){this.farFly = farFly;}
    public void setSpiralFly(int spiralFly){this.spiralFly = spiralFly;}

}
