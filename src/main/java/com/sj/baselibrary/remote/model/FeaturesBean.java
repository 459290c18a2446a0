package com.sj.baselibrary.remote.model;

/**
 * A GeoJSON Feature: one zone, its properties and its geometry.
 */
public class FeaturesBean {
    private String id;
    private PropertiesBean properties;
    private GeometryBean geometry;

    public String getId() {
        return id;
    }

    public PropertiesBean getProperties() {
        return properties;
    }

    public GeometryBean getGeometry() {
        return geometry;
    }
}
