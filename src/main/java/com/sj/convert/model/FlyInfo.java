package com.sj.convert.model;

/**
 * The flight values a screen shows (BaseControlActivity.onUpdateFlyInfo): position in degrees,
 * height and distance in metres, speeds in m/s, heading in degrees.
 */
public class FlyInfo {
    public double lon;
    public double lat;
    public float height;
    public float distance;
    public float horizontalSpeed;
    public float verticalSpeed;
    public float angle;
}
