/*
 * Tells which app build is running by comparing the application context's package name with fixed
 * package strings. Each check reads the package name again and uses exact equality.
 */
package com.sj.baselibrary.utils;

import com.valdelix.baselibrary.utils.AppUtils;

public class ModuleUtils {
    private static final String DE_GPS = "com.valdelix.macrochip.sj.de.gps";
    private static final String SJ_F_PRO = "com.valdelix.macrochip.sj.f.pro";
    private static final String RUKO_DRONE = "com.valdelix.macrochip.ruko.drone";
    private static final String RUKO_F11 = "com.valdelix.macrochip.ruko.drone.f11";
    private static final String RUKO_BWINE = "com.valdelix.macrochip.ruko.bwine";
    private static final String CONTIXO = "com.valdelix.macrochip.sj.contixo.f35";
    private static final String MAGINON_AIR = "com.maginon.maginonairgps";

    /**
     * 当前包名为 HolyStone GPS
     */
    public static boolean isHolyStone() {
        return AppUtils.getApplicationContext().getPackageName().equals(DE_GPS);
    }
    /**
     * 当前包名为 SJ F Pro
     */
    public static boolean isSJ() {
        return AppUtils.getApplicationContext().getPackageName().equals(SJ_F_PRO);
    }
    /**
     * 当前包名为 Ruko GPS
     */
    public static boolean isRuko() {
        String packageName = AppUtils.getApplicationContext().getPackageName();
        // This check accepts three packages, including RUKO_F11 and RUKO_BWINE. Any build for
        // which isRukoF11 or isBwine is true also passes here, so callers that need the narrower
        // case must test those methods first.
        return packageName.equals(RUKO_DRONE) || packageName.equals(RUKO_F11) || packageName.equals(RUKO_BWINE);
    }

    /**
     * 当前包名为 Contixo GPS
     */
    public static boolean isContixo() {
        return AppUtils.getApplicationContext().getPackageName().equals(CONTIXO);
    }

    /**
     * 当前包名为 Ruko  F11
     */
    public static boolean isRukoF11() {
        return AppUtils.getApplicationContext().getPackageName().equals(RUKO_F11);
    }

    /**
     * 当前包名为 Ruko  BWINE
     */
    public static boolean isBwine() {
        return AppUtils.getApplicationContext().getPackageName().equals(RUKO_BWINE);
    }

    /**
     * 当前包名为 Maginon  Air
     */
    public static boolean isMaginonAir() {
        return AppUtils.getApplicationContext().getPackageName().equals(MAGINON_AIR);
    }
}
