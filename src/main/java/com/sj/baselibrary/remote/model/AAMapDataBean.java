package com.sj.baselibrary.remote.model;

import java.util.List;

/**
 * One no-fly-zone data set, a GeoJSON FeatureCollection (area.txt holds a JSON array of them).
 */
public class AAMapDataBean {
    private List<FeaturesBean> features;

    public List<FeaturesBean> getFeatures() {
        return features;
    }
}
