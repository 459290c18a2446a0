package com.valdelix.macrochip.mode;

/**
 * Each field is an int holding a one-byte code. Nothing here checks the listed ranges, so an
 * unlisted code such as OAWarn 9 is kept as it is.
 */
public class LGInfo9CBean {
    public int MagQuality;//磁力计质量 0~30(0~255)
    public int ZoomInOut;//放大与缩小标志 0 不动，1 放大，2 缩小(0~255)
    public int OASensor; //OA障碍 0 1~255（0表示关闭）
    public int OAWarn;//OA 警告标志 0 无安全 1 前安全 2 后安全 3左安全 4 右安全
    public int OADis;//OA 警告距离 分米（0~255）
    public int SkyFlySta;//冲天飞行状态（0 无，1 准备飞行状态，2 正在飞行中）
    public int FarFlySta;//远程飞行状态（0 无，1 准备飞行状态，2 正在飞行中）
    public int SpiralSta;//螺旋飞行状态（0 无，1 准备飞行状态，2 正在飞行中）
    public int Reserved1;//保留 (0~255)
    public int Reserved2;//保留
    public int Reserved3;//保留
    public int Reserved4;//保留

    @Override
    public String toString() {
        return "LGInfo9CBean{" +
                "MagQuality=" + MagQuality +
                ", ZoomInOut=" + ZoomInOut +
                ", OASensor=" + OASensor +
                ", OAWarn=" + OAWarn +
                ", OADis=" + OADis +
                ", SkyFlySta=" + SkyFlySta +
                ", FarFlySta=" + FarFlySta +
                ", SpiralSta=" + SpiralSta +
                ", Reserved1=" + Reserved1 +
                ", Reserved2=" + Reserved2 +
                ", Reserved3=" + Reserved3 +
                ", Reserved4=" + Reserved4 +
                '}';
    }
}
