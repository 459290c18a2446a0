package com.valdelix.baselibrary.egl.manager;

import android.content.Context;

/**
 * The application context, set by RendererManager.init, for the screen sizes FunctionHelper
 * reads.
 */
public class ParamsManager {
    public static Context context;
}
