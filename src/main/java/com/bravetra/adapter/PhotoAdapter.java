package com.bravetra.adapter;

/**
 * The row types of the local album grids: a day title spanning the row, or a file.
 */
public class PhotoAdapter {

    public static final int VIEW_TYPE_CONTENT = 0;
    public static final int VIEW_TYPE_TITLE = 1;
}
