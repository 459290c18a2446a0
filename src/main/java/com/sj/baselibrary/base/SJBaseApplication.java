/*
 * Holds the app-wide state for a connected drone and its camera module, parses the frames the
 * drone sends, and builds the command frames sent back to it. TCP buffers are split into 0x58
 * frames and handed to the HackFly or LAN_GUANG parser. UDP packets go to the camera-module parser
 * or the SJ parser. Each of these routes also updates the static protocol field. The static
 * command methods build byte frames and send them through the instance saved in onCreate, and
 * setPTZData picks its frame layout from the current protocol.
 */
package com.sj.baselibrary.base;

import com.bravetra.entity.Setting;
import com.sj.baselibrary.model.ProtocolEnum;
import com.sj.baselibrary.music.MusicUtils;
import com.sj.baselibrary.remote.model.UserBean;
import com.sj.baselibrary.utils.AnalysisUtils;
import com.sj.baselibrary.utils.SettingSPUtils;
import com.sj.baselibrary.utils.UserSPUtils;
import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.connect.decode.cache.FrameCacheManager;
import com.valdelix.baselibrary.connect.image.RemoteImageHelper;
import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.utils.LogRecordUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;
import com.valdelix.macrochip.mode.LGSettingNewBean;
import com.valdelix.macrochip.sdk.LGDataUtils;

import java.util.Locale;

public class SJBaseApplication extends BaseApplication {

    /**
     * Set in onCreate. Every static sender calls getInstance().write…, so calling one before
     * onCreate throws a NullPointerException.
     */
    public static SJBaseApplication instance;

    /**
     * Starts as SJ. A TCP 0x58 buffer sets LAN_GUANG unless HACK_FLY is already set, a 0x9A or
     * 0xAA frame sets HACK_FLY, and an SJ UDP frame sets SJ again; setPTZData reads it to choose
     * the frame layout.
     */
    public static ProtocolEnum protocol = ProtocolEnum.SJ;
    public static String wifiPassword;
    /**
     * Overwritten from stored settings on every onCreate.
     */
    public static int DRONE_TYPE = 0;

    /**
     * Trims range from 0 to 255 with 128 as the centre, and each is sent as one byte; for example,
     * 200 is cast to the byte -56, which goes out as 0xC8. resetPTZ puts pitch and roll back to
     * 128.
     */
    public static final int PTZ_MIN_TRIM = 0;
    public static final int PTZ_MAX_TRIM = 255;
    public static int PTZ_PITCH_TRIM = 128;
    public static int PTZ_ROLL_TRIM = 128;
    public static int PTZ_TRIM_VALUE = 2;
    public static int CONTRAST_WITH_VALUE = 128;
    public static int SATURATION_WITH_VALUE = 128;
    public static int BRIGHTNESS_WITH_VALUE = 128;

    public static String lgDroneType = "";

    public static boolean supportLockFunction = false;
    public static boolean updateInterrupt = false;

    public static String sjDroneID;    //飞控ID
    public static String sjDroneInfo;
    public static String sjDroneVersion;
    public static String hyDroneInfo;
    public static String hyDroneVersion = "";
    public static String hyDroneID;
    public static String hyRcVersion;
    public static String lgDroneVersion;

    public static String ptzVersion;
    public static String relayFirmwareVersion;
    public static String relayVersion;
    /**
     * Has three states: null means the relay reply has not arrived yet, and isSupportRelay treats
     * null as false.
     */
    public static Boolean supportRelay = null;

    public static boolean supportResolutionChange = false;

    /**
     * Camera-module commands, sent over UDP as FF 53 54 cmd [args]; the module answers those that
     * AnalysisUtils.ptz reads with the same command byte. Arguments and replies:
     * PTZ_ON_OFF 2 (on) / 1 (off), reply the state the same way; RELAY_SUPPORT, reply 1 1 when a
     * relay is fitted; PTZ_READY, reply 1 while the gimbal warms up, else 0; DIS_CALIBRATION,
     * reply 0 when it starts, then 1 done or 2 failed; ACC_CALIBRATION, reply 1 when it starts;
     * PTZ_RESET, reply 1; PTZ_YAW_TRIM trim; PTZ_SHAKE_PROOF 1 (on) / 0 (off); PTZ_ANGLE, reply
     * 0 angle; TF_RESOLUTION res (1 2.7K, 3 4K), reply the resolution; PTZ_VERSION, reply two
     * version bytes; FIXED_HACK_FLY: hold the link to the HackFly flight controller for an
     * upgrade; NIGHT_MODE mode; WIFI_PASSWORD 0 asks (reply 1 + the password), 1 + a password
     * sets it (reply 2 + the password); PTZ_STATUS, reply the status; RELAY_VERSION (to the relay
     * on port 8086), reply three application and three firmware version numbers.
     */
    public static final byte PTZ_ON_OFF = 0x02, RELAY_SUPPORT = 0x06, PTZ_READY = 0x07, DIS_CALIBRATION = 0x0F,
            ACC_CALIBRATION = 0x11, PTZ_RESET = 0x12, PTZ_YAW_TRIM = 0x13, PTZ_SHAKE_PROOF = 0x14, PTZ_ANGLE = 0x15,
            TF_RESOLUTION = 0x16, PTZ_VERSION = 0x17, FIXED_HACK_FLY = 0x18, NIGHT_MODE = 0x19, WIFI_PASSWORD = 0x22,
            PTZ_STATUS = 0x23, RELAY_VERSION = 0x25;

    /**
     * These throttle the getDroneInfo calls made from onTcpReceiveData: at most 10 requests, at
     * least 100 ms apart. onWifiDisconnected resets only the count, so each new connection gets 10
     * more.
     */
    private int getDroneVersionCount = 0;
    private long lastGetDroneVersionTime = 0L;

    @Override
    public void onCreate() {
        instance = this;
        // These flags are set before super.onCreate() so they are already in place when the base
        // class's onCreate runs.
        ConfigureInfo.checkTcp = true;
        ConfigureInfo.LOG_SHOW_DELETE_ALL = false;
        ConfigureInfo.LOG_SHOW_PASSWORD = false;
        ConfigureInfo.USB_TRANSPORT = true;
        super.onCreate();
        AppUtils.init(this);
        LogUtils.setShowLog(AppUtils.isDebug());
        MusicUtils.initMusicFile(this);
        initAlbum();
        ConfigureInfo.IMAGE_SAVE_TYPE = RemoteImageHelper.SaveType.LOCAL_REMOTE;
        DRONE_TYPE = SettingSPUtils.getInstance().getDroneType();
        userBean = new UserSPUtils().getUserBean();
    }

    @Override
    public void setCacheFrameInfo() {
        super.setCacheFrameInfo();
        // Cache size and frame interval change only when the resolution can be switched; otherwise
        // the values set by the base class stay. Each interval is 1,000,000 divided by a frame
        // rate.
        if (supportResolutionChange) {
            if (PlayInfo.deviceType == PlayInfo.DeviceType.FH8856_8812cu_4000_1280) {
                int tf = SettingSPUtils.getInstance().getTFResolution();
                switch (tf) {
                    case SettingSPUtils.TF_RESOLUTION_27K: {
                        // At 2.7K on this device the cache holds 4 frames with an interval of
                        // 40,000, which is 1,000,000 / 25.
                        FrameCacheManager.CACHE_FRAME_SIZE = 4;
                        FrameCacheManager.FRAME_INTERVAL_TIME = 40 * 1000;
                        switch (PlayInfo.deviceType) {
                            case FH8856_8812cu_4000_1280:
                                if (isSupportRelay() && PlayInfo.firmwareVer.compareTo("") < 0) {
                                    FrameCacheManager.FRAME_INTERVAL_TIME = 42426L;
                                } else if (!isSupportRelay() && PlayInfo.firmwareVer.compareTo("") < 0) {
                                    FrameCacheManager.FRAME_INTERVAL_TIME = 42426L;
                                }
                                break;
                        }
                    }
                    break;
                    case SettingSPUtils.TF_RESOLUTION_4K: {
                        // At 4K the cache holds 2 frames; 1,000,000 / 15 in long arithmetic
                        // truncates to 66,666.
                        FrameCacheManager.CACHE_FRAME_SIZE = 2;
                        FrameCacheManager.FRAME_INTERVAL_TIME = 1000L * 1000 / 15;
                    }
                    break;
                }
            } else if(PlayInfo.deviceId == 52) {
                int tf = SettingSPUtils.getInstance().getTFResolution();
                switch (tf) {
                    case SettingSPUtils.TF_RESOLUTION_27K: {
                        FrameCacheManager.CACHE_FRAME_SIZE = 4;
                        FrameCacheManager.FRAME_INTERVAL_TIME = 1000L * 1000 / 30;
                    }
                    break;
                    case SettingSPUtils.TF_RESOLUTION_4K: {
                        FrameCacheManager.CACHE_FRAME_SIZE = 2;
                        FrameCacheManager.FRAME_INTERVAL_TIME = 1000L * 1000 / 20;
                    }
                    break;
                }
            }
        }
        // The final cache values are logged on every path, including when nothing was changed.
        LogRecordUtils.addLog(String.format("cache info:%s,%s",FrameCacheManager.CACHE_FRAME_SIZE,FrameCacheManager.FRAME_INTERVAL_TIME));
    }

    @Override
    public boolean setDecodeType() {
        return false;
    }

    @Override
    protected void initAlbum() {
        super.initAlbum();
        Setting.getInstance().locale(Locale.getDefault()).showRemoteAlbum(true);
    }

    @Override
    public void onTcpReceiveData(byte[] data) {
        super.onTcpReceiveData(data);
        // Only buffers that start with 88 (0x58) and hold at least 5 bytes are handled; everything
        // else is dropped.
        if (data[0] == 88 && data.length >= 5) {
            if (protocol != ProtocolEnum.HACK_FLY) protocol = ProtocolEnum.LAN_GUANG;
            // Asks the drone for its info while the counter is below 10 and more than 100 ms have
            // passed since the last request.
            if (getDroneVersionCount < 10) {
                long now = System.currentTimeMillis();
                if ((now - lastGetDroneVersionTime) > 100L) {
                    getDroneInfo();
                    lastGetDroneVersionTime = now;
                    getDroneVersionCount++;
                }
            }
        } else {
            return;
        }
        // split the buffer into frames: header, type, payload length, payload, checksum
        while (ObjectUtils.toInt(data[2]) + 4 <= data.length) {
            // The frame length is the unsigned payload-length byte at index 2 plus 4; for example,
            // data[2] = 10 gives a 14-byte frame. The loop stops once the buffer is shorter than
            // the frame it announces.
            byte[] temp = new byte[ObjectUtils.toInt(data[2]) + 4];
            System.arraycopy(data, 0, temp, 0, temp.length);
            // A frame that fails hackFlyCheck is only logged in hex and is not parsed.
            if (AnalysisUtils.hackFlyCheck(temp)) {
                // LAN_GUANG and HackFly both send 0x58 frames, but only HackFly answers the settings
                // frame with 0x9A and sends 0xAA: either makes the protocol HACK_FLY, and from then on
                // the frames go to hackFly.
                if (temp[1] == (byte) 0x9A || temp[1] == (byte) 0xAA) protocol = ProtocolEnum.HACK_FLY;
                if (protocol == ProtocolEnum.HACK_FLY) {
                    AnalysisUtils.hackFly(analysisListener, temp);
                } else {
                    AnalysisUtils.lanGuang(analysisListener, temp);
                }
            } else {
                LogRecordUtils.addLog("" + ObjectUtils.bytesToHexString(temp));
            }
            // A remainder shorter than 5 bytes, or one that does not start with 0x58, is
            // discarded, so nothing is carried over to the next call.
            if (data.length - temp.length < 5) return;
            byte[] rest = new byte[data.length - temp.length];
            System.arraycopy(data, temp.length, rest, 0, rest.length);
            if (rest[0] != 88 || rest.length < 5) return;
            data = rest;
        }
    }

    @Override
    public void onUdpReceiveData(byte[] data) {
        super.onUdpReceiveData(data);
        // The bytes -1, 83 and 84 are the signed forms of FF 53 54. Camera-module replies go only
        // to the ptz parser and do not change the protocol.
        if (data.length >= 5 && data[0] == -1 && data[1] == 83 && data[2] == 84) {
            AnalysisUtils.ptz(analysisListener, data);
            return;
        }
        // An SJ flight controller answers on UDP with 5A 55 frames.
        if (data.length >= 5 && data[0] == 90 && data[1] == 85 && AnalysisUtils.sjCheck(data)) {
            // An SJ frame switches the protocol back to SJ even after HACK_FLY or LAN_GUANG was
            // detected.
            protocol = ProtocolEnum.SJ;
            AnalysisUtils.sjrc(analysisListener, data);
        }
    }


    @Override
    public void onWifiDisconnected() {
        super.onWifiDisconnected();
        // Resetting the count lets the next connection send its own round of drone-info requests.
        getDroneVersionCount = 0;
    }

    public static SJBaseApplication getInstance() {
        return instance;
    }

    public boolean isConnected() {
        // Logs the device type and id, then returns whatever isDeviceConnected reports.
        LogUtils.d("isConnected", PlayInfo.deviceType, (PlayInfo.deviceType));
        LogRecordUtils.addLog("设备状态 isConnected deviceType = " + PlayInfo.deviceType);
        LogRecordUtils.addLog("设备状态 isConnected deviceId = " + PlayInfo.deviceId);
        return isDeviceConnected();
    }

    private UserBean userBean;

    public UserBean getUserBean() {
        return userBean;
    }

    public void setUserBean(UserBean userBean) {
        this.userBean = userBean;
    }

    /**
     * A camera-module command: FF 53 54, the command byte, the arguments (one byte each).
     */
    public static byte[] ptzCmd(int cmd, int... args) {
        // The frame has no length or checksum byte, and each argument is cut to its low byte; for
        // example, ptzCmd(PTZ_SHAKE_PROOF, 1) gives FF 53 54 14 01.
        byte[] data = new byte[4 + args.length];
        data[0] = -1;
        data[1] = 83;
        data[2] = 84;
        data[3] = (byte) cmd;
        for (int i = 0; i < args.length; i++) data[4 + i] = (byte) args[i];
        return data;
    }

    public static void setPTZData(int data) {
        byte[] cmd;
        // This goes over TCP, unlike the camera-module commands, which go over UDP. For LAN_GUANG
        // the checksum is the XOR of bytes 1 to 3; with data = 5 it is 7 ^ 1 ^ 5 = 3. For any
        // other protocol the SJ layout is used: 5A 55, length 2, type 14, the value, then the XOR
        // of bytes 2 to 4.
        if (protocol == ProtocolEnum.LAN_GUANG) {
            cmd = new byte[5];
            cmd[0] = 104;
            cmd[1] = 7;
            cmd[2] = 1;
            cmd[3] = (byte) data;
            cmd[4] = (byte) (cmd[1] ^ cmd[2] ^ cmd[3]);
        } else {
            cmd = new byte[6];
            cmd[0] = 90;
            cmd[1] = 85;
            cmd[2] = 2;
            cmd[3] = 14;
            cmd[4] = (byte) data;
            cmd[5] = (byte) (cmd[2] ^ cmd[3] ^ cmd[4]);
        }
        getInstance().writeTCPCmd(cmd);
    }

    /**
     * 校验两边数据是否准备好
     */
    public static void getPTZReadyStats() {
        byte[] cmd = ptzCmd(PTZ_READY);
        getInstance().writeUDPCmd(cmd);
    }

    /**
     * ptz相机微调
     */
    public static void setPTZTrim() {
        // Command 16 carries the roll trim and then the pitch trim, read from the static fields,
        // so those fields must be set before calling this.
        byte[] cmd = new byte[6];
        cmd[0] = -1;
        cmd[1] = 83;
        cmd[2] = 84;
        cmd[3] = 16;
        cmd[4] = (byte) PTZ_ROLL_TRIM;
        cmd[5] = (byte) PTZ_PITCH_TRIM;
        getInstance().writeUDPCmd(cmd);
    }

    public static void setPTZYawTrim(int progress) {
        byte[] cmd = ptzCmd(PTZ_YAW_TRIM, progress);
        getInstance().writeUDPCmd(cmd);
        LogUtils.i("", progress);
    }

    public static void startDisCalibration() {
        byte[] cmd = ptzCmd(DIS_CALIBRATION);
        getInstance().writeUDPCmd(cmd);
    }


    /**
     * 打开云台抗震
     */
    public static void openPTZShakeProof() {
        byte[] cmd = ptzCmd(PTZ_SHAKE_PROOF, 1);
        getInstance().writeUDPCmd(cmd);
    }

    /**
     * 关闭云台抗震
     */
    public static void closePTZShakeProof() {
        byte[] cmd = ptzCmd(PTZ_SHAKE_PROOF, 0);
        getInstance().writeUDPCmd(cmd);

    }

    public static void resetPTZ() {
        byte[] cmd = ptzCmd(PTZ_RESET);
        getInstance().writeUDPCmd(cmd);
        // The local trims are reset to the centre value to match the gimbal after the reset.
        PTZ_PITCH_TRIM = 128;
        PTZ_ROLL_TRIM = 128;
    }

    public static void setPTZOnOff(boolean on) {
        byte[] cmd = ptzCmd(PTZ_ON_OFF, on ? 2 : 1);
        getInstance().writeUDPCmd(cmd);
    }

    /**
     * ptz角度
     */
    public static void getPTZAngle() {
        byte[] cmd = ptzCmd(PTZ_ANGLE);
        getInstance().writeUDPCmd(cmd);
    }

    public static void getSjDroneInfo() {
        byte[] cmd = new byte[7];
        cmd[0] = 90;
        cmd[1] = 85;
        cmd[2] = 2;
        cmd[3] = 4;
        cmd[4] = 1;
        // Byte 5 holds the sum of bytes 2 to 4, which is 2 + 4 + 1 = 7. Byte 6 is the XOR of bytes
        // 2 to 5: 2 ^ 4 ^ 1 ^ 7 = 0.
        cmd[5] = (byte) (cmd[2] + cmd[3] + cmd[4]) ;

        byte check = 0;
        for(int i = 2; i< cmd.length -1;i++){
            check ^= cmd[i];
        }
        cmd[6] = check;
        getInstance().writeUDPCmd(cmd);
    }

    public static void getDroneInfo() {
        // The layout is a header, the type 0x0a, the length 0x10 (16), the payload at bytes 3 to
        // 18, and at byte 19 the XOR of bytes 1 to 18.
        byte[] cmd = new byte[20];
        cmd[0] = 104;
        cmd[1] = 0x0a;
        cmd[2] = 0x10;

        LGSettingNewBean set = new LGSettingNewBean();
        // All camera, weight, distance and resolution fields are zeroed; only the altitude,
        // distance and return-altitude limits come from saved settings. The cast to short wraps
        // any value outside -32768 to 32767.
        set.Camera1 = 0;
        set.Camera2 = 0;
        set.Camera3 = 0;
        set.Camera4 = 0;
        set.Camera5 = 0;
        set.Camera6 = 0;
        set.Camera7 = 0;
        set.Camera8 = 0;
        set.Weight = 0;
        set.TransDist = 0;
        set.Resolution = 0;
        set.MagDec = 0;
        int distance = SettingSPUtils.getInstance().getDistance();
        int fly = SettingSPUtils.getInstance().getFlyAltitude();
        int back = SettingSPUtils.getInstance().getReturnAltitude();
        set.Limhigh = (short) fly;
        set.Limdistance = (short) distance;
        set.GoHomehigh = (short) back;

        byte[] temp = LGDataUtils.convertNewSetInfo(set);
        // The converted payload must fit in bytes 3 to 18. An array longer than 17 bytes makes
        // arraycopy throw, and a 17th byte would be overwritten by the checksum.
        System.arraycopy(temp, 0, cmd, 3, temp.length);
        cmd[19] = (byte) (cmd[1] ^ cmd[2] ^ cmd[3] ^ cmd[4] ^ cmd[5] ^ cmd[6] ^ cmd[7] ^ cmd[8] ^ cmd[9] ^ cmd[10] ^ cmd[11] ^ cmd[12] ^ cmd[13] ^ cmd[14] ^ cmd[15] ^ cmd[16] ^ cmd[17] ^ cmd[18]);
        getInstance().writeTCPCmd(cmd);
    }

    public static void getSupportRelay() {
        byte[] cmd = ptzCmd(RELAY_SUPPORT);
        getInstance().writeUDPCmd(cmd);
    }

    /**
     * acc
     */
    public static void startACCCalibration() {
        byte[] cmd = ptzCmd(ACC_CALIBRATION);
        getInstance().writeUDPCmd(cmd);
    }

    /**
     * PTZ version
     */
    public static void getPTZVersion() {
        byte[] cmd = ptzCmd(PTZ_VERSION);
        getInstance().writeUDPCmd(cmd);
    }

    /**
     * PTZ 状态
     */
    public static void getPTZStatus() {
        byte[] cmd = ptzCmd(PTZ_STATUS);
        getInstance().writeUDPCmd(cmd);
    }

    public static void fixedHackFly() {
        byte[] cmd = ptzCmd(FIXED_HACK_FLY);
        getInstance().writeUDPCmd(cmd);
    }

    public static void getRelayVersion() {
        byte[] temp = ptzCmd(RELAY_VERSION);
        // Sent to the relay on port 8086 of TARGET_HOST instead of the default UDP target.
        getInstance().writeUDPCmd(TARGET_HOST, 8086, temp);
    }

    /**
     * 设置SD卡录像分辨率
     */
    public static void setTFResolution(int res) {
        byte[] cmd = ptzCmd(TF_RESOLUTION, res);
        getInstance().writeUDPCmd(cmd);
    }

    /**
     * WIFI 密码
     */
    public static void getWifiPassword() {
        byte[] cmd = ptzCmd(WIFI_PASSWORD, 0);
        getInstance().writeUDPCmd(cmd);
    }

    /**
     * WIFI 密码
     */
    public static void setWifiPassword(String password) {
        // getBytes() uses the platform default charset. The frame is FF 53 54 22 01 followed by
        // the raw password with no length byte, so an empty password sends just those 5 bytes.
        byte[] content = password.getBytes();
        byte[] cmd = new byte[5 + content.length];

        cmd[0] = -1;
        cmd[1] = 83;
        cmd[2] = 84;
        cmd[3] = WIFI_PASSWORD;
        cmd[4] = 1;
        System.arraycopy(content, 0, cmd, 5, content.length);
        getInstance().writeUDPCmd(cmd);
    }

    /**
     * 夜晚模式
     */
    public static void setNightMode(int data) {
        byte[] cmd = ptzCmd(NIGHT_MODE, data);
        getInstance().writeUDPCmd(cmd);
    }

    public static boolean isF22() {
        return hyDroneInfo != null && hyDroneInfo.contains("");
    }

    public static boolean isSupportRelay() {
        // The null check comes first, so unboxing supportRelay never throws.
        return supportRelay != null && supportRelay;
    }

    public static boolean isSupportObstacleAvoidance() {
        return hyDroneInfo != null && hyDroneInfo.contains("");
    }
}
