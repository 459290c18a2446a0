/*
 * Reads and writes app settings in one private SharedPreferences file. The flight limits (novice
 * mode, limit distance, flight altitude, return altitude) are kept per drone type by prefixing
 * each key with SJBaseApplication.lgDroneType. Display, unit, media, counter, serial number and TF
 * resolution settings use fixed keys. Setters write synchronously with commit and return its
 * result, except saveZoneSettingBean, which uses apply and returns nothing. The zone setting is
 * stored as a Gson JSON string, and the single instance is built on the first getInstance call.
 */
package com.sj.baselibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.sj.baselibrary.base.SJBaseApplication;
import com.sj.baselibrary.model.ZoneSetting;
import com.valdelix.baselibrary.utils.ObjectUtils;

/**
 * <Pre>
 * Description:
 * SP工具
 * </p>
 */
public class SettingSPUtils {
    private static final String DRONE_TYPE = "drone_type";
    private static final String DRONE_SERIAL_NUMBER = "drone_serial_number";
    private static final String NOVICE = "novice";
    private static final String DISTANCE = "distance";
    private static final String FLY_ALTITUDE = "fly_altitude";
    private static final String RETURN_ALTITUDE = "return_altitude";

    private static final String SHOW_TEXT_HINT = "show_text_hint";
    private static final String SHOW_FLY_LINE = "show_fly_line";
    private static final String OPEN_AUDIO = "open_audio";
    private static final String UNIT = "unit";
    private static final String PHOTO_QUALITY = "photo_quality";

    private static final String SHOW_EMAIL_COUNT = "show_email_count";

    private static final String SHOW_DIALOG_COUNT = "show_dialog_count";
    private static final String CLICK_EMAIL_COUNT = "click_email_count";

    /**
     * TF卡分辨率
     */
    private static final String TF_RESOLUTION = "tf_resolution";

    /**
     * Name of the preferences file; renaming it leaves all previously saved values behind in the
     * old file.
     */
    private static final String SP_NAME = "fly_param4";

    /**
     * 围栏
     */
    private static final String ZONE_SETTING_JSON = "zone_setting_json";

    /**
     * 分辨率
     */
    public static final int TF_RESOLUTION_27K = 0x01;
    /**
     * Codes written by setTFResolution; getTFResolution returns TF_RESOLUTION_4K when nothing is
     * stored.
     */
    public static final int TF_RESOLUTION_1080P = 0x02;
    public static final int TF_RESOLUTION_4K = 0x03;


    /**
     * Returned by the per-drone-type getters when nothing is stored for the current type, so a
     * newly seen type starts with distance 30, altitude 30 and return altitude 20.
     */
    public static final int DEFAULT_DISTANCE = 30;
    public static final int DEFAULT_FLY_ALTITUDE = 30;
    public static final int DEFAULT_RETURN_ALTITUDE = 20;
    /**
     * Photo quality codes; getPhotoQuality defaults to PHOTO_QUALITY_4K.
     */
    public static final int PHOTO_QUALITY_4K = 0x00;
    public static final int PHOTO_QUALITY_6K = 0x05;

    /**
     * Unit codes; which one getUnit returns when nothing is stored depends on the ModuleUtils
     * check there.
     */
    public static final int UNIT_METRIC_SYSTEM_MS = 0x0A;// m/s
    public static final int UNIT_METRIC_SYSTEM_KMH = 0x0F;//  km/h
    public static final int UNIT_BRITISH_SYSTEM = 0x05;

    /**
     * A drone type with no stored mode starts in novice mode.
     */
    private static final boolean DEFAULT_NOVICE = true;

    private static SettingSPUtils instance;
    private SharedPreferences sharedPreferences;

    private SettingSPUtils() {
        Context context = SJBaseApplication.getInstance();
        sharedPreferences = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static SettingSPUtils getInstance() {
        if (instance == null) {
            instance = new SettingSPUtils();
        }

        return instance;
    }

    /**
     * The key is built from the current drone type, e.g. type 3 gives "3_novice"; values saved
     * under another type stay stored and return when that type is current again.
     */
    public boolean setNovice(boolean isNovice) {
        String key = SJBaseApplication.lgDroneType + "_novice";
        return sharedPreferences.edit()
                .putBoolean(key, isNovice)
                .commit();
    }

    public boolean isNovice() {
        String key = SJBaseApplication.lgDroneType + "_novice";
        return sharedPreferences.getBoolean(key, DEFAULT_NOVICE);
    }

    /**
     * Same per-type key pattern as setNovice; commit writes before returning and reports success
     * as the boolean result.
     */
    public boolean setDistance(int distance) {
        String key = SJBaseApplication.lgDroneType + "_distance";
        return sharedPreferences.edit()
                .putInt(key, distance)
                .commit();
    }

    /**
     * With type 3 this reads "3_distance", falling back to DEFAULT_DISTANCE (30).
     */
    public int getDistance() {
        String key = SJBaseApplication.lgDroneType + "_distance";
        return sharedPreferences.getInt(key, DEFAULT_DISTANCE);
    }

    public boolean setFlyAltitude(int flyAltitude) {
        String key = SJBaseApplication.lgDroneType + "_fly_altitude";
        return sharedPreferences.edit()
                .putInt(key, flyAltitude)
                .commit();
    }

    public int getFlyAltitude() {
        String key = SJBaseApplication.lgDroneType + "_fly_altitude";
        return sharedPreferences.getInt(key, DEFAULT_FLY_ALTITUDE);
    }

    public boolean setReturnAltitude(int returnAltitude) {
        String key = SJBaseApplication.lgDroneType + "_return_altitude";
        return sharedPreferences.edit()
                .putInt(key, returnAltitude)
                .commit();
    }

    /**
     * Falls back to DEFAULT_RETURN_ALTITUDE (20) when the current type has no stored value.
     */
    public int getReturnAltitude() {
        String key = SJBaseApplication.lgDroneType + "_return_altitude";
        return sharedPreferences.getInt(key, DEFAULT_RETURN_ALTITUDE);
    }

    /**
     * The display and audio flags below are shared by all drone types and default to true.
     */
    public boolean setShowTextHint(boolean showTextHint) {
        return sharedPreferences.edit()
                .putBoolean(SHOW_TEXT_HINT, showTextHint)
                .commit();
    }

    public boolean isShowTextHint() {
        return sharedPreferences.getBoolean(SHOW_TEXT_HINT, true);
    }

    public boolean setShowFlyLine(boolean showFlyLine) {
        return sharedPreferences.edit()
                .putBoolean(SHOW_FLY_LINE, showFlyLine)
                .commit();
    }

    public boolean isShowFlyLine() {
        return sharedPreferences.getBoolean(SHOW_FLY_LINE, true);
    }

    public boolean setOpenAudio(boolean openAudio) {
        return sharedPreferences.edit()
                .putBoolean(OPEN_AUDIO, openAudio)
                .commit();
    }

    public boolean isOpenAudio() {
        return sharedPreferences.getBoolean(OPEN_AUDIO, true);
    }

    public boolean setUnit(int unit) {
        return sharedPreferences.edit()
                .putInt(UNIT, unit)
                .commit();
    }

    /**
     * A stored unit always wins; only the default differs, UNIT_BRITISH_SYSTEM when the
     * ModuleUtils check is true and UNIT_METRIC_SYSTEM_MS otherwise.
     */
    public int getUnit() {
        if (ModuleUtils.isContixo()){
            return sharedPreferences.getInt(UNIT, UNIT_BRITISH_SYSTEM);
        }else {
            return sharedPreferences.getInt(UNIT, UNIT_METRIC_SYSTEM_MS);
        }

    }

    public boolean setPhotoQuality(int photoQuality) {
        return sharedPreferences.edit()
                .putInt(PHOTO_QUALITY, photoQuality)
                .commit();
    }

    public int getPhotoQuality() {
        return sharedPreferences.getInt(PHOTO_QUALITY, PHOTO_QUALITY_4K);
    }

    /**
     * The drone type is stored under a fixed key, not per type, and defaults to 0.
     */
    public boolean setDroneType(int dronetype) {
        return sharedPreferences.edit()
                .putInt(DRONE_TYPE, dronetype)
                .commit();
    }

    public int getDroneType() {
        return sharedPreferences.getInt(DRONE_TYPE, 0x00);
    }

    /**
     * These counters default to 0 until first set.
     */
    public boolean setShowEmailCount(int showEmailCount) {
        return sharedPreferences.edit()
                .putInt(SHOW_EMAIL_COUNT, showEmailCount)
                .commit();
    }

    public int getShowEmailCount() {
        return sharedPreferences.getInt(SHOW_EMAIL_COUNT, 0x00);
    }

    public boolean setShowDialogCount(int showDialogCount) {
        return sharedPreferences.edit()
                .putInt(SHOW_DIALOG_COUNT, showDialogCount)
                .commit();
    }

    public int getClickEmailCount() {
        return sharedPreferences.getInt(CLICK_EMAIL_COUNT, 0x00);
    }

    public boolean setClickEmailCount(int clickEmailCount) {
        return sharedPreferences.edit()
                .putInt(CLICK_EMAIL_COUNT, clickEmailCount)
                .commit();
    }

    public int getShowDialogCount() {
        return sharedPreferences.getInt(SHOW_DIALOG_COUNT, 0x00);
    }

    /**
     * 保存围栏设置数据
     *
     * @param zoneSetting 保存的数据
     */
    public void saveZoneSettingBean(ZoneSetting zoneSetting) {

        Gson gson = new Gson();
        String zoneSettingJson = gson.toJson(zoneSetting);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(ZONE_SETTING_JSON, zoneSettingJson);
        editor.apply();
    }

    /**
     * 获取围栏设置参数
     *
     * @return 获取到的围栏参数设置
     */
    public ZoneSetting getZoneSetting() {

        // A new default ZoneSetting is returned when no JSON has been saved; otherwise Gson builds
        // the object from the saved JSON.
        ZoneSetting zoneSettingBean = new ZoneSetting();

        String zoneSetJson = sharedPreferences.getString(ZONE_SETTING_JSON, "");

        if (!ObjectUtils.isEmpty(zoneSetJson)) {
            Gson gson = new Gson();
            zoneSettingBean = gson.fromJson(zoneSetJson, ZoneSetting.class);
        }

        return zoneSettingBean;
    }

    public boolean saveDroneSerialNumber(String serialNumber) {

        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(DRONE_SERIAL_NUMBER, serialNumber);

        return editor.commit();

    }

    public String getDroneSerialNumber() {

        // Returns null when no serial number has been saved.
        return sharedPreferences.getString(DRONE_SERIAL_NUMBER, null);

    }

    public boolean setTFResolution(int tfResolution) {
        return sharedPreferences.edit()
                .putInt(TF_RESOLUTION, tfResolution)
                .commit();
    }

    /**
     * Defaults to TF_RESOLUTION_4K (0x03) when unset.
     */
    public int getTFResolution() {
        return sharedPreferences.getInt(TF_RESOLUTION, TF_RESOLUTION_4K);
    }

}
