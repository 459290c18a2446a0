package com.valdelix.baselibrary.egl.util;

/**
 * How a zoom scale is applied to the picture. CENTER_INVARIANT scales about the centre of the
 * view; CENTER_VARIABLE scales about the same centre and then moves the picture by the translation
 * set with setTranslation (a fraction of the picture's width and height).
 */
public enum Zoom {
    CENTER_INVARIANT, CENTER_VARIABLE
}
