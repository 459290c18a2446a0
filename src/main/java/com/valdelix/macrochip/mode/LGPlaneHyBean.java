package com.valdelix.macrochip.mode;

public class LGPlaneHyBean {

    /**
     * The three attitude angles are signed shorts scaled by 100, so -1760 means -17.6 degrees. The
     * largest value a short holds, 32767, means 327.67.
     */
    public short    AttitudeRoll;       //【姿态】横滚角  : 返回参数是放大100倍, 测试1760 = 17.6度
    public short    AttitudePitch;      //【姿态】俯仰角 : 返回参数是放大100倍, 测试1760 = 17.6度
    public short    AttitudeYaw;        //【姿态】航向角   : 返回参数是放大100倍, 测试1760 = 17.6度
    /**
     * The status fields are ints holding U8 flags and nothing here checks their ranges. A new
     * instance reads 0 for each, which for Armed means locked.
     */
    public int    InsInitOk;          //【状态】惯导初始化状态 U8
    public int    BaroInitOk;         //【状态】气压初始化状态 U8
    public int    MagInitOk;          //【状态】磁罗盘初始化状态 U8
    public int    GpsInitOk;          //【状态】Gps初始化状态 U8
    public int    FlowInitOk;         //【状态】光流初始化状态 U8
    public int    InsCalib;           //【状态】惯导校准状态 U8
    public int    MagXYCalib;         //【状态】磁罗盘水平校准状态 U8
    public int    MagZCalib;          //【状态】磁罗盘垂直校准状态 U8
    public int    CalibProgress;      //【状态】校准进度（全部校正100）U8
    /**
     * BatVal is kept as the scaled int: 11100 and 11.1 V are the same reading, and no division
     * happens in this class.
     */
    public int    BatVal;             //【状态】电池电压  : 返回参数是放大1000倍, 测试11100 = 11.1V
    public int    LowBat;             //【状态】电池过低  U8
    public int    TempOver;           //【状态】温度过高  U8
    public int    CurrOver;           //【状态】电流过高  U8
    public int    Armed;              //【状态】解／锁状态  U8  :（０上锁  １解锁）
    public int    FlyMode;            //【状态】飞行模式  U8
    public int    GoHomeStatu;        //【GPS状态】返航状态  U8
    public int    Photo;              //【状态】拍照结束0－8    U8
    public int    Camera;             //【状态】相机是否存在  U8
    public int    VideoOn;            //【状态】录像开启标志  U8
    public int    Takeoff;            //【状态】起飞完成标志  U8
    public int    AutoLand;           //【状态】自动降落标志  U8
    public int    LandFinish;         //【状态】降落完成标志  U8
    public int    GpsNum;             //【GPS状态】卫星个数（10表示大于10个） U8
    public int    GpsFine;            //【GPS状态】是否可靠（1可靠）  U8
    public int    GpsQuality;         //【GPS状态】解析精度水平（0－4）U8
    public int    modeGps;            //【状态】GPS信息是否有效（1有效） U8
    public int    RcFastMode;         //【状态】遥控快慢模式（０快 　１慢）
    public int    PTZadj;             //【状态】ＰＴＺ正在调整水平方向或者垂直方向（水平为1 垂直为2）U8
    public int    Brightness;         //【状态】屏幕亮度0-14 U8

    /**
     * toString prints every field in declaration order, raw and unscaled.
     */
    @Override
    public String toString() {
        return "LGPlaneHyBean{" +
                "AttitudeRoll=" + AttitudeRoll +
                ", AttitudePitch=" + AttitudePitch +
                ", AttitudeYaw=" + AttitudeYaw +
                ", InsInitOk=" + InsInitOk +
                ", BaroInitOk=" + BaroInitOk +
                ", MagInitOk=" + MagInitOk +
                ", GpsInitOk=" + GpsInitOk +
                ", FlowInitOk=" + FlowInitOk +
                ", InsCalib=" + InsCalib +
                ", MagXYCalib=" + MagXYCalib +
                ", MagZCalib=" + MagZCalib +
                ", CalibProgress=" + CalibProgress +
                ", BatVal=" + BatVal +
                ", LowBat=" + LowBat +
                ", TempOver=" + TempOver +
                ", CurrOver=" + CurrOver +
                ", Armed=" + Armed +
                ", FlyMode=" + FlyMode +
                ", GoHomeStatu=" + GoHomeStatu +
                ", Photo=" + Photo +
                ", Camera=" + Camera +
                ", VideoOn=" + VideoOn +
                ", Takeoff=" + Takeoff +
                ", AutoLand=" + AutoLand +
                ", LandFinish=" + LandFinish +
                ", GpsNum=" + GpsNum +
                ", GpsFine=" + GpsFine +
                ", GpsQuality=" + GpsQuality +
                ", modeGps=" + modeGps +
                ", RcFastMode=" + RcFastMode +
                ", PTZadj=" + PTZadj +
                ", Brightness=" + Brightness +
                '}';
    }
}
