package com.valdelix.baselibrary.egl.filter.type;

/**
 * The colour filters of the preview, the recording and the photo. Each is a colour matrix over
 * red, green and blue in 0..1: three rows of {red, green, blue, offset}, alpha untouched.
 */
public enum FilterType {
    NONE(1f, 0f, 0f, 0f,
            0f, 1f, 0f, 0f,
            0f, 0f, 1f, 0f),
    GRAY(0.299f, 0.587f, 0.114f, 0f,
            0.299f, 0.587f, 0.114f, 0f,
            0.299f, 0.587f, 0.114f, 0f),
    SEPIA(0.393f, 0.769f, 0.189f, 0f,
            0.349f, 0.686f, 0.168f, 0f,
            0.272f, 0.534f, 0.131f, 0f),
    INVERT(-1f, 0f, 0f, 1f,
            0f, -1f, 0f, 1f,
            0f, 0f, -1f, 1f),
    WARM(1.1f, 0f, 0f, 0f,
            0f, 1f, 0f, 0f,
            0f, 0f, 0.8f, 0f),
    COOL(0.8f, 0f, 0f, 0f,
            0f, 1f, 0f, 0f,
            0f, 0f, 1.1f, 0f);

    private final float[] colorMatrix;

    FilterType(float... colorMatrix) {
        this.colorMatrix = colorMatrix;
    }

    public float[] getColorMatrix() {
        return colorMatrix.clone();
    }
}
