package com.valdelix.baselibrary.egl.filter.base;

import android.opengl.GLES20;

import com.valdelix.baselibrary.egl.filter.type.FilterType;
import com.valdelix.baselibrary.egl.util.GlUtils;
import com.valdelix.baselibrary.egl.util.TextureRotationUtils;

import java.nio.FloatBuffer;

/**
 * Draws a texture as a quad through a colour matrix (FilterType), with the quad's vertex and
 * texture coordinates and a zoom: texture coordinates become (c - 0.5) / scale + 0.5 + offset.
 * FrameConverter does the same mapping in Java. Subclasses give their own input by passing the
 * GLSL of {@code vec4 pick(vec2)} and binding their textures in bindTexture.
 * <p>
 * Calls must come from the thread that holds the GL context; the program is built at the first
 * draw after construction or release().
 */
public class AFilter {

    private static final String VERTEX_SHADER = ""
            + "attribute vec4 aPosition;\n"
            + "attribute vec2 aTexCoord;\n"
            + "uniform float uScale;\n"
            + "uniform vec2 uOffset;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "    gl_Position = aPosition;\n"
            + "    vTexCoord = (aTexCoord - 0.5) / uScale + 0.5 + uOffset;\n"
            + "}\n";

    protected static final String PICK_TEXTURE = ""
            + "uniform sampler2D sTexture;\n"
            + "vec4 pick(vec2 c) {\n"
            + "    return texture2D(sTexture, c);\n"
            + "}\n";

    private static final String FRAGMENT_MAIN = ""
            + "uniform mat3 uColorMatrix;\n"
            + "uniform vec3 uColorOffset;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "    vec4 color = pick(vTexCoord);\n"
            + "    gl_FragColor = vec4(clamp(uColorMatrix * color.rgb + uColorOffset, 0.0, 1.0), color.a);\n"
            + "}\n";

    private final String fragmentShader;
    protected int program;
    protected int inputWidth;
    protected int inputHeight;
    private int displayWidth;
    private int displayHeight;

    private float[] vertexArray = TextureRotationUtils.CubeVertices;
    private float[] texCoordArray = TextureRotationUtils.TextureVertices;
    private FloatBuffer vertexBuffer = GlUtils.toFloatBuffer(vertexArray);
    private FloatBuffer texCoordBuffer = GlUtils.toFloatBuffer(texCoordArray);
    private final float[] colorMatrix = new float[9];
    private final float[] colorOffset = new float[3];
    private float scale = 1f;
    private float offsetX;
    private float offsetY;

    private int frameBuffer;
    private int frameBufferTexture;
    private int frameWidth;
    private int frameHeight;

    public AFilter() {
        this(PICK_TEXTURE);
    }

    protected AFilter(String pickShader) {
        fragmentShader = "precision mediump float;\n" + pickShader + FRAGMENT_MAIN;
        setColorMatrix(FilterType.NONE.getColorMatrix());
    }

    /**
     * The 3x4 matrix of FilterType, turned into GLSL's column-major mat3 and an offset.
     */
    public void setColorMatrix(float[] matrix) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                colorMatrix[col * 3 + row] = matrix[row * 4 + col];
            }
            colorOffset[row] = matrix[row * 4 + 3];
        }
    }

    public void setVertexArray(float[] array) {
        if (array != null && array != vertexArray) {
            vertexArray = array;
            vertexBuffer = GlUtils.toFloatBuffer(array);
        }
    }

    public void setTexCoordArray(float[] array) {
        if (array != null && array != texCoordArray) {
            texCoordArray = array;
            texCoordBuffer = GlUtils.toFloatBuffer(array);
        }
    }

    public void setZoom(float scale, float offsetX, float offsetY) {
        this.scale = scale > 0 ? scale : 1f;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public void onInputSizeChanged(int width, int height) {
        inputWidth = width;
        inputHeight = height;
    }

    /**
     * The viewport drawFrameBuffer restores when it has drawn into its framebuffer.
     */
    public void onDisplayChanged(int width, int height) {
        displayWidth = width;
        displayHeight = height;
    }

    public int getTextureType() {
        return GLES20.GL_TEXTURE_2D;
    }

    /**
     * Draws the texture into the current framebuffer and viewport.
     */
    public boolean drawFrame(int textureId) {
        if (program == 0) {
            program = GlUtils.createProgram(VERTEX_SHADER, fragmentShader);
            if (program == 0) {
                return false;
            }
        }
        GLES20.glUseProgram(program);
        bindTexture(textureId);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uScale"), scale);
        GLES20.glUniform2f(GLES20.glGetUniformLocation(program, "uOffset"), offsetX, offsetY);
        GLES20.glUniformMatrix3fv(GLES20.glGetUniformLocation(program, "uColorMatrix"), 1, false, colorMatrix, 0);
        GLES20.glUniform3fv(GLES20.glGetUniformLocation(program, "uColorOffset"), 1, colorOffset, 0);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
        return true;
    }

    protected void bindTexture(int textureId) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "sTexture"), 0);
    }

    public void initFramebuffer(int width, int height) {
        int[] ids = new int[1];
        GLES20.glGenFramebuffers(1, ids, 0);
        frameBuffer = ids[0];
        frameBufferTexture = GlUtils.createTexture(GLES20.GL_TEXTURE_2D);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, frameBufferTexture, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        frameWidth = width;
        frameHeight = height;
    }

    /**
     * Draws the texture into this filter's framebuffer and returns the framebuffer's texture. The
     * texture y is flipped for this pass, so the result reads like an uploaded picture (row 0 at
     * texture y 0) and can be drawn again with the default coordinates.
     */
    public int drawFrameBuffer(int textureId) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
        GLES20.glViewport(0, 0, frameWidth, frameHeight);
        float[] upright = texCoordArray;
        float[] flipped = upright.clone();
        for (int i = 1; i < flipped.length; i += 2) {
            flipped[i] = 1f - flipped[i];
        }
        setTexCoordArray(flipped);
        drawFrame(textureId);
        setTexCoordArray(upright);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(0, 0, displayWidth, displayHeight);
        return frameBufferTexture;
    }

    public void release() {
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
        if (frameBuffer != 0) {
            GLES20.glDeleteFramebuffers(1, new int[]{frameBuffer}, 0);
            GLES20.glDeleteTextures(1, new int[]{frameBufferTexture}, 0);
            frameBuffer = 0;
            frameBufferTexture = 0;
        }
    }
}
