package com.valdelix.baselibrary.model;

import com.valdelix.baselibrary.connect.image.RemoteImageHelper;

/**
 * Settings the application sets before the device link starts.
 */
public class ConfigureInfo {
    /**
     * Open the TCP command link to the device beside the UDP one.
     */
    public static boolean checkTcp = false;
    public static boolean LOG_SHOW_DELETE_ALL = true;
    public static boolean LOG_SHOW_PASSWORD = true;
    /**
     * Look for a camera on the phone's USB port as well as on Wi-Fi.
     */
    public static boolean USB_TRANSPORT = false;
    public static String EXIF_MAKE = "";
    public static String EXIF_MODEL = "";
    public static RemoteImageHelper.SaveType IMAGE_SAVE_TYPE = RemoteImageHelper.SaveType.LOCAL_ONLY;
}
