package com.sj.baselibrary.remote.model;

/**
 * A zone's properties: its category and detailed category (the no-fly-zone settings filter on
 * them), a circle radius in metres for a Point (0: none), and the line style of a LineString.
 */
public class PropertiesBean {
    private String category;
    private String detailedCategory;
    private double radius;
    private float strokeWidth;
    private String strokeColor;

    public String getCategory() {
        return category;
    }

    public String getDetailedCategory() {
        return detailedCategory;
    }

    public double getRadius() {
        return radius;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public String getStrokeColor() {
        return strokeColor;
    }
}
