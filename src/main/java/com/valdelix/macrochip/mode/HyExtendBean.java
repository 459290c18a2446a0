package com.valdelix.macrochip.mode;

/**
 * Every field is a plain int holding a U8 value. Nothing here limits it to 0–255, and a new
 * instance starts every field at 0.
 */
public class HyExtendBean {
    public int   Reserve0    ;       //保留    U8
    public int   Reserve1    ;       //保留    U8
    public int   Reserve2    ;       //保留    U8

    public int   SportMode;       //运动模式 U8
    public int   HYVisualOA;      //视觉避障 U8
    public int   HYVisualWarn;    //视觉警告 U8
    public int   CruiseHorFlag;   //巡航水平方向  U8
    public int   CruiseVerFlag;   //巡航垂直方向  U8
    public int   CruiseHorPec;    //巡航水平角度  U8
    public int   CruiseVerPec;    //巡航垂直角度  U8

    public int SkyFly;          //冲天飞（速度20米/秒）U8
    public int SpiralFly;       //螺旋（暂停 or 结束）U8
    public int FarFly;          //远程模式 U8

    public int    IndoorMode   ;      //室内模式 U8
    public int    CloseTxCnt   ;      //是否关闭发射模块，0关闭，1开启（低16位；是否进行频率聚焦以便提升频点图速度。）U8
    public int    CloseTx      ;
}
