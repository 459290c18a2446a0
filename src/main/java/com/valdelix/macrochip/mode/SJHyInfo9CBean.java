/*
 * Holds one status report: aircraft and controller battery values, GPS quality, limits in
 * centimetres, calibration results, obstacle-avoidance readings and special flight states, all as
 * plain ints. toString prints every field, but Reserve is moved to the end instead of following
 * MagErr, so log order differs from declaration order.
 */
package com.valdelix.macrochip.mode;

public class SJHyInfo9CBean {
    public int   MagInterference; //磁干扰强度（0-3）（0~255）;"传输数据帧为（低） byte 0X9C[31]"
    public int   BatVal;          //飞行器电池电压
    public int    GpsQuality;      //GPS质量（0-4）
    public int    IndoorMode;      //室内外模式（0~1）
    public int    BatPer;          //飞行器电池电量百分比
    public int    IsUseLongDis;    //是否支持5Km版本，启动自动检测 0不使能检测，1使能检测
    public int    Distance;        //距离
    public int    RmoteVol;        //控制器电池电压
    /**
     * With a default of 255, a caller can tell "not yet reported" apart from both outcomes.
     */
    public int    IMUAccFlag;      //是否进行IMU高精度校准(默认值255，0校准成功，1校准失败)
    public int    YawRotate;       //控制器航偏角度
    public int    MagErr;          //是否进行磁异常处理上报(默认值255，0校准成功，1校准失败)
    public int    Reserve;         //保留数据
    /**
     * Centimetres: a value of 3000 means a return-home height of 30 m.
     */
    public int    HeighLimt;       //返航高度 单位cm
    /**
     * Centimetres as well: 15000 means a distance limit of 150 m.
     */
    public int    DistanceLimit;   //限远距离 单位：cm
    public int    WiFiTestMode;        // WiFi测试模式，0关闭 1打开
    /**
     * These fields carry no unit or range notes here; LGInfo9CBean documents fields of the same
     * names, such as OAWarn and OADis.
     */
    public int     OAWarn;
    public int     OADis;
    public int     MagNeedCal;
    public int     SportMode;
    public int     OASensor;
    public int     ZoomInOut;
    public int     AutoMode;
    public int     RtlSetp;
    public int     Resv;
    /**
     * LGInfo9CBean documents same-named fields as 0 none, 1 ready, 2 in flight.
     */
    public int     SkyFlySta;
    public int     FarFlySta;
    public int     SpiralSta;

    @Override
    public String toString() {
        return "SJHyInfo9CBean{" +
                "MagInterference=" + MagInterference +
                ", BatVal=" + BatVal +
                ", GpsQuality=" + GpsQuality +
                ", IndoorMode=" + IndoorMode +
                ", BatPer=" + BatPer +
                ", IsUseLongDis=" + IsUseLongDis +
                ", Distance=" + Distance +
                ", RmoteVol=" + RmoteVol +
                ", IMUAccFlag=" + IMUAccFlag +
                ", YawRotate=" + YawRotate +
                ", MagErr=" + MagErr +
                ", HeighLimt=" + HeighLimt +
                ", DistanceLimit=" + DistanceLimit +
                ", WiFiTestMode=" + WiFiTestMode +
                ", OAWarn=" + OAWarn +
                ", OADis=" + OADis +
                ", MagNeedCal=" + MagNeedCal +
                ", SportMode=" + SportMode +
                ", OASensor=" + OASensor +
                ", ZoomInOut=" + ZoomInOut +
                ", AutoMode=" + AutoMode +
                ", RtlSetp=" + RtlSetp +
                ", Resv=" + Resv +
                ", SkyFlySta=" + SkyFlySta +
                ", FarFlySta=" + FarFlySta +
                ", SpiralSta=" + SpiralSta +
                ", Reserve=" + Reserve +
                '}';
    }
}
