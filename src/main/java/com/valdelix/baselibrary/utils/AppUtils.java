/*
 * Holds the application context for code that has none of its own, and reports facts about the
 * running app. init must run first: until then getApplicationContext returns null and isDebug
 * returns false.
 */
package com.valdelix.baselibrary.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.Locale;

/**
 * The application context and facts about the running app.
 */
public class AppUtils {

    private static Context context;

    public static void init(Context ctx) {
        // The application context is kept rather than ctx itself, so the static field does not
        // keep an activity alive.
        context = ctx.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return context;
    }

    public static boolean isDebug() {
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isChinese() {
        return Locale.getDefault().getLanguage().equals(Locale.CHINESE.getLanguage());
    }

    public static String getVersionName() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
