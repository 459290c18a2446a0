/*
 * Plain data holder for the aircraft name and version, kept as raw bytes, plus four height and
 * distance limits; toString decodes both byte arrays through the two getters.
 */
package com.valdelix.macrochip.mode;

public class HyABBean {
    public byte[] UavName;  //飞行器名字
    public byte[] UavVersion; //版本 U8

    public int Maxhigh;
    public int Maxdistance;
    public int Gohomehigh;
    public int Gohomehigh2;

    /**
     * Decodes with the platform default charset; a null array throws NullPointerException, which
     * toString also hits.
     */
    public String getUavNameStr() {
        return new String(UavName);
    }

    public String getUavVersionStr() {
        return new String(UavVersion);
    }

    @Override
    public String toString() {
        return "HyABBean{" +
                "UavName=" + getUavNameStr() +
                ", UavVersion=" + getUavVersionStr() +
                ", Maxhigh=" + Maxhigh +
                ", Maxdistance=" + Maxdistance +
                ", Gohomehigh=" + Gohomehigh +
                ", Gohomehigh2=" + Gohomehigh2 +
                '}';
    }
}
