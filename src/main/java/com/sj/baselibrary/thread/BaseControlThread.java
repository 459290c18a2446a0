package com.sj.baselibrary.thread;

/**
 * Base of the threads that send the control frame over and over (SendControlThread,
 * SendLgControlThread, SendHyControlThread): the screen sets the values here and each pass of the
 * subclass's loop sends them. The flags are 0 or 1; rotate is the yaw stick, 0 to 127 with 64 the
 * neutral stick (sent doubled, so 128 is "no turn").
 */
public abstract class BaseControlThread extends Thread {

    protected volatile boolean isRun = true;
    protected volatile int toFlyValue;
    protected volatile int toLandValue;
    protected volatile int goHome;
    protected volatile int stopValue;
    protected volatile int lockValue;
    protected volatile int unLockValue;
    protected volatile int surroundRadius;
    protected volatile int surroundValue;
    protected volatile int controlValue;
    protected volatile int rotate = 64;

    public void setToFlyValue(int toFlyValue) {
        this.toFlyValue = toFlyValue;
    }

    public void setToLandValue(int toLandValue) {
        this.toLandValue = toLandValue;
    }

    public void setGoHome(int goHome) {
        this.goHome = goHome;
    }

    public void setLockValue(int lockValue) {
        this.lockValue = lockValue;
    }

    public void setUnLockValue(int unLockValue) {
        this.unLockValue = unLockValue;
    }

    public void setRotate(int rotate) {
        this.rotate = rotate;
    }

    /**
     * The follow-me flag; the SJ frame has none, the LAN_GUANG and HackFly threads send it.
     */
    public void setFollowValue(int value) {
    }

    /**
     * Ends the loop after the frame being sent.
     */
    public void cancel() {
        isRun = false;
    }
}
