package com.valdelix.macrochip.mode;

/**
 * The HackFly 0x9B record. The HackFly screen only logs it: everything it shows comes from 0x8B,
 * 0x8C and 0x9C. So it keeps a few plain fields that those frames do not carry.
 */
public class SJHyInfo9BBean {
    public int HomeLon;   // 返航点经度, degrees × 1e7
    public int HomeLat;   // 返航点纬度, degrees × 1e7
    public int FlyTime;   // 本次飞行时间, seconds (U16)

    @Override
    public String toString() {
        return "SJHyInfo9BBean{HomeLon=" + HomeLon + ", HomeLat=" + HomeLat + ", FlyTime=" + FlyTime + '}';
    }
}
