/*
 * Feeds the I420 planes from setBuffers into the base class's drawing, which calls bindTexture
 * when it draws. The fragment shader's pixel lookup comes from the snippet given to the base
 * constructor. The three textures are created on first draw and kept until release.
 */
package com.valdelix.baselibrary.egl.filter.data;

import android.opengl.GLES20;

import com.valdelix.baselibrary.egl.filter.base.AFilter;
import com.valdelix.baselibrary.egl.util.GlUtils;

import java.nio.ByteBuffer;

/**
 * Draws an I420 frame from its three planes, uploaded into three luminance textures at every
 * draw and turned into RGB (full-range BT.601, as FrameConverter) in the shader. The texture id
 * given to drawFrame is not used.
 */
public class YuvFilter extends AFilter {

    /**
     * Subtracting 0.5 centres chroma on zero: a stored byte of 128 reads as 128/255, about 0.502,
     * so it gives almost no colour.
     */
    private static final String PICK_YUV = ""
            + "uniform sampler2D sY;\n"
            + "uniform sampler2D sU;\n"
            + "uniform sampler2D sV;\n"
            + "vec4 pick(vec2 c) {\n"
            + "    float y = texture2D(sY, c).r;\n"
            + "    float u = texture2D(sU, c).r - 0.5;\n"
            + "    float v = texture2D(sV, c).r - 0.5;\n"
            + "    return vec4(y + 1.402 * v, y - 0.344 * u - 0.714 * v, y + 1.772 * u, 1.0);\n"
            + "}\n";
    private static final String[] SAMPLERS = {"sY", "sU", "sV"};

    private final int[] textures = new int[3];
    private ByteBuffer[] planes;

    public YuvFilter() {
        super(PICK_YUV);
    }

    public void setBuffers(ByteBuffer[] planes, int width, int height) {
        this.planes = planes;
        onInputSizeChanged(width, height);
    }

    @Override
    protected void bindTexture(int textureId) {
        // Plane rows are tightly packed bytes, and the default alignment of 4 would misread a
        // chroma width such as 159.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        for (int i = 0; i < 3; i++) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
            if (textures[i] == 0) {
                textures[i] = GlUtils.createTexture(GLES20.GL_TEXTURE_2D);
            }
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
            // Chroma planes are half size in each direction: a 640x480 frame uploads a 640x480 Y
            // texture and 320x240 U and V textures.
            int width = i == 0 ? inputWidth : inputWidth / 2;
            int height = i == 0 ? inputHeight : inputHeight / 2;
            if (planes != null) {
                // Rewinds so the upload starts at the plane's first byte, wherever an earlier
                // reader left it.
                planes[i].position(0);
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height, 0,
                        GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, planes[i]);
            }
            // Sampler i reads texture unit i, the unit made active above.
            GLES20.glUniform1i(GLES20.glGetUniformLocation(program, SAMPLERS[i]), i);
        }
    }

    @Override
    public void release() {
        super.release();
        GLES20.glDeleteTextures(3, textures, 0);
        // Zeroing makes the next draw create new textures.
        textures[0] = textures[1] = textures[2] = 0;
    }
}
