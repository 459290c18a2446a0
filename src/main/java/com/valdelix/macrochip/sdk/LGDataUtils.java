package com.valdelix.macrochip.sdk;

import com.valdelix.macrochip.mode.HyExtendBean;
import com.valdelix.macrochip.mode.LGControlHyBean;
import com.valdelix.macrochip.mode.LGControlLgNewBean;
import com.valdelix.macrochip.mode.LGCycleBean;
import com.valdelix.macrochip.mode.LGFlyLineBean;
import com.valdelix.macrochip.mode.LGGetSettingNewBean;
import com.valdelix.macrochip.mode.LGInfo9CBean;
import com.valdelix.macrochip.mode.LGInfo9DBean;
import com.valdelix.macrochip.mode.LGPlaneBean;
import com.valdelix.macrochip.mode.LGPlaneGpsBean;
import com.valdelix.macrochip.mode.LGPlaneHyBean;
import com.valdelix.macrochip.mode.LGSettingNewBean;
import com.valdelix.macrochip.mode.SJHyGetSettingBean;
import com.valdelix.macrochip.mode.SJHyInfo9BBean;
import com.valdelix.macrochip.mode.SJHyInfo9CBean;
import com.valdelix.macrochip.mode.SJHyUUIDBean;

import java.util.Arrays;

/**
 * Payload converters of the LAN_GUANG / HackFly frames ([hdr][type][len][payload][xor]). Encoders
 * return the payload only; the callers add header, length and checksum. Decoders take the payload
 * as AnalysisUtils hands it on (after the 3-byte header, without the checksum).
 *
 * One rule for every layout below, chosen where the beans say nothing: fields go in declaration
 * order, packed LSB first. Multi-byte values are little-endian (as the phone GPS frame 0x02 is),
 * a U8 field takes one byte, a 0/1 flag one bit, and smaller fields share a byte from bit 0 up.
 * Values wider than their slot are cut to it. Decoders leave a field at 0 when the payload ends
 * before it, and never throw on a short or null payload; only the 0x9A and 0xAA decoders return
 * null, when the payload is too short for the identity they carry.
 */
public class LGDataUtils {

    // ------------------------------------------------------------------ app -> drone (0x68)

    /**
     * 0x01 control, 9 bytes: [0..3] rocker1..rocker4, [4] leftRightTrim, [5] upDownTrim, then 24
     * one-bit flags from byte 6 bit 0: speed noHead roll gpsMode levelCor magCor lockUnlock
     * autoTakeoff | autoLand goHome stop followMe circleFly pointFly photo video | PTZ_H PTZ_V
     * ctrlPanel display LightOn faraway rushsky spiralup.
     */
    public static byte[] convertLgNewControl(LGControlLgNewBean b) {
        Bits w = new Bits(new byte[9]);
        if (b != null) {
            putControl(w, b);
        }
        return w.buf;
    }

    /**
     * 0x01 control, HackFly form, 13 bytes: the 9 bytes of convertLgNewControl, [9] VisionFollow,
     * [10..12] zero.
     */
    public static byte[] convertHyControl(LGControlHyBean b) {
        Bits w = new Bits(new byte[13]);
        if (b != null) {
            putControl(w, b);
            w.put(b.VisionFollow, 8);
        }
        return w.buf;
    }

    private static void putControl(Bits w, LGControlLgNewBean b) {
        int[] v = {b.rocker1, b.rocker2, b.rocker3, b.rocker4, b.leftRightTrim, b.upDownTrim};
        for (int x : v) {
            w.put(x, 8);
        }
        int[] f = {b.speed, b.noHead, b.roll, b.gpsMode, b.levelCor, b.magCor, b.lockUnlock,
                b.autoTakeoff, b.autoLand, b.goHome, b.stop, b.followMe, b.circleFly,
                b.pointFly, b.photo, b.video, b.PTZ_H, b.PTZ_V, b.ctrlPanel, b.display,
                b.LightOn, b.faraway, b.rushsky, b.spiralup};
        for (int x : f) {
            w.put(x, 1);
        }
    }

    /**
     * 0x0B extend, 8 bytes: [0] SportMode, [1] bits HYVisualOA HYVisualWarn CruiseHorFlag
     * CruiseVerFlag, [2] CruiseHorPec, [3] CruiseVerPec, [4] SkyFly, [5] SpiralFly, [6] FarFly,
     * [7] bits IndoorMode CloseTxCnt CloseTx. Reserve0..2 are not sent.
     */
    public static byte[] convertExtend(HyExtendBean b) {
        Bits w = new Bits(new byte[8]);
        if (b != null) {
            w.put(b.SportMode, 8);
            w.put(b.HYVisualOA, 1).put(b.HYVisualWarn, 1).put(b.CruiseHorFlag, 1).put(b.CruiseVerFlag, 1).put(0, 4);
            w.put(b.CruiseHorPec, 8).put(b.CruiseVerPec, 8);
            w.put(b.SkyFly, 8).put(b.SpiralFly, 8).put(b.FarFly, 8);
            w.put(b.IndoorMode, 1).put(b.CloseTxCnt, 1).put(b.CloseTx, 1);
        }
        return w.buf;
    }

    /**
     * 0x0A settings, 16 bytes: [0-1] Weight U16, [2] MagDec S8, [3] Resolution U8, [4..7]
     * Camera1..Camera8 as 4-bit values (Camera1 in the low nibble of byte 4), [8-9] Limhigh,
     * [10-11] Limdistance, [12-13] GoHomehigh, [14-15] TransDist, each S16.
     */
    public static byte[] convertNewSetInfo(LGSettingNewBean b) {
        Bits w = new Bits(new byte[16]);
        if (b != null) {
            w.put(b.Weight, 16).put(b.MagDec, 8).put(b.Resolution, 8);
            int[] cam = {b.Camera1, b.Camera2, b.Camera3, b.Camera4, b.Camera5, b.Camera6, b.Camera7, b.Camera8};
            for (int x : cam) {
                w.put(x, 4);
            }
            w.put(b.Limhigh, 16).put(b.Limdistance, 16).put(b.GoHomehigh, 16).put(b.TransDist, 16);
        }
        return w.buf;
    }

    /**
     * 0x03 circle, 12 bytes: [0-3] CircleGpsLon, [4-7] CircleGpsLat (S32, degrees × 1e7, the float
     * rounded), [8..10] CircleAltitude then CircleRadius as 12-bit values (0 to 4095 tenths, so up
     * to 409.5 m each), [11] CircleSpeed in bits 0-5 (0 to 63) and CircleNumber in bits 6-7 (0 to 3).
     * Six fields in twelve bytes is what forces the narrow slots.
     */
    public static byte[] convertCycle(LGCycleBean b) {
        Bits w = new Bits(new byte[12]);
        if (b != null) {
            w.put(Math.round((double) b.CircleGpsLon), 32).put(Math.round((double) b.CircleGpsLat), 32);
            w.put(b.CircleAltitude, 12).put(b.CircleRadius, 12);
            w.put(b.CircleSpeed, 6).put(b.CircleNumber, 2);
        }
        return w.buf;
    }

    /**
     * 0x04 waypoint, 12 bytes: [0-3] PointGpsLon, [4-7] PointGpsLat (S32, degrees × 1e7, the float
     * rounded), [8] PointNum U8, [9-10] PointAltitude U16 (tenths of a metre), [11] PointSpeed in
     * the low nibble and PointTime in the high nibble (0 to 15 each).
     */
    public static byte[] convertFlyLine(LGFlyLineBean b) {
        Bits w = new Bits(new byte[12]);
        if (b != null) {
            w.put(Math.round((double) b.PointGpsLon), 32).put(Math.round((double) b.PointGpsLat), 32);
            w.put(b.PointNum, 8).put(b.PointAltitude, 16).put(b.PointSpeed, 4).put(b.PointTime, 4);
        }
        return w.buf;
    }

    // ------------------------------------------------------------------ drone -> app (0x58)

    /**
     * 0x8B status, 36 bytes, shared by LAN_GUANG and HackFly: [0-1] AttitudeRoll, [2-3]
     * AttitudePitch, [4-5] AttitudeYaw (S16, 0.01 degree; yaw within -180.00..180.00), [6..14]
     * InsInitOk BaroInitOk MagInitOk GpsInitOk FlowInitOk InsCalib MagXYCalib MagZCalib
     * CalibProgress (U8 each), [15-16] BatVal U16, [17..35] LowBat TempOver CurrOver Armed FlyMode
     * GoHomeStatu Photo Camera VideoOn Takeoff AutoLand LandFinish GpsNum GpsFine GpsQuality modeGps
     * RcFastMode PTZadj Brightness (U8 each). HackFly sends BatVal in mV; this decoder keeps every
     * value raw.
     */
    public static LGPlaneHyBean convertGetPlaneHyInfo(byte[] data) {
        return readStatus(new LGPlaneHyBean(), data);
    }

    /**
     * 0x8B status, LAN_GUANG: the layout of convertGetPlaneHyInfo, with BatVal carrying the battery
     * percent. The angles are turned into whole degrees (rounded), yaw into 0..359.
     */
    public static LGPlaneBean convertGetPlaneInfo(byte[] data) {
        LGPlaneBean b = readStatus(new LGPlaneBean(), data);
        b.AttitudeRoll = (short) Math.round(b.AttitudeRoll / 100f);
        b.AttitudePitch = (short) Math.round(b.AttitudePitch / 100f);
        int yaw = Math.round(b.AttitudeYaw / 100f) % 360;
        b.AttitudeYaw = (short) (yaw < 0 ? yaw + 360 : yaw);
        return b;
    }

    private static <T extends LGPlaneHyBean> T readStatus(T b, byte[] data) {
        Bits r = new Bits(data);
        b.AttitudeRoll = (short) r.s(16);
        b.AttitudePitch = (short) r.s(16);
        b.AttitudeYaw = (short) r.s(16);
        b.InsInitOk = r.u(8);
        b.BaroInitOk = r.u(8);
        b.MagInitOk = r.u(8);
        b.GpsInitOk = r.u(8);
        b.FlowInitOk = r.u(8);
        b.InsCalib = r.u(8);
        b.MagXYCalib = r.u(8);
        b.MagZCalib = r.u(8);
        b.CalibProgress = r.u(8);
        b.BatVal = r.u(16);
        b.LowBat = r.u(8);
        b.TempOver = r.u(8);
        b.CurrOver = r.u(8);
        b.Armed = r.u(8);
        b.FlyMode = r.u(8);
        b.GoHomeStatu = r.u(8);
        b.Photo = r.u(8);
        b.Camera = r.u(8);
        b.VideoOn = r.u(8);
        b.Takeoff = r.u(8);
        b.AutoLand = r.u(8);
        b.LandFinish = r.u(8);
        b.GpsNum = r.u(8);
        b.GpsFine = r.u(8);
        b.GpsQuality = r.u(8);
        b.modeGps = r.u(8);
        b.RcFastMode = r.u(8);
        b.PTZadj = r.u(8);
        b.Brightness = r.u(8);
        return b;
    }

    /**
     * 0x8C position, 16 bytes, both protocols: [0-3] AirplaneLon, [4-7] AirplaneLat (S32, degrees ×
     * 1e7), [8-9] Altitude, [10-11] Distance, [12-13] Speed, [14-15] Velocity (S16 each, raw). The
     * screens scale them: ControlLgActivity takes Distance in metres, Altitude as metres + 100
     * (tenths + 1000 for three customer codes) and the speeds in tenths; the bean's comments give
     * × 100 for HackFly.
     */
    public static LGPlaneGpsBean convertGetPlaneGpsInfo(byte[] data) {
        Bits r = new Bits(data);
        LGPlaneGpsBean b = new LGPlaneGpsBean();
        b.AirplaneLon = r.s(32);
        b.AirplaneLat = r.s(32);
        b.Altitude = (short) r.s(16);
        b.Distance = (short) r.s(16);
        b.Speed = r.s(16);
        b.Velocity = r.s(16);
        return b;
    }

    /**
     * 0x9C, LAN_GUANG, 12 bytes (AnalysisUtils.lanGuang sends longer ones as 9D): the twelve fields
     * of LGInfo9CBean in declaration order, U8 each.
     */
    public static LGInfo9CBean convertLGGetInfo9C(byte[] data) {
        Bits r = new Bits(data);
        LGInfo9CBean b = new LGInfo9CBean();
        b.MagQuality = r.u(8);
        b.ZoomInOut = r.u(8);
        b.OASensor = r.u(8);
        b.OAWarn = r.u(8);
        b.OADis = r.u(8);
        b.SkyFlySta = r.u(8);
        b.FarFlySta = r.u(8);
        b.SpiralSta = r.u(8);
        b.Reserved1 = r.u(8);
        b.Reserved2 = r.u(8);
        b.Reserved3 = r.u(8);
        b.Reserved4 = r.u(8);
        return b;
    }

    /**
     * 0x9D, LAN_GUANG, 30 bytes, sizes from LGInfo9DBean's comments: [0..10] MagQuality ZoomInOut
     * OASensor OAWarn OADis SkyFlySta FarFlySta SpiralSta maggus dissensor Reserved1 (U8), [11-12]
     * x, [13-14] y, [15-16] mag_x, [17-18] mag_y, [19-20] mag_z (S16), [21-22] BatVolt (U16),
     * [23..29] reserved (not read; Reserved4 stays 0). ControlLgActivity shows BatVolt as the
     * remote controller's percent, so that is what the drone puts there.
     */
    public static LGInfo9DBean convertLGGetInfo9D(byte[] data) {
        Bits r = new Bits(data);
        LGInfo9DBean b = new LGInfo9DBean();
        b.MagQuality = r.u(8);
        b.ZoomInOut = r.u(8);
        b.OASensor = r.u(8);
        b.OAWarn = r.u(8);
        b.OADis = r.u(8);
        b.SkyFlySta = r.u(8);
        b.FarFlySta = r.u(8);
        b.SpiralSta = r.u(8);
        b.maggus = r.u(8);
        b.dissensor = r.u(8);
        b.Reserved1 = r.u(8);
        b.x = r.s(16);
        b.y = r.s(16);
        b.mag_x = r.s(16);
        b.mag_y = r.s(16);
        b.mag_z = r.s(16);
        b.BatVolt = r.u(16);
        return b;
    }

    /**
     * 0x8A settings reply, 15 bytes: [0..7] plane1..plane8 (the customer code, 8 ASCII bytes, as
     * AnalysisUtils reads it), [8-9] Maxhigh, [10-11] Maxdistance (S16), [12] Maxpoint U8, [13-14]
     * GoHomehigh S16.
     */
    public static LGGetSettingNewBean convertNewGetSetInfo(byte[] data) {
        Bits r = new Bits(data);
        LGGetSettingNewBean b = new LGGetSettingNewBean();
        b.plane1 = r.u(8);
        b.plane2 = r.u(8);
        b.plane3 = r.u(8);
        b.plane4 = r.u(8);
        b.plane5 = r.u(8);
        b.plane6 = r.u(8);
        b.plane7 = r.u(8);
        b.plane8 = r.u(8);
        b.Maxhigh = (short) r.s(16);
        b.Maxdistance = (short) r.s(16);
        b.Maxpoint = r.u(8);
        b.GoHomehigh = (short) r.s(16);
        return b;
    }

    /**
     * 0x9A HackFly identity, 28 bytes: [0..7] UavName, [8..19] UavVersion (ASCII, NUL-padded;
     * trailing NULs are dropped; 12 characters such as "170.022.0512", the form of
     * HackFlyUpgradeUtils.FIRMWARE_VERSION), [20-21] Maxhigh, [22-23] Maxdistance, [24-25]
     * Gohomehigh, [26-27] Gohomehigh2 (U16). Null when the payload is shorter than the 20 text bytes.
     */
    public static SJHyGetSettingBean convertSjHyGetSetInfo(byte[] data) {
        if (data == null || data.length < 20) {
            return null;
        }
        SJHyGetSettingBean b = new SJHyGetSettingBean();
        b.UavName = text(data, 0, 8);
        b.UavVersion = text(data, 8, 12);
        Bits r = new Bits(data);
        r.pos = 20 * 8;
        b.Maxhigh = r.u(16);
        b.Maxdistance = r.u(16);
        b.Gohomehigh = r.u(16);
        b.Gohomehigh2 = r.u(16);
        return b;
    }

    /**
     * 0xAA HackFly UUID, 20 bytes: [0..11] the drone id, [12..19] the remote controller version
     * (ASCII, NUL-padded; a shorter tail gives what is there). Null when the id is incomplete.
     */
    public static SJHyUUIDBean convertSjHyUUIDInfo(byte[] data) {
        if (data == null || data.length < 12) {
            return null;
        }
        SJHyUUIDBean b = new SJHyUUIDBean();
        b.UavUUID = Arrays.copyOf(data, 12);
        b.RcVersion = text(data, 12, 8);
        return b;
    }

    /**
     * 0x9C HackFly, 32 bytes: [0] MagInterference, [1-2] BatVal U16, [3] GpsQuality, [4]
     * IndoorMode, [5] BatPer, [6] IsUseLongDis, [7-8] Distance U16, [9] RmoteVol (percent, as
     * ControlHyActivity shows it), [10] IMUAccFlag, [11-12] YawRotate S16, [13] MagErr, [14]
     * Reserve, [15-16] HeighLimt, [17-18] DistanceLimit (U16; ControlHyActivity reads 1 as "limit
     * reached"), [19..31] WiFiTestMode OAWarn OADis MagNeedCal SportMode OASensor ZoomInOut
     * AutoMode RtlSetp Resv SkyFlySta FarFlySta SpiralSta (U8 each).
     */
    public static SJHyInfo9CBean convertSjHyInfo9C(byte[] data) {
        Bits r = new Bits(data);
        SJHyInfo9CBean b = new SJHyInfo9CBean();
        b.MagInterference = r.u(8);
        b.BatVal = r.u(16);
        b.GpsQuality = r.u(8);
        b.IndoorMode = r.u(8);
        b.BatPer = r.u(8);
        b.IsUseLongDis = r.u(8);
        b.Distance = r.u(16);
        b.RmoteVol = r.u(8);
        b.IMUAccFlag = r.u(8);
        b.YawRotate = r.s(16);
        b.MagErr = r.u(8);
        b.Reserve = r.u(8);
        b.HeighLimt = r.u(16);
        b.DistanceLimit = r.u(16);
        b.WiFiTestMode = r.u(8);
        b.OAWarn = r.u(8);
        b.OADis = r.u(8);
        b.MagNeedCal = r.u(8);
        b.SportMode = r.u(8);
        b.OASensor = r.u(8);
        b.ZoomInOut = r.u(8);
        b.AutoMode = r.u(8);
        b.RtlSetp = r.u(8);
        b.Resv = r.u(8);
        b.SkyFlySta = r.u(8);
        b.FarFlySta = r.u(8);
        b.SpiralSta = r.u(8);
        return b;
    }

    /**
     * 0x9B HackFly, 10 bytes: [0-3] HomeLon, [4-7] HomeLat (S32, degrees × 1e7), [8-9] FlyTime
     * (U16, seconds).
     */
    public static SJHyInfo9BBean convertSjHyInfo9B(byte[] data) {
        Bits r = new Bits(data);
        SJHyInfo9BBean b = new SJHyInfo9BBean();
        b.HomeLon = r.s(32);
        b.HomeLat = r.s(32);
        b.FlyTime = r.u(16);
        return b;
    }

    /** Up to n bytes from off, cut at the first trailing NUL padding. */
    private static byte[] text(byte[] data, int off, int n) {
        int end = Math.min(data.length, off + n);
        while (end > off && data[end - 1] == 0) {
            end--;
        }
        return end > off ? Arrays.copyOfRange(data, off, end) : new byte[0];
    }

    /** LSB-first bit cursor over a byte array: little-endian for whole bytes. */
    private static final class Bits {
        final byte[] buf;
        int pos;

        Bits(byte[] buf) {
            this.buf = buf == null ? new byte[0] : buf;
        }

        Bits put(long v, int n) {
            for (int i = 0; i < n; i++, pos++) {
                if ((v >> i & 1) != 0 && pos >> 3 < buf.length) {
                    buf[pos >> 3] |= 1 << (pos & 7);
                }
            }
            return this;
        }

        /** Unsigned n-bit field; 0 when the array ends before the field does. */
        int u(int n) {
            long v = 0;
            if (pos + n <= buf.length * 8) {
                for (int i = 0; i < n; i++) {
                    v |= (long) (buf[(pos + i) >> 3] >> ((pos + i) & 7) & 1) << i;
                }
            }
            pos += n;
            return (int) v;
        }

        /** Signed (two's complement) n-bit field. */
        int s(int n) {
            int v = u(n);
            return n < 32 ? v << (32 - n) >> (32 - n) : v;
        }
    }
}
