package com.valdelix.baselibrary.egl.util;

import android.graphics.Bitmap;

import com.valdelix.baselibrary.egl.filter.type.FilterType;
import com.valdelix.baselibrary.model.DataPacket;

import java.nio.ByteBuffer;

/**
 * The effects a picture is drawn with (filter, zoom, translation, quad and texture coordinates)
 * and that drawing done in plain Java, for what is saved: the recorder's I420 frames and the
 * photo's screenshot. The preview draws the same with GL (AFilter), so saved files carry the
 * effects without reading anything back from GL, which also holds where GL draws nothing.
 * <p>
 * Mapping, as AFilter's shader: a pixel inside the quad (axis-aligned, corners in the order of
 * TextureRotationUtils) takes the texture coordinate interpolated from the corners, then
 * (c - 0.5) / scale + 0.5 + offset, clamped to the picture; outside the quad it is black. Colours
 * are full-range BT.601 YUV; the nearest source pixel is taken.
 */
public class FrameConverter {

    private volatile FilterType filterType = FilterType.NONE;
    private volatile Zoom zoom = Zoom.CENTER_INVARIANT;
    private volatile float zoomScale = 1f;
    private volatile float translationX;
    private volatile float translationY;
    private volatile float[] vertexArray = TextureRotationUtils.CubeVertices.clone();
    private volatile float[] texCoordArray = TextureRotationUtils.TextureVertices.clone();

    public FilterType getFilterType() {
        return filterType;
    }

    public void setFilterType(FilterType filterType) {
        this.filterType = filterType == null ? FilterType.NONE : filterType;
    }

    public Zoom getZoom() {
        return zoom;
    }

    public float getZoomScale() {
        return zoomScale;
    }

    public void setZoomScale(Zoom zoom, float scale) {
        this.zoom = zoom == null ? Zoom.CENTER_INVARIANT : zoom;
        this.zoomScale = scale > 0 ? scale : 1f;
    }

    public float getTranslationX() {
        return translationX;
    }

    public float getTranslationY() {
        return translationY;
    }

    public void setTranslation(float x, float y) {
        translationX = x;
        translationY = y;
    }

    /**
     * The translation as drawn: only CENTER_VARIABLE moves the picture.
     */
    public float getOffsetX() {
        return zoom == Zoom.CENTER_VARIABLE ? translationX : 0f;
    }

    public float getOffsetY() {
        return zoom == Zoom.CENTER_VARIABLE ? translationY : 0f;
    }

    public float[] getVertexArray() {
        return vertexArray;
    }

    public void setVertexArray(float[] array) {
        if (array != null && array.length == 8) {
            vertexArray = array;
        }
    }

    public float[] getTexCoordArray() {
        return texCoordArray;
    }

    public void setTexCoordArray(float[] array) {
        if (array != null && array.length == 8) {
            texCoordArray = array;
        }
    }

    /**
     * Whether the filter, the zoom or the translation changes the picture.
     */
    public boolean hasEffect() {
        return filterType != FilterType.NONE || zoomScale != 1f || getOffsetX() != 0f || getOffsetY() != 0f;
    }

    /**
     * The packet at its own size with the filter, zoom and translation, over the whole picture
     * (the screen's quad and texture coordinates are left out).
     */
    public Bitmap toBitmap(DataPacket packet) {
        int width = packet.getBitmap() != null ? packet.getBitmap().getWidth() : packet.getWidth();
        int height = packet.getBitmap() != null ? packet.getBitmap().getHeight() : packet.getHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        int[] argb = new int[width * height];
        draw(packet, width, height, TextureRotationUtils.CubeVertices, TextureRotationUtils.TextureVertices, argb, null);
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * The packet drawn with every effect into an I420 frame of the given (even) size: Y, then U,
     * then V.
     */
    public void toI420(DataPacket packet, int width, int height, byte[] out) {
        draw(packet, width, height, vertexArray, texCoordArray, null, out);
    }

    private void draw(DataPacket packet, int outWidth, int outHeight, float[] v, float[] t, int[] argb, byte[] i420) {
        int width = packet.getWidth();
        int height = packet.getHeight();
        ByteBuffer[] planes = packet.getBuffers();
        int[] pixels = null;
        Bitmap bitmap = packet.getBitmap();
        if (bitmap != null) {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
            pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        } else if (planes == null || width <= 0 || height <= 0) {
            return;
        }
        FilterType filter = filterType;
        float[] m = filter.getColorMatrix();
        boolean plain = filter == FilterType.NONE;
        float scale = zoomScale;
        float offsetX = getOffsetX();
        float offsetY = getOffsetY();
        int ySize = outWidth * outHeight;
        int[] yuv = new int[3];
        for (int y = 0; y < outHeight; y++) {
            float ny = 1f - (y + 0.5f) * 2f / outHeight;
            float qv = (v[1] - ny) / (v[1] - v[3]);
            for (int x = 0; x < outWidth; x++) {
                float nx = (x + 0.5f) * 2f / outWidth - 1f;
                float qu = (nx - v[0]) / (v[4] - v[0]);
                int color;
                if (qu < 0f || qu >= 1f || qv < 0f || qv >= 1f) {
                    color = 0xFF000000;
                } else {
                    float s = t[0] + qu * (t[4] - t[0]) + qv * (t[2] - t[0]);
                    float r = t[1] + qu * (t[5] - t[1]) + qv * (t[3] - t[1]);
                    int sx = clamp((int) (((s - 0.5f) / scale + 0.5f + offsetX) * width), width - 1);
                    int sy = clamp((int) (((r - 0.5f) / scale + 0.5f + offsetY) * height), height - 1);
                    if (pixels != null) {
                        color = pixels[sy * width + sx];
                    } else {
                        int c = (sy / 2) * (width / 2) + sx / 2;
                        yuv[0] = planes[0].get(sy * width + sx) & 0xFF;
                        yuv[1] = planes[1].get(c) & 0xFF;
                        yuv[2] = planes[2].get(c) & 0xFF;
                        if (plain && i420 != null) {
                            putI420(i420, x, y, outWidth, ySize, yuv);
                            continue;
                        }
                        color = yuvToArgb(yuv);
                    }
                    if (!plain) {
                        color = applyMatrix(color, m);
                    }
                }
                if (argb != null) {
                    argb[y * outWidth + x] = color;
                } else {
                    argbToYuv(color, yuv);
                    putI420(i420, x, y, outWidth, ySize, yuv);
                }
            }
        }
    }

    private static void putI420(byte[] out, int x, int y, int width, int ySize, int[] yuv) {
        out[y * width + x] = (byte) yuv[0];
        if (((x | y) & 1) == 0) {
            int c = ySize + (y / 2) * (width / 2) + x / 2;
            out[c] = (byte) yuv[1];
            out[c + ySize / 4] = (byte) yuv[2];
        }
    }

    private static int yuvToArgb(int[] yuv) {
        float u = yuv[1] - 128f;
        float v = yuv[2] - 128f;
        return argb(yuv[0] + 1.402f * v, yuv[0] - 0.344f * u - 0.714f * v, yuv[0] + 1.772f * u);
    }

    private static void argbToYuv(int color, int[] yuv) {
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;
        yuv[0] = clamp(Math.round(0.299f * r + 0.587f * g + 0.114f * b), 255);
        yuv[1] = clamp(Math.round(-0.169f * r - 0.331f * g + 0.5f * b + 128f), 255);
        yuv[2] = clamp(Math.round(0.5f * r - 0.419f * g - 0.081f * b + 128f), 255);
    }

    private static int applyMatrix(int color, float[] m) {
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;
        return (color & 0xFF000000)
                | (argb(m[0] * r + m[1] * g + m[2] * b + m[3] * 255f,
                m[4] * r + m[5] * g + m[6] * b + m[7] * 255f,
                m[8] * r + m[9] * g + m[10] * b + m[11] * 255f) & 0xFFFFFF);
    }

    private static int argb(float r, float g, float b) {
        return 0xFF000000 | clamp(Math.round(r), 255) << 16 | clamp(Math.round(g), 255) << 8 | clamp(Math.round(b), 255);
    }

    private static int clamp(int value, int max) {
        return value < 0 ? 0 : Math.min(value, max);
    }
}
