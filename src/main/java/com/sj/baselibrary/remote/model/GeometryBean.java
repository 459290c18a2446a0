package com.sj.baselibrary.remote.model;

import com.sj.baselibrary.model.LngLat;

import java.util.List;

/**
 * A GeoJSON geometry: type "Point", "LineString" or "Polygon" and its raw coordinates as Gson reads
 * them (nested lists of numbers, [lng, lat] pairs). The screen turns the coordinates into single,
 * multiple or mMultiple, which are not part of the JSON.
 */
public class GeometryBean {
    private String type;
    private Object coordinates;
    private transient LngLat single;
    private transient List<LngLat> multiple;
    private transient List<List<LngLat>> mMultiple;

    public String getType() {
        return type;
    }

    public Object getCoordinates() {
        return coordinates;
    }

    public LngLat getSingle() {
        return single;
    }

    public void setSingle(LngLat single) {
        this.single = single;
    }

    public List<LngLat> getMultiple() {
        return multiple;
    }

    public void setMultiple(List<LngLat> multiple) {
        this.multiple = multiple;
    }

    public List<List<LngLat>> getMMultiple() {
        return mMultiple;
    }

    public void setMMultiple(List<List<LngLat>> mMultiple) {
        this.mMultiple = mMultiple;
    }
}
