package com.valdelix.baselibrary.egl.manager;

import com.valdelix.baselibrary.egl.filter.base.AFilter;
import com.valdelix.baselibrary.egl.filter.type.FilterType;

public class FilterManager {

    /**
     * A new filter drawing a texture through the type's colour matrix; null draws unfiltered.
     */
    public static AFilter getFilter(FilterType type) {
        AFilter filter = new AFilter();
        if (type != null) {
            filter.setColorMatrix(type.getColorMatrix());
        }
        return filter;
    }
}
