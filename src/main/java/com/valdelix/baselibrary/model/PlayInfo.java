package com.valdelix.baselibrary.model;

/**
 * What the connected camera reported about itself, filled by BaseApplication from the device's
 * identification reply and cleared when the link drops.
 */
public class PlayInfo {

    public static StreamType streamType = StreamType.H264;
    public static TransportMode transportMode = TransportMode.TCP;
    public static DecodeType decodeType = DecodeType.HARD;
    public static DeviceType deviceType;
    public static SubCameraType subCameraType;
    public static ScreenScaleType screenScaleType = ScreenScaleType.FULL;
    public static int deviceId;
    public static int chipMaker;
    public static int chipType;
    public static int frameRate = 25;
    public static int cameraIndex;
    public static boolean mirror;
    /**
     * The firmware version under both names the code reads; firVersion is never null.
     */
    public static String firmwareVer;
    public static String firVersion = "";

    public static boolean is872() {
        return deviceType == DeviceType.VGA2 || deviceType == DeviceType.VGA2_872ET_320_320
                || deviceType == DeviceType.VGA2_872AT_640_640
                || deviceId == DeviceId._872_720.getId() || deviceId == DeviceId._872_DOUBLE_CAMERA.getId();
    }

    /**
     * Cameras on 5 GHz Wi-Fi, which must be told the country they fly in.
     */
    public static boolean is5G() {
        return deviceType == DeviceType.HZ_5G_1080_1 || deviceId == DeviceId._8626_5G_8801_8603_1080P.getId();
    }

    public static boolean isMr100() {
        return deviceType != null && deviceType.name().startsWith("Mr100");
    }

    /**
     * Back to the state of no device.
     */
    public static void reset() {
        deviceType = null;
        subCameraType = null;
        deviceId = 0;
        chipMaker = 0;
        chipType = 0;
        cameraIndex = 0;
        firmwareVer = null;
        firVersion = "";
    }

    public enum StreamType {
        H264(0), H265(1), JPEG(2), YUV(3), H264_VGA(4);

        private final int type;

        StreamType(int type) {
            this.type = type;
        }

        /**
         * The code the native stream library knows this type by.
         */
        public int getType() {
            return type;
        }
    }

    public enum TransportMode {
        TCP, UDP
    }

    public enum DecodeType {
        SOFT, HARD
    }

    public enum SubCameraType {
        NO, UDP_SINGLE, TCP_MULTIPLE, STREAM_SWITCH
    }

    public enum DeviceType {
        VGA2, VGA2_872ET_320_320, VGA2_872AT_640_640, UDP_1080, UDP_4K, HZ_5G_1080_1, I_1080, HI25K,
        FH8856_8812cu_4000_1280,
        Mr100_ssv6x5x_2048_2048, Mr100_ssv6x5x_4000_2048, Mr100_ssv6x5x_4000_1920, Mr100_ssv6x5x_4000_1280,
        Mr100_8801_2048_2048, Mr100_8801_4000_2048, Mr100_8801_4000_1920, Mr100_8801_4000_1280
    }

    public enum DeviceId {
        _872_720(30), _872_DOUBLE_CAMERA(31), _8626_5G_8801_8603_1080P(40);

        private final int id;

        DeviceId(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }
}
