package com.sj.baselibrary.utils;

/**
 * WGS-84 (GPS) to and from GCJ-02 (the offset coordinates maps of China use), by the published
 * GCJ-02 offset formula; outside China both are the same. Positions are {longitude, latitude} in
 * degrees.
 */
public class CoordinateTransformUtil {

    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;

    public static double[] wgs84togcj02(double lng, double lat) {
        if (outOfChina(lng, lat)) return new double[]{lng, lat};
        double[] d = offset(lng, lat);
        return new double[]{lng + d[0], lat + d[1]};
    }

    /**
     * The inverse, found by a few rounds of correction (well under a metre off).
     */
    public static double[] gcj02towgs84(double lng, double lat) {
        if (outOfChina(lng, lat)) return new double[]{lng, lat};
        double[] w = {lng, lat};
        for (int i = 0; i < 4; i++) {
            double[] g = wgs84togcj02(w[0], w[1]);
            w[0] += lng - g[0];
            w[1] += lat - g[1];
        }
        return w;
    }

    /**
     * True outside the rectangle around China where GCJ-02 applies.
     */
    public static boolean outOfChina(double lng, double lat) {
        return lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    private static double[] offset(double lng, double lat) {
        double x = lng - 105.0, y = lat - 35.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        double dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        double common = (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        dLat += common + (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
                + (160.0 * Math.sin(y / 12.0 * Math.PI) + 320.0 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        dLng += common + (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
                + (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        double radLat = lat / 180.0 * Math.PI;
        double magic = 1 - EE * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        return new double[]{dLng * 180.0 / (A / sqrtMagic * Math.cos(radLat) * Math.PI),
                dLat * 180.0 / (A * (1 - EE) / (magic * sqrtMagic) * Math.PI)};
    }
}
