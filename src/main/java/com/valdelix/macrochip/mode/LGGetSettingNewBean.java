/*
 * Same fields as LGGetSettingBean plus a return-home height; toString prints every field under a
 * Chinese heading meaning setting parameters.
 */
package com.valdelix.macrochip.mode;

public class LGGetSettingNewBean {
    public int plane1; //飞机
    public int plane2;
    public int plane3;
    public int plane4;
    public int plane5;
    public int plane6;
    public int plane7;
    public int plane8;

    /**
     * Shorts hold -32768 to 32767, so an int above 32767 wraps when cast in.
     */
    public short Maxhigh;
    public short Maxdistance;
    public int Maxpoint; //左右摇杆曲线

    /**
     * Also a short, so it has the same signed 16-bit range as Maxhigh.
     */
    public short GoHomehigh;

    @Override
    public String toString() {
        return "设置参数 = {" +
                "plane1=" + plane1 +
                ", plane2=" + plane2 +
                ", plane3=" + plane3 +
                ", plane4=" + plane4 +
                ", plane5=" + plane5 +
                ", plane6=" + plane6 +
                ", plane7=" + plane7 +
                ", plane8=" + plane8 +
                ", Maxhigh=" + Maxhigh +
                ", Maxdistance=" + Maxdistance +
                ", Maxpoint=" + Maxpoint +
                ", GoHomehigh=" + GoHomehigh +
                '}';
    }
}
