/*
 * Turns a tracked target's position into four control values, each clamped to 0..127 around a
 * neutral 64: horizontal offset, vertical offset, yaw and distance. The horizontal, vertical and
 * yaw errors are measured from the point (640, 360). Each of these axes has a dead zone around the
 * center, and the width of that zone is subtracted from errors outside it, so the output starts
 * near zero at the zone's edge. Each axis keeps its integral and last error in static fields
 * shared by all callers. Only one follow loop can therefore use it at a time, and cancelPid drops
 * that history before a new loop starts.
 */
package com.sj.baselibrary.utils;

/**
 * 描述:跟随用的PID控制
 */
public class FollowUtils {

    //横向PID系数
    private final static float WIDTH_PID_KP = 0.08f;
    private final static float WIDTH_PID_KI = 0.002f;
    private final static float WIDTH_PID_KD = 1.2f;
    //纵向PID参数
    private final static float HEIGHT_PID_KP = 0.17f;
    private final static float HEIGHT_PID_KI = 0.002f;
    private final static float HEIGHT_PID_KD = 1.2f;
    //偏航PID系数
    private static float ROTATE_PID_KP = 0.1f;
    private final static float ROTATE_PID_KI = 0.002f;
    private final static float ROTATE_PID_KD = 1.2f;
    //距离PID系数
    private final static float DISTANCE_PID_KP = 0.3f;
    private final static float DISTANCE_PID_KI = 0.001f;
    private final static float DISTANCE_PID_KD = 1.2f;
    /**
     * Set points for the horizontal, vertical and yaw errors; each error is the set point minus
     * the input coordinate.
     */
    private static final int CENTER_WIDTH = 640;
    private static final int CENTER_HEIGHT = 360;
    private static final int CENTER_ROTATE = 640;
    /**
     * These integral and last-error fields persist across calls. An integral is cleared only by
     * its axis's dead-zone branch and by cancelPid.
     */
    private static float widthPidLastErr = 0; //上次偏差,全局变量
    private static float widthPidI = 0; //横向PID积分值
    private static float heightPidLastErr = 0; //上次偏差
    private static float heightPidI = 0; //纵向PID积分值
    private static float rotatePidLastErr = 0; //上次偏差
    private static float rotatePidI = 0; //偏航PID积分值
    private static float distancePidLastErr = 0; //上次距离偏差
    private static float distancePidI = 0; //距离PID积分值

    /**
     * PID计算横向偏差
     */
    public static int getPidWidth(int fx) {
        float err;
        float errValue;
        int up;
        //计算偏差数值（期望-本次）
        err = CENTER_WIDTH - fx;

        //防抖处理
        if (fx >= 548 && fx <= 731) { //死区内的值都把速度设为0，在中间位置无输出
            // Clearing the integral here drops windup built up before the target came back to the
            // center.
            widthPidI = 0;
            errValue = 0;
        } else {
            if (err > 0) {
                errValue = err - 91;
            } else {
                errValue = err + 91;
            }
        }

        //横向PID计算
        float pTerm = WIDTH_PID_KP * errValue;
        widthPidI += WIDTH_PID_KI * errValue;
        //积分限幅
        if (widthPidI > 20) {
            widthPidI = 20;
        } else if (widthPidI < -20) {
            widthPidI = -20;
        }
        // The derivative uses the change in adjusted error since the previous call, so the first
        // call after a reset sees the whole error as change.
        float dTerm = WIDTH_PID_KD * (errValue - widthPidLastErr);
        // Worked example from reset with fx=800: err is -160 and errValue is -69, giving P -5.52,
        // I -0.138 and D -82.8. The sum -88.458 truncates to -88, so up = 64+88 = 152, which is
        // clamped to 127 below. An fx above 640 therefore raises the value.
        up = 64 - (int) (pTerm + widthPidI + dTerm);
        //上一次的偏差赋给当前
        widthPidLastErr = errValue;

        //限最大值
        if (up < 0) {
            up = 0;
        } else if (up > 127) {
            up = 127;
        }

        return up;
    }

    /**
     * PID计算纵向偏差
     */
    public static int getPidHeight(int fy) {
        float err;
        float errValue;
        int up;
        //纵轴PID
        err = CENTER_HEIGHT - fy;

        // The dead zone 288..432 is plus or minus 72 around 360, matching the 72 subtracted
        // outside it.
        if (fy >= 288 && fy <= 432) { //死区内的值都把速度设为0，在中间位置无输出
            heightPidI = 0;
            errValue = 0;
        } else {
            if (err > 0) {
                errValue = err - 72;
            } else {
                errValue = err + 72;
            }
        }

        //纵向PID计算
        float pTerm = HEIGHT_PID_KP * errValue;
        heightPidI += HEIGHT_PID_KI * errValue;
        //积分限幅
        if (heightPidI > 30) {
            heightPidI = 30;
        } else if (heightPidI < -30) {
            heightPidI = -30;
        }
        float dTerm = HEIGHT_PID_KD * (errValue - heightPidLastErr);
        // Unlike the width axis, the sum is added here, so an fy below 360 (positive error) raises
        // the value above 64.
        up = 64 + (int) (pTerm + heightPidI + dTerm);
        //上一次的偏差赋给当前
        heightPidLastErr = errValue;
        //限幅
        if (up < 0) {
            up = 0;
        } else if (up > 127) {
            up = 127;
        }
        return up;
    }

    /**
     * PID计算偏航
     */
    public static int getPidRotate(int fx) {
        float err;
        float errValue;
        int up;
        //横轴PID
        err = CENTER_ROTATE - fx; //误差=目标坐标 - 当前坐标

        // The proportional gain is set to 0.06 on every call, so that is the value pTerm below
        // uses.
        ROTATE_PID_KP=0.06f;
        // The dead zone 569..711 is plus or minus 71 around 640, matching the offset subtracted
        // below. It is narrower than the width axis's zone, although both read x.
        if (fx >= 569 && fx <= 711) { //死区内的值都把速度设为0，在中间位置无输出
            rotatePidI = 0;
            errValue = 0;
        } else {
            if (err > 0) {
                errValue = err - 71;
            } else {
                errValue = err + 71;
            }
        }

        //偏航只使用比例项输出
        float pTerm = ROTATE_PID_KP * errValue; //误差*比例系数
        rotatePidI += ROTATE_PID_KI * errValue;
        //积分限幅
        if (rotatePidI > 35) {
            rotatePidI = 35;
        } else if (rotatePidI < -35) {
            rotatePidI = -35;
        }
        // Example: fx=800 gives errValue -89 and pTerm -5.34, which truncates to -5, so up is 69.
        up = 64 - (int) pTerm;
        //上一次的偏差赋给当前
        rotatePidLastErr = errValue; //误差

        //限幅
        if (up < 0) {
            up = 0;
        } else if (up > 127) {
            up = 127;
        }
        return up;
    }

    /**
     * PID计算距离
     */
    public static int getPidDistance(int a, int b) {
        float errValue;
        //计算偏差
        errValue = a - b;

        //PID距离  保持距离
        float pTerm = DISTANCE_PID_KP * errValue;
        distancePidI += DISTANCE_PID_KI * errValue;

        //积分限幅
        if (distancePidI > 35) {
            distancePidI = 35;
        } else if (distancePidI < -35) {
            distancePidI = -35;
        }
        //微分部分
        float dTerm = DISTANCE_PID_KD * (errValue - distancePidLastErr);
        int up = 64 + (int) (pTerm + distancePidI + dTerm);
        //上一次的偏差赋给当前
        distancePidLastErr = errValue;
        //限幅
        if (up < 0) {
            up = 0;
        } else if (up > 127) {
            up = 127;
        }
        return up;
    }

    /**
     * 清除PID数值
     */
    public static void cancelPid() {
        // Resets all four axes, so the next call on each starts with zero integral and a
        // derivative measured from zero.
        widthPidLastErr = 0;
        widthPidI = 0;
        heightPidLastErr = 0;
        heightPidI = 0;
        rotatePidLastErr = 0;
        rotatePidI = 0;
        distancePidLastErr = 0;
        distancePidI = 0;
    }
}
