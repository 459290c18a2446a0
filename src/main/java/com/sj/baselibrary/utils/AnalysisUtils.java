/*
 * Decodes raw byte frames from several drone and gimbal link protocols into typed notifications or
 * updates of shared static state. Each of sjrc, hackFly, lanGuang and ptz reads an opcode from a
 * fixed position in the frame and cuts out a payload. It then either passes that payload to the
 * AnalysisListener with one of the NOTIFY_ codes, or stores model, version and ID text in
 * SJBaseApplication's static fields and persists serials and settings through SettingSPUtils. Some
 * gimbal events go out on EventBus instead of to the listener. Every listener call is guarded
 * against a null listener, and the state updates still happen without one. sjCheck and
 * hackFlyCheck compute the XOR checks kept in a frame's last byte; the parsers never call them and
 * leave that byte out of the payload unchecked.
 */
package com.sj.baselibrary.utils;

import android.text.TextUtils;
import android.widget.Toast;

import com.sj.baselibrary.R;
import com.sj.baselibrary.base.SJBaseApplication;
import com.sj.baselibrary.model.EventMessage;
import com.valdelix.baselibrary.listeners.AnalysisListener;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.utils.LogRecordUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;
import com.valdelix.macrochip.mode.SJHyGetSettingBean;
import com.valdelix.macrochip.mode.SJHyUUIDBean;
import com.valdelix.macrochip.sdk.LGDataUtils;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class AnalysisUtils {

    /**
     * Codes passed as the first argument of AnalysisListener.data so the receiver knows what the
     * payload holds. The 3001–3008 codes come from hackFly and lanGuang, which share several of
     * them, and NOTIFY_WIFI_SIGNAL comes from ptz.
     */
    public static final int NOTIFY_TYPE_UPDATE_9C_STATS = 3003;
    public static final int NOTIFY_TYPE_UPDATE_9B_STATS = 3006;
    public static final int NOTIFY_TYPE_UPDATE_9D_STATS = 3008;
    public static final int NOTIFY_TYPE_UPDATE_8C_STATS = 3002;
    public static final int NOTIFY_TYPE_UPDATE_STATS = 3001;
    public static final int NOTIFY_TYPE_POINT_STATS = 3004;
    public static final int NOTIFY_TYPE_SETTING = 3005;
    public static final int NOTIFY_WIFI_SIGNAL = 3007;//WIFI信号

    /**
     * Codes sent by sjrc and ptz, plus NOTIFY_TYPE_FLY_INFO_BF from hackFly;
     * NOTIFY_TYPE_UPDATE_FLY_INFO_FOLLOW and NOTIFY_TYPE_GET_DRONE_INFO sit outside the 4000 range
     * but are used the same way.
     */
    public static final int NOTIFY_TYPE_UPDATE_PTZ_READY_STATS = 4038;
    public static final int NOTIFY_TYPE_UPDATE_PTZ_ANGLE = 4040;
    public static final int NOTIFY_TYPE_CLOSE_FLY_ALERT = 4028;
    public static final int NOTIFY_TYPE_UPDATE_FLY_ALERT = 4027;
    public static final int NOTIFY_TYPE_UPDATE_DIS_CALIBRATION_STATS = 4039;
    public static final int NOTIFY_TYPE_UPDATE_POINT = 4029;
    //获取飞行信息
    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_FOLLOW = 194;
    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_DISTANCE = 4033;
    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_ANGLE = 4035;
    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_HORIZONTAL_ANGLE = 4036;
    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_ROCKER = 4037;
    public static final int NOTIFY_TYPE_UPDATE_GPS_NUMBER = 4041;
    public static final int NOTIFY_TYPE_DRONE_STATUS = 4031;
    public static final int NOTIFY_TYPE_UPDATE_SETTING = 4030;

    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_GPS = 4034;
    public static final int NOTIFY_TYPE_UPDATE_FLY_GPS_STATUS = 4032;

    public static final int NOTIFY_TYPE_FLY_INFO_BF = 4042;

    public static final int NOTIFY_TYPE_GET_DRONE_INFO = 190429;


    /**
     * SJRC
     */
    public static void sjrc(AnalysisListener listener, byte[] bytes) {
        // Five bytes is the smallest frame accepted: four leading bytes with the opcode at index
        // 3, plus a trailing byte. A five-byte frame yields an empty payload, so each case must
        // tolerate zero-length data.
        if (bytes == null || bytes.length < 5) {
            return;
        }
        // The payload runs from bytes[4] through bytes[length - 2], leaving out the last byte. For
        // example, a 20-byte frame gives 15 data bytes, copied from indices 4 to 18.
        byte[] data = new byte[bytes.length - 4 - 1];
        System.arraycopy(bytes, 4, data, 0, bytes.length - 4 - 1);
        // The opcode is matched as hex text. "0b", "0c" and "0e" are written in lower case, so
        // they match only if bytesToHexString produces lower-case digits.
        String hex = ObjectUtils.bytesToHexString(new byte[]{bytes[3]});
        switch (hex) {
            case "01":
                // Layout of the fly-info payload: bytes 0–7 are GPS, byte 8 is GPS status and
                // bytes 9–10 are the angle. At least 11 bytes are needed, or nothing at all is
                // sent for this opcode.
                if (listener != null && data.length >= 11) {
                    byte[] gps = new byte[]{data[0], data[1], data[2], data[3], data[4], data[5], data[6], data[7]};
                    listener.data(NOTIFY_TYPE_UPDATE_FLY_INFO_GPS, gps);
                    byte[] gpsStatus = new byte[]{data[8]};
                    listener.data(NOTIFY_TYPE_UPDATE_FLY_GPS_STATUS, gpsStatus);

                    byte[] angle = new byte[]{data[9], data[10]};
                    listener.data(NOTIFY_TYPE_UPDATE_FLY_INFO_ANGLE, angle);

                    // Optional tail: 13 or more bytes add the horizontal angle from bytes 11–12,
                    // and 14 or more add the satellite count from byte 13. A 13-byte payload
                    // therefore produces four notifications and no GPS count.
                    if (data.length > 12) {
                        byte[] horizontalAngle = new byte[]{data[11], data[12]};
                        listener.data(NOTIFY_TYPE_UPDATE_FLY_INFO_HORIZONTAL_ANGLE, horizontalAngle);
                        if (data.length >= 14) {
                            byte[] gpsNumber = new byte[]{data[13]};
                            listener.data(NOTIFY_TYPE_UPDATE_GPS_NUMBER, gpsNumber);
                        }
                    }
                }
                break;
            case "02":
                if (listener != null) {
                    listener.data(NOTIFY_TYPE_UPDATE_FLY_INFO_DISTANCE, data);
                }
                break;
            case "03":
                if (listener != null) {
                }
                break;
            case "04":
                if (listener != null) {

                }
                break;
            case "05":
                if (listener != null) {
                    listener.data(NOTIFY_TYPE_UPDATE_FLY_ALERT, data);
                }
                break;
            case "06":
                if (listener != null) {
                    // This notification carries a null payload, so the listener must not
                    // dereference data for this code.
                    listener.data(NOTIFY_TYPE_CLOSE_FLY_ALERT, null);
                }
                break;
            case "07":// 跟随
                if (listener != null) {
                    listener.data(NOTIFY_TYPE_UPDATE_FLY_INFO_FOLLOW, data);
                }
                break;
            case "08":// 设置返航点
                if (listener != null) {
                    listener.data(NOTIFY_TYPE_UPDATE_POINT, data);
                }
                break;
            case "09":// 获取飞机信息
                // The raw payload is logged before any length check, so short frames still leave a
                // trace.
                LogRecordUtils.addLog("09bytes:" + ObjectUtils.bytesToHexString(data));
                StringBuilder log = new StringBuilder();
                // The model name is the first 10 payload bytes, decoded with the platform default
                // charset, since new String(byte[]) is given no charset.
                if (data.length >= 10) {
                    byte[] droneType = new byte[10];
                    System.arraycopy(data, 0, droneType, 0, 10);
                    SJBaseApplication.sjDroneInfo = new String(droneType);
                    log.append("飞机型号：").append(SJBaseApplication.sjDroneInfo);
                }
                log.append("  ");
                // Bytes 10–15 are six numbers that are joined into the version text; they are
                // present only when the payload is at least 16 bytes long.
                if (data.length >= 16) {
                    int first = ObjectUtils.toInt(data[10]);
                    int second = ObjectUtils.toInt(data[11]);
                    int third = ObjectUtils.toInt(data[12]);
                    int fourth = ObjectUtils.toInt(data[13]);
                    int fifth = ObjectUtils.toInt(data[14]);
                    int sixth = ObjectUtils.toInt(data[15]);
                    log.append("飞机版本：");
                    // Each number is zero-padded to two ASCII digits whatever the phone's locale,
                    // so 20, 22, 5, 1, 9, 30 gives "202205010930".
                    SJBaseApplication.sjDroneVersion = String.format(Locale.US, "%02d%02d%02d%02d%02d%02d", first, second, third, fourth, fifth, sixth);
                    // A plain text comparison orders correctly here because both strings are
                    // exactly twelve digits. For example, "202205010930" compares greater than
                    // "202204200000", so lock support is turned on. This code only ever sets the
                    // flag to true and never clears it.
                    if (SJBaseApplication.sjDroneVersion != null
                            && SJBaseApplication.sjDroneVersion.compareTo("202204200000") > 0) {
                        SJBaseApplication.supportLockFunction = true;
                    }
                    log.append(SJBaseApplication.sjDroneVersion);
                }
                // Bytes 16–27 form the 12-byte drone ID. It is stored as hex text and also
                // persisted as the serial number.
                if (data.length >= 28) {
                    log.append("  ");
                    byte[] droneId = new byte[12];
                    System.arraycopy(data, 16, droneId, 0, 12);
                    SJBaseApplication.sjDroneID = ObjectUtils.bytesToHexString(droneId);
                    log.append("飞机id：").append(SJBaseApplication.sjDroneID);
                    SettingSPUtils.getInstance().saveDroneSerialNumber(SJBaseApplication.sjDroneID);
                }
                log.append("  ");
                log.append("完整数据：").append(ObjectUtils.bytesToHexString(bytes));
                LogUtils.i(log);
                LogRecordUtils.addLog(log.toString());
                // The listener is called whatever the payload length. It runs after the static
                // fields are updated, so it can read the new model, version and ID.
                if (listener != null) {
                    listener.data(NOTIFY_TYPE_GET_DRONE_INFO, data);
                }
                break;
            case "0b":
                if (listener != null) {
                    listener.data(NOTIFY_TYPE_UPDATE_SETTING, data);
                }
                break;
            case "0c":
                if (listener != null) {
                    listener.data(NOTIFY_TYPE_DRONE_STATUS, data);
                }
                break;
            case "0e":// 摇杆信息
                if (listener != null) {
                    listener.data(NOTIFY_TYPE_UPDATE_FLY_INFO_ROCKER, data);
                }
                break;
        }

    }

    /**
     * HACKFLY CALL BACK
     */
    public static void hackFly(AnalysisListener listener, byte[] bytes) {
        // hackFly frames carry the opcode at index 1, so four bytes is the minimum accepted; a
        // four-byte frame gives an empty payload.
        if (bytes == null || bytes.length < 4) {
            return;
        }
        // The payload is bytes[3] through bytes[length - 2], dropping the first three bytes and
        // the last byte. For example, a 10-byte frame gives 7 data bytes, taken from indices 3 to
        // 8.
        byte[] data = new byte[bytes.length - 4];
        System.arraycopy(bytes, 3, data, 0, bytes.length - 4);
        // The (byte) casts are needed because Java bytes are signed: 0x84 and the other codes
        // above 0x7F would not otherwise match a byte value.
        switch (bytes[1]) {
            case (byte) 0x84:
                if (listener != null) {
                    listener.data(NOTIFY_TYPE_POINT_STATS, data);
                }
                break;
            case (byte) 0x8C:
                if (listener != null) {
                    listener.data(NOTIFY_TYPE_UPDATE_8C_STATS, data);
                }
                break;
            case (byte) 0x9C:
                if (listener != null) {
                    listener.data(NOTIFY_TYPE_UPDATE_9C_STATS, data);
                }
                break;
            case (byte) 0x9A://飞控机型号
                // The parsed values are stored only when parsing returns a bean. The listener is
                // notified with the raw payload in either case.
                SJHyGetSettingBean hySjSetting = LGDataUtils.convertSjHyGetSetInfo(data);
                if (hySjSetting != null) {

                    SJBaseApplication.hyDroneInfo = hySjSetting.getUavNameStr();
                    SJBaseApplication.hyDroneVersion = hySjSetting.getUavVersionStr();
                    LogUtils.i(hySjSetting.toString());
                    LogRecordUtils.addLog(hySjSetting.toString());

                }
                if (listener != null) {
                    listener.data(NOTIFY_TYPE_SETTING, data);
                }
                break;
            case (byte) 0x8B:
                if (listener != null) {
                    listener.data(NOTIFY_TYPE_UPDATE_STATS, data);
                }
                break;
            case (byte) 0x9B:
                if (listener != null) {
                    listener.data(NOTIFY_TYPE_UPDATE_9B_STATS, data);
                }
                break;
            case (byte) 0x8A:
                // bytes[3..10] are the same as data[0..7]. This opcode needs at least 11 bytes,
                // and it only sets the static field without notifying the listener.
                if (bytes.length >= 11) {
                    SJBaseApplication.lgDroneType = new String(new byte[]{bytes[3], bytes[4], bytes[5], bytes[6]
                            , bytes[7], bytes[8], bytes[9], bytes[10]});
                }
                break;
            case (byte) 0xFE:
            case (byte) 0xFD:
                // The upgrade handler receives the whole raw frame, header and last byte included,
                // not the trimmed payload.
                HackFlyUpgradeUtils.getInstance().onResult(bytes);
                break;

            case (byte) 0xBF:
                // Frames whose payload is 20 bytes or shorter are dropped silently.
                if (listener != null && data.length > 20) {
                    listener.data(NOTIFY_TYPE_FLY_INFO_BF, data);
                }
                break;
            case (byte) 0xBE: // log
                // The flight controller's log text is decoded with the platform default charset.
                LogRecordUtils.addLog("飞控LOG:" + new String(data));
                break;
            case (byte) 0xAA:// 获取UUID
                // If parsing fails, nothing is stored or persisted and the previous ID and RC
                // version stay in place.
                SJHyUUIDBean hySjUUID = LGDataUtils.convertSjHyUUIDInfo(data);
                if (hySjUUID == null) {
                    break;
                }
                LogUtils.i(hySjUUID.toString());
                LogRecordUtils.addLog(hySjUUID.toString());
                SJBaseApplication.hyDroneID = hySjUUID.getUavUUID();
                SJBaseApplication.hyRcVersion = hySjUUID.getRcVersion();
                SettingSPUtils.getInstance().saveDroneSerialNumber(SJBaseApplication.hyDroneID);
                break;
        }
    }

    /**
     * LG DATA CALL BACK
     */
    public static void lanGuang(AnalysisListener listener, byte[] bytes) {
        // Uses the same framing as hackFly: opcode at index 1 and payload from index 3 up to, but
        // not including, the last byte.
        if (bytes == null || bytes.length < 4) {
            return;
        }
        byte[] data = new byte[bytes.length - 4];
        System.arraycopy(bytes, 3, data, 0, bytes.length - 4);
        switch (bytes[1]) {
            case (byte) 0x84:
                if (listener != null) {
                    listener.data(NOTIFY_TYPE_POINT_STATS, data);
                }
                break;
            case (byte) 0x8C:
                if (listener != null) {
                    listener.data(NOTIFY_TYPE_UPDATE_8C_STATS, data);
                }
                break;
            case (byte) 0x8E: //返回飞控版本
                // The version is eight bytes, bytes[3..10], read from the raw frame. Shorter
                // frames leave the previous value unchanged.
                if (bytes.length >= 11) {
                    SJBaseApplication.lgDroneVersion = new String(new byte[]{bytes[3], bytes[4], bytes[5], bytes[6]
                            , bytes[7], bytes[8], bytes[9], bytes[10]});

                    LogUtils.d("飞控版本号", SJBaseApplication.lgDroneVersion);
                    LogRecordUtils.addLog("飞控版本号" + " = " + SJBaseApplication.lgDroneVersion);
                }
                break;
            case (byte) 0x8B:
                if (listener != null) {
                    listener.data(NOTIFY_TYPE_UPDATE_STATS, data);
                }
                break;
            case (byte) 0x9C:
            case (byte) 0x9D:
                // The payload length, not the opcode, picks the code. A 0x9C frame with 13 or more
                // payload bytes is reported as 9D, and a 0x9D frame with 12 or fewer is reported
                // as 9C.
                if (data.length > 12) {
                    if (listener != null) {
                        listener.data(NOTIFY_TYPE_UPDATE_9D_STATS, data);
                    }
                } else if (listener != null) {
                    listener.data(NOTIFY_TYPE_UPDATE_9C_STATS, data);
                }
                break;
            case (byte) 0x8A:
                if (bytes.length >= 11) {
                    SJBaseApplication.lgDroneType = new String(new byte[]{bytes[3], bytes[4], bytes[5], bytes[6]
                            , bytes[7], bytes[8], bytes[9], bytes[10]});

                    LogUtils.d("客户码", SJBaseApplication.lgDroneType);
                    LogRecordUtils.addLog("客户码" + " = " + SJBaseApplication.lgDroneType);
                }

                // NOTIFY_TYPE_SETTING is sent even when the frame was too short to read the
                // customer code.
                if (listener != null) {
                    listener.data(NOTIFY_TYPE_SETTING, data);
                }
                break;
        }
    }

    /**
     * PTZ DATA CALL BACK
     */
    public static void ptz(AnalysisListener listener, byte[] bytes) {
        // Gimbal frames are not trimmed: the opcode is at index 3 and the first value at index 4,
        // so each case indexes the raw frame directly.
        if (bytes.length >= 5) {
            switch (bytes[3]) {
                case SJBaseApplication.DIS_CALIBRATION:
                    if (listener != null) {
                        listener.data(NOTIFY_TYPE_UPDATE_DIS_CALIBRATION_STATS, new byte[]{bytes[4]});
                    }
                    break;
                case SJBaseApplication.PTZ_ON_OFF:
                    // Only the value 0x02 counts as connected; any other byte posts false in event
                    // 100.
                    boolean connect = bytes[4] == 0x02;
                    EventMessage onOffMessage = new EventMessage(100);
                    onOffMessage.data = connect;
                    EventBus.getDefault().post(onOffMessage);
                    break;
                case SJBaseApplication.PTZ_READY: //预热状态
                    LogUtils.i("预热状态", bytes[4]);
                    if (listener != null) {
                        listener.data(NOTIFY_TYPE_UPDATE_PTZ_READY_STATS, new byte[]{bytes[4]});
                    }
                    break;
                case SJBaseApplication.ACC_CALIBRATION:
                    EventBus.getDefault().post(new EventMessage(101));
                    break;
                case SJBaseApplication.PTZ_RESET: //复位
                    Toast.makeText(AppUtils.getApplicationContext(), R.string.reset_successful, Toast.LENGTH_SHORT).show();
                    break;
                case SJBaseApplication.TF_RESOLUTION: //分辨率
                    // Receiving a resolution report marks resolution change as supported. The
                    // value is saved and then posted as event 104 with an int payload.
                    SJBaseApplication.supportResolutionChange = true;
                    int resolutionValue = ObjectUtils.toInt(bytes[4]);
                    LogUtils.i("0x16", resolutionValue);
                    SettingSPUtils.getInstance().setTFResolution(resolutionValue);
                    EventMessage message = new EventMessage(104);
                    message.data = resolutionValue;
                    EventBus.getDefault().post(message);
                    break;
                case SJBaseApplication.WIFI_PASSWORD://wifi密码
                    // bytes[4] is a flag, and the password is everything from index 5 to the end.
                    // A five-byte frame yields an empty password, which is still stored. Event 503
                    // is posted only when the flag is 0x01.
                    byte[] password = new byte[bytes.length - 5];
                    System.arraycopy(bytes, 5, password, 0, password.length);
                    LogUtils.print("0x22", String.valueOf(password.length));
                    LogRecordUtils.addLog("0x22 length=" + password.length);
                    SJBaseApplication.wifiPassword = new String(password);
                    if (bytes[4] == 0x01) {
                        EventMessage passwordMessage = new EventMessage(503);
                        EventBus.getDefault().post(passwordMessage);
                    } else if (bytes[4] == 0x02) {

                    }
                    break;

                case SJBaseApplication.PTZ_VERSION: //云台固件
                    // Needs six bytes. Two zero bytes are treated as no version, and the
                    // previously stored version is kept.
                    if (bytes.length >= 6 && (bytes[4] != 0 || bytes[5] != 0)) {
                        SJBaseApplication.ptzVersion = ObjectUtils.bytesToHexString(new byte[]{bytes[4], bytes[5]});
                        LogRecordUtils.addLog("云台版本:" + SJBaseApplication.ptzVersion);
                    }

                    break;
                case 0x08://wifi signal
                    if (listener != null) {
                        listener.data(NOTIFY_WIFI_SIGNAL, new byte[]{bytes[4]});
                    }
                    break;
                case SJBaseApplication.PTZ_STATUS:
                    EventMessage statusMessage = new EventMessage(102);
                    statusMessage.data = ObjectUtils.toInt(bytes[4]);
                    EventBus.getDefault().post(statusMessage);
                    break;

                case SJBaseApplication.PTZ_ANGLE: //返回角度（char）
                    // The angle is taken from bytes[5], not bytes[4], so the frame must be at
                    // least six bytes long.
                    if (listener != null && bytes.length >= 6) {
                        listener.data(NOTIFY_TYPE_UPDATE_PTZ_ANGLE, new byte[]{bytes[5]});
                    }
                    break;

                case SJBaseApplication.RELAY_SUPPORT: //中继
                    // Relay support is true only for a frame of six or more bytes with both bytes
                    // 4 and 5 equal to 0x01; every other frame sets it to false.
                    SJBaseApplication.supportRelay = (bytes.length >= 6 && bytes[4] == 0x01 && bytes[5] == 0x01);
                    LogRecordUtils.addLog("是否支持中继：" + SJBaseApplication.isSupportRelay());
                    if (SJBaseApplication.isSupportRelay()) {
                        SJBaseApplication.getRelayVersion();
                    }
                    if (SJBaseApplication.isSupportRelay()) {
                        // Firmware versions are compared as text, character by character, with a
                        // threshold of V4.0.8 when a relay is present and V3.9.0 without one. For
                        // example, "V4.1.0" qualifies with a relay and "V4.0.7" does not. Device
                        // id 52 qualifies regardless of its firmware.
                        SJBaseApplication.supportResolutionChange = (PlayInfo.deviceType == PlayInfo.DeviceType.FH8856_8812cu_4000_1280 && !TextUtils.isEmpty(PlayInfo.firmwareVer) && PlayInfo.firmwareVer.compareTo("V4.0.8") >= 0) || PlayInfo.deviceId == 52;
                    } else {
                        SJBaseApplication.supportResolutionChange = (PlayInfo.deviceType == PlayInfo.DeviceType.FH8856_8812cu_4000_1280 && !TextUtils.isEmpty(PlayInfo.firmwareVer) && PlayInfo.firmwareVer.compareTo("V3.9.0") >= 0) || PlayInfo.deviceId == 52;
                    }
                    break;
                case SJBaseApplication.RELAY_VERSION: //中继版本
                    // Needs ten bytes. Bytes 4–6 become the app version and bytes 7–9 the firmware
                    // version, in dotted form; bytes giving 1, 2, 3 yield "1.2.3".
                    if (bytes.length >= 10) {
                        SJBaseApplication.relayVersion
                                = String.format("%s.%s.%s", ObjectUtils.toInt(bytes[4]), ObjectUtils.toInt(bytes[5]), ObjectUtils.toInt(bytes[6]));
                        SJBaseApplication.relayFirmwareVersion
                                = String.format("%s.%s.%s", ObjectUtils.toInt(bytes[7]), ObjectUtils.toInt(bytes[8]), ObjectUtils.toInt(bytes[9]));
                        String version = String.format("中继 应用：%s 固件：%s", SJBaseApplication.relayVersion, SJBaseApplication.relayFirmwareVersion);
                        LogUtils.i(version);
                        LogRecordUtils.addLog(version);
                    }
                    break;

            }
        }
    }


    /*********
     *     SJ D-CHECK  START                        ***********
     */

    public static boolean sjCheck(byte[] dataList) {
        if (dataList == null || dataList.length == 0) {
            return false;
        }
        // The check is an XOR of the middle bytes, compared with the last byte.
        byte dataCheckHex = 0;
        // The first two bytes are skipped. For example, {AA, BB, 01, 02, 03} passes because 01 ^
        // 02 = 03. With three bytes or fewer the loop never runs, so the check passes only when
        // the last byte is 0.
        for (int i = 2; i < dataList.length - 1; i++) {
            dataCheckHex ^= dataList[i];
        }
        return dataCheckHex == dataList[dataList.length - 1];
    }

    /*********
     *     SJ D-CHECK  END                        ***********
     */

    /*********
     *     HACKFLY D-CHECK  START                        ***********
     */
    public static boolean hackFlyCheck(byte[] dataList) {
        if (dataList == null || dataList.length == 0) {
            return false;
        }
        byte dataCheckHex = 0;
        // Only the first byte is skipped here. For example, {FF, 01, 02, 03} passes because 01 ^
        // 02 = 03. With two bytes or fewer the check passes only when the last byte is 0.
        for (int i = 1; i < dataList.length - 1; i++) {
            dataCheckHex ^= dataList[i];
        }
        return dataCheckHex == dataList[dataList.length - 1];

    }
    /*********
     *     HACKFLY D-CHECK  END                        ***********
     */
}
