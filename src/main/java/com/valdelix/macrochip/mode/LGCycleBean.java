package com.valdelix.macrochip.mode;

/**
 * One circle (surround) command, the 0x03 payload (LGDataUtils.convertCycle).
 */
public class LGCycleBean {
    public float CircleGpsLon;    //圆心经度, degrees × 1e7 (0 = around the drone)
    public float CircleGpsLat;    //圆心纬度, degrees × 1e7
    public int CircleSpeed;       //环绕速度
    public short CircleAltitude;  //环绕高度, metres × 10
    public short CircleRadius;    //环绕半径, metres × 10
    public int CircleNumber;      //圈数
}
