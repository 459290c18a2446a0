package com.valdelix.baselibrary.egl.filter.data;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.valdelix.baselibrary.egl.filter.base.AFilter;

/**
 * Draws a Bitmap: it is uploaded into the texture given to drawFrame at every draw.
 */
public class BitmapFilter extends AFilter {

    private Bitmap bitmap;

    public void setBitmap(Bitmap bitmap, int width, int height) {
        this.bitmap = bitmap;
        onInputSizeChanged(width, height);
    }

    @Override
    protected void bindTexture(int textureId) {
        super.bindTexture(textureId);
        if (bitmap != null && !bitmap.isRecycled()) {
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        }
    }
}
