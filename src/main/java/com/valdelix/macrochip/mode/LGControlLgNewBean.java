/*
 * Mutable holder for one set of control inputs: four rocker values, two trim values, and int
 * values for flight modes, camera, gimbal, display and light commands. toString lists every field
 * for logging.
 */
package com.valdelix.macrochip.mode;

public class LGControlLgNewBean {
    /**
     * Rocker values are stored exactly as assigned; no field in this class checks or clamps its
     * range.
     */
    public int rocker1;
    public int rocker2;
    public int rocker3;
    public int rocker4;
    public int leftRightTrim;
    public int upDownTrim;
    public int speed;
    public int noHead;
    public int roll;
    public int gpsMode;
    public int levelCor;
    public int magCor;
    /**
     * Lock, takeoff, land, return-home, stop and the follow, circle and point modes are each a
     * separate int rather than one combined mode value.
     */
    public int lockUnlock;
    public int autoTakeoff;
    public int autoLand;
    public int goHome;
    public int stop;
    public int followMe;
    public int circleFly;
    public int pointFly;
    public int photo;
    public int video;
    /**
     * Gimbal horizontal and vertical values, kept as plain ints like the rest.
     */
    public int PTZ_H;
    public int PTZ_V;
    public int ctrlPanel;
    public int display;//显示
    public int LightOn;//灯光
    public int faraway;//远程
    public int rushsky;//冲天飞
    public int spiralup;//螺旋上升

    @Override
    public String toString() {
        // Built by concatenation in declaration order, so a field added to the class only shows up
        // in logs once it is also added here.
        return "LGControlLgNewBean{" +
                "rocker1=" + rocker1 +
                ", rocker2=" + rocker2 +
                ", rocker3=" + rocker3 +
                ", rocker4=" + rocker4 +
                ", leftRightTrim=" + leftRightTrim +
                ", upDownTrim=" + upDownTrim +
                ", speed=" + speed +
                ", noHead=" + noHead +
                ", roll=" + roll +
                ", gpsMode=" + gpsMode +
                ", levelCor=" + levelCor +
                ", magCor=" + magCor +
                ", lockUnlock=" + lockUnlock +
                ", autoTakeoff=" + autoTakeoff +
                ", autoLand=" + autoLand +
                ", goHome=" + goHome +
                ", stop=" + stop +
                ", followMe=" + followMe +
                ", circleFly=" + circleFly +
                ", pointFly=" + pointFly +
                ", photo=" + photo +
                ", video=" + video +
                ", PTZ_H=" + PTZ_H +
                ", PTZ_V=" + PTZ_V +
                ", ctrlPanel=" + ctrlPanel +
                ", display=" + display +
                ", LightOn=" + LightOn +
                ", faraway=" + faraway +
                ", rushsky=" + rushsky +
                ", spiralup=" + spiralup +
                '}';
    }
}
