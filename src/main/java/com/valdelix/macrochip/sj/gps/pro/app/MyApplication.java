package com.valdelix.macrochip.sj.gps.pro.app;

import com.sj.baselibrary.base.SJBaseApplication;

/**
 * The application of this app: the SJ drone link with its settings.
 */
public class MyApplication extends SJBaseApplication {
}
