package com.valdelix.macrochip.mode;

/**
 * One waypoint, the 0x04 payload (LGDataUtils.convertFlyLine).
 */
public class LGFlyLineBean {
    public float PointGpsLon;   //航点经度, degrees × 1e7
    public float PointGpsLat;   //航点纬度, degrees × 1e7
    public int PointNum;        //航点编号, from 0; the 0x84 ack echoes it
    public int PointAltitude;   //航点高度, metres × 10
    public int PointSpeed;      //航点速度
    public int PointTime;       //航点时间
}
