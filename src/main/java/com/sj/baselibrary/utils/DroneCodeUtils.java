/*
 * Six drone code strings, kept as public static fields whose text is identical to each field's own
 * name.
 */
package com.sj.baselibrary.utils;

public class DroneCodeUtils {
    public static String JYLGMG01 = "JYLGMG01";
    public static String JYLGMJ01 = "JYLGMJ01";
    public static String JYLGMK04 = "JYLGMK04";
    public static String JYLGMK01 = "JYLGMK01";
    public static String JYLGMK02 = "JYLGMK02";
    public static String JYLGMK03 = "JYLGMK03";
}
