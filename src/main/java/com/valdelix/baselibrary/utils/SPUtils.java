/*
 * Gives the app one shared wrapper over the private preferences file "settings", created on the
 * first getInstance call; reads take a default and writes go through apply.
 */
package com.valdelix.baselibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's general key-value settings.
 */
public class SPUtils {

    private static final String SP_NAME = "settings";
    private static SPUtils instance;
    private final SharedPreferences sharedPreferences;

    private SPUtils(Context context) {
        sharedPreferences = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized SPUtils getInstance(Context context) {
        // Synchronized so that concurrent first calls build a single instance; every later call
        // ignores the context it passes.
        if (instance == null) instance = new SPUtils(context);
        return instance;
    }

    public int getInt(String key, int defValue) {
        return sharedPreferences.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        // apply updates the in-memory values at once, so a read that follows sees the new value,
        // and saves to disk in the background.
        sharedPreferences.edit().putInt(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return sharedPreferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }
}
