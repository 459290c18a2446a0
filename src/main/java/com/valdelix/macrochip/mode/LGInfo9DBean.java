package com.valdelix.macrochip.mode;

/**
 * Fields hold raw values and no scaling is applied in this class. With the factors noted above, x
 * = 250 stands for 25.0, mag_x = -300 stands for -300, and BatVolt = 11100 stands for 11.1 V.
 */
public class LGInfo9DBean {
//    RW   bit7~bit0:磁力计质量 0~30(0~255)
//    NA
//    1
//    59
    public int MagQuality;
//    RW   0 不动，1 放大，2 缩小(0~255)
//    NA
//    1
//    60
    public int ZoomInOut;
//    RW   0 1~255（0表示关闭）
//    NA
//    1
//    61
    public int OASensor;
//    RW   0 无安全 1 前安全 2 后安全 3左安全 4 右安全 5~255保留
//    NA
//    1
//    62
    public int OAWarn;
//    RW   OA 警告距离 分米（0~255）
//    NA
//    1
//    63
    public int OADis;
//    RW   【冲天飞行状态】（0 无，1 准备飞行状态，2 正在飞行中）
//    NA
//    1
//    64
    public int SkyFlySta;
//    RW   【远程飞行状态】（0 无，1 准备飞行状态，2 正在飞行中）
//    NA
//    1
//    65
    public int FarFlySta;
//    RW   【螺旋飞行状态】（0 无，1 准备飞行状态，2 正在飞行中）
//    NA
//    1
//    66
    public int SpiralSta;
//    RW   磁异常报警(0~255),(0~20正常，21~40超出标准2倍，41~60超出标准4倍，61~80超出标准6倍，81~100超出标准8倍）
//    NA
//    1
//    35
    public int maggus;
//    RW   距离传感器(0~255）
//    NA
//    1
//    36
    public int dissensor;
//    RW
//    保留(0~255)
//    NA
//    1
//    66
    public int Reserved1;
//    RW
//    X轴水平面陀螺仪数据 -500~500 *0.1为真实值
//    NA
//    2
//    68
    public int x;

//    RW   Y轴水平面陀螺仪数据 -500~500 *0.1为真实值
//    NA
//    2
//    70
    public int y;

//    RW   X轴磁力计数据 -650~650 *1 为真实值
//    NA
//    2
//    72
    public int mag_x;

//    RW   Y轴磁力计数据 -650~650 *1 为真实值
//    NA
//    2
//    74
    public int mag_y;

//    RW   Z轴磁力计数据 -650~650 *1 为真实值
//    NA
//    2
//    76
    public int mag_z;

//    RW   电池电压(0~65535） *0.001为真实值
//    NA
//    2
    public int BatVolt;

//    RW   保留
//    NA
//    7
//    80
    public int Reserved4;

    /**
     * toString prints every field in declaration order, raw and unscaled.
     */
    @Override
    public String toString() {
        return "LGInfo9DBean{" +
                "MagQuality=" + MagQuality +
                ", ZoomInOut=" + ZoomInOut +
                ", OASensor=" + OASensor +
                ", OAWarn=" + OAWarn +
                ", OADis=" + OADis +
                ", SkyFlySta=" + SkyFlySta +
                ", FarFlySta=" + FarFlySta +
                ", SpiralSta=" + SpiralSta +
                ", maggus=" + maggus +
                ", dissensor=" + dissensor +
                ", Reserved1=" + Reserved1 +
                ", x=" + x +
                ", y=" + y +
                ", mag_x=" + mag_x +
                ", mag_y=" + mag_y +
                ", mag_z=" + mag_z +
                ", BatVolt=" + BatVolt +
                ", Reserved4=" + Reserved4 +
                '}';
    }
}
