/*
 * Builds full addresses of the tutorial video pages by joining the stored web server base address
 * with a path read from a string resource.
 */
package com.valdelix.macrochip.sj.gps.pro.model;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.version.VersionManager;

/**
 * The tutorial videos' pages: paths from the string resources on the app's web server.
 */
public class VideoUrls {

    public static String getUnboxing() {
        return url(R.string.url_unboxing);
    }

    public static String getRemoteControl() {
        return url(R.string.url_remote_control);
    }

    public static String getFirstFlight() {
        return url(R.string.url_first_flight);
    }

    public static String getAerialPhotography() {
        return url(R.string.url_aerial_photography);
    }

    public static String getMultimediaEditing() {
        return url(R.string.url_multimedia_editing);
    }

    public static String getFindingAircraft() {
        return url(R.string.url_finding_aircraft);
    }

    private static String url(int path) {
        // The server is read again on every call, so a newly stored address applies at once;
        // nothing goes between the parts, so each path resource must begin with its own slash.
        return VersionManager.getServer() + BaseApplication.getInstance().getString(path);
    }
}
