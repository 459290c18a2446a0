package com.valdelix.baselibrary.egl.util;

/**
 * The default quad, drawn as a triangle strip: top left, bottom left, top right, bottom right.
 * Texture y is 0 at the top, so a picture uploaded from its first row is drawn upright.
 */
public class TextureRotationUtils {

    public static final float[] CubeVertices = {
            -1f, 1f,
            -1f, -1f,
            1f, 1f,
            1f, -1f,
    };

    public static final float[] TextureVertices = {
            0f, 0f,
            0f, 1f,
            1f, 0f,
            1f, 1f,
    };
}
