/*
 * Holds eight plane values, a maximum height and distance as shorts, and a stick-curve value.
 */
package com.valdelix.macrochip.mode;

public class LGGetSettingBean {
    public int plane1; //飞机
    public int plane2;
    public int plane3;
    public int plane4;
    public int plane5;
    public int plane6;
    public int plane7;
    public int plane8;

    public short Maxhigh;
    public short Maxdistance;
    public int Maxpoint; //左右摇杆曲线

    @Override
    public String toString() {
        // Prints only the last three fields; plane1 to plane8 are left out.
        return "LGGetSettingBean{" +
                "Maxhigh=" + Maxhigh +
                ", Maxdistance=" + Maxdistance +
                ", Maxpoint=" + Maxpoint +
                '}';
    }
}
