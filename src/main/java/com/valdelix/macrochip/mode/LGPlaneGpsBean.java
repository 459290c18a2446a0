/*
 * Aircraft GPS position and motion values; altitude, distance and speed are stored multiplied by
 * 100.
 */
package com.valdelix.macrochip.mode;

public class LGPlaneGpsBean {
    public int AirplaneLon;
    public int AirplaneLat;
    /**
     * Example: 1234 means 12.34; as a short, the largest value is 32767, that is 327.67.
     */
    public short Altitude;//放大100倍
    public short Distance;//放大100倍
    public int Speed;//放大100倍
    public int Velocity;

    @Override
    public String toString() {
        return "LGPlaneGpsBean{" +
                "AirplaneLon=" + AirplaneLon +
                ", AirplaneLat=" + AirplaneLat +
                ", Altitude=" + Altitude +
                ", Distance=" + Distance +
                ", Speed=" + Speed +
                ", Velocity=" + Velocity +
                '}';
    }
}
