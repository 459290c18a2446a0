package com.sj.baselibrary.utils;

import android.content.Context;

/**
 * Which region a position lies in.
 */
public class RegionUtils {

    /**
     * Whether the position is in China, taken as the rectangle where GCJ-02 applies (the maps
     * there need the offset coordinates).
     */
    public static boolean isCh(Context context, double latitude, double longitude) {
        return !CoordinateTransformUtil.outOfChina(longitude, latitude);
    }
}
