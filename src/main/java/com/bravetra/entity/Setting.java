package com.bravetra.entity;

import java.util.Locale;

/**
 * The album's settings, kept in static fields; getInstance() gives a builder that sets them.
 */
public class Setting {

    public static int spanCountRemote = 4;
    public static int spanCountVideo = 4;
    /**
     * The drawable shown while the local video list is empty (0: none).
     */
    public static int emptyResidVideo;
    public static Locale locale = Locale.getDefault();
    public static String savePath;
    public static boolean showRemoteAlbum;

    private static final Setting instance = new Setting();

    public static Setting getInstance() {
        return instance;
    }

    public Setting locale(Locale locale) {
        Setting.locale = locale;
        return this;
    }

    public Setting showRemoteAlbum(boolean show) {
        Setting.showRemoteAlbum = show;
        return this;
    }
}
