package com.valdelix.macrochip.mode;

/**
 * This class has no toString, so logging it prints only the default Object form.
 */
public class LGSettingNewBean {
    public int    Weight;            //机身重量设置，0~65535
    public int    MagDec;            //磁罗盘参数（磁偏角）
    public int    Resolution;        //遥控器分辨率

    public int    Camera1;           //最大感度
    public int    Camera2;           //最大速度
    public int    Camera3;           //全景设置
    public int    Camera4;           //相机色彩
    public int    Camera5;           //照片分辨率
    public int    Camera6;           //摄影摄像模式
    public int    Camera7;           //视频分辨率
    public int    Camera8;           //视频制式

    public short  Limhigh;           //限制高度
    /**
     * The upper bound of 15000 cm fits in a signed short, whose limit is 32767.
     */
    public short  Limdistance;       //限制距离 0~15000cm/0~150米/0~492 英尺
    public short  GoHomehigh;        //返航高度
    public short  TransDist;         //无线传输距离（KM）
}
