package com.valdelix.macrochip.sj.gps.pro.version;

/**
 * The app's current release as the update server describes it (Gson fields of version.json).
 */
public class VersionBean {
    public int versionCode;
    public String versionName;
    /**
     * True when the installed version may no longer be used.
     */
    public boolean force;
    /**
     * The update page.
     */
    public String url;
}
