package com.valdelix.baselibrary.model;

/**
 * The orientation the preview is drawn for.
 */
public class OrientationUtils {

    public static ScreenOrientation ORIENTATION = ScreenOrientation.LANDSCAPE;

    public enum ScreenOrientation {
        LANDSCAPE, PORTRAIT
    }
}
