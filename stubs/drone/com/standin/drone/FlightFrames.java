package com.standin.drone;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the drone stand-in: the flight controller's side of the LAN_GUANG / HackFly frames, the
 * inverse of the app's com.valdelix.macrochip.sdk.LGDataUtils. Plain Java, no Android.
 *
 * Drone to app: [0x58][type][len][payload][xor of bytes 1..end-1]. App to drone: the same with 0x68.
 * Payload layouts are written below as "name:bits" lists, packed LSB first in that order (so
 * multi-byte values are little-endian); "-" before the width marks a signed field, "_" a gap.
 * Values are the raw numbers of the app's bean fields of the same names; missing names send 0.
 */
public final class FlightFrames {
    private FlightFrames() {
    }

    // app -> drone
    public static final String CONTROL = "rocker1:8 rocker2:8 rocker3:8 rocker4:8 leftRightTrim:8 upDownTrim:8 "
            + "speed:1 noHead:1 roll:1 gpsMode:1 levelCor:1 magCor:1 lockUnlock:1 autoTakeoff:1 autoLand:1 goHome:1 "
            + "stop:1 followMe:1 circleFly:1 pointFly:1 photo:1 video:1 PTZ_H:1 PTZ_V:1 ctrlPanel:1 display:1 "
            + "LightOn:1 faraway:1 rushsky:1 spiralup:1";                       // 0x01, 9 bytes
    public static final String CONTROL_HY = CONTROL + " VisionFollow:8 _:24";   // 0x01, 13 bytes
    public static final String FOLLOW = "lon:-32 lat:-32";                     // 0x02, phone, degrees x 1e7
    public static final String CYCLE = "CircleGpsLon:-32 CircleGpsLat:-32 CircleAltitude:12 CircleRadius:12 "
            + "CircleSpeed:6 CircleNumber:2";                                   // 0x03, 12 bytes
    public static final String FLY_LINE = "PointGpsLon:-32 PointGpsLat:-32 PointNum:8 PointAltitude:16 "
            + "PointSpeed:4 PointTime:4";                                       // 0x04, 12 bytes
    public static final String PTZ = "angle:8";                                 // 0x07
    public static final String SETTING = "Weight:16 MagDec:-8 Resolution:8 Camera1:4 Camera2:4 Camera3:4 "
            + "Camera4:4 Camera5:4 Camera6:4 Camera7:4 Camera8:4 Limhigh:-16 Limdistance:-16 GoHomehigh:-16 "
            + "TransDist:-16";                                                  // 0x0A, 16 bytes
    public static final String EXTEND = "SportMode:8 HYVisualOA:1 HYVisualWarn:1 CruiseHorFlag:1 CruiseVerFlag:1 "
            + "_:4 CruiseHorPec:8 CruiseVerPec:8 SkyFly:8 SpiralFly:8 FarFly:8 IndoorMode:1 CloseTxCnt:1 CloseTx:1";

    // drone -> app
    /** 0x8B, 36 bytes. Attitude in 0.01 degree (yaw -180..180); BatVal mV (HackFly) or percent (LAN_GUANG). */
    public static final String STATUS = "AttitudeRoll:-16 AttitudePitch:-16 AttitudeYaw:-16 InsInitOk:8 BaroInitOk:8 "
            + "MagInitOk:8 GpsInitOk:8 FlowInitOk:8 InsCalib:8 MagXYCalib:8 MagZCalib:8 CalibProgress:8 BatVal:16 "
            + "LowBat:8 TempOver:8 CurrOver:8 Armed:8 FlyMode:8 GoHomeStatu:8 Photo:8 Camera:8 VideoOn:8 Takeoff:8 "
            + "AutoLand:8 LandFinish:8 GpsNum:8 GpsFine:8 GpsQuality:8 modeGps:8 RcFastMode:8 PTZadj:8 Brightness:8";
    /**
     * 0x8C, 16 bytes. ControlLgActivity reads Distance in metres, Altitude as metres + 100 (tenths
     * + 1000 for customer codes JYLGMJ01/MG01/MK01) and Speed/Velocity in 0.1 m/s; HackFly uses x 100.
     */
    public static final String GPS = "AirplaneLon:-32 AirplaneLat:-32 Altitude:-16 Distance:-16 Speed:-16 Velocity:-16";
    /** 0x9C LAN_GUANG, 12 bytes (a longer 0x9C/0x9D payload is read as 9D). */
    public static final String LG_9C = "MagQuality:8 ZoomInOut:8 OASensor:8 OAWarn:8 OADis:8 SkyFlySta:8 FarFlySta:8 "
            + "SpiralSta:8 Reserved1:8 Reserved2:8 Reserved3:8 Reserved4:8";
    /** 0x9D LAN_GUANG, 30 bytes; ControlLgActivity shows BatVolt as the remote's percent. */
    public static final String LG_9D = "MagQuality:8 ZoomInOut:8 OASensor:8 OAWarn:8 OADis:8 SkyFlySta:8 FarFlySta:8 "
            + "SpiralSta:8 maggus:8 dissensor:8 Reserved1:8 x:-16 y:-16 mag_x:-16 mag_y:-16 mag_z:-16 BatVolt:16 _:56";
    /** 0x8A after the 8 ASCII bytes of the customer code. */
    public static final String SETTING_REPLY = "Maxhigh:-16 Maxdistance:-16 Maxpoint:8 GoHomehigh:-16";
    /** 0x9A after 8 ASCII bytes of name and 12 of version. */
    public static final String IDENTITY = "Maxhigh:16 Maxdistance:16 Gohomehigh:16 Gohomehigh2:16";
    /** 0x9C HackFly, 32 bytes; RmoteVol is a percent, HeighLimt/DistanceLimit 1 = limit reached. */
    public static final String HY_9C = "MagInterference:8 BatVal:16 GpsQuality:8 IndoorMode:8 BatPer:8 IsUseLongDis:8 "
            + "Distance:16 RmoteVol:8 IMUAccFlag:8 YawRotate:-16 MagErr:8 Reserve:8 HeighLimt:16 DistanceLimit:16 "
            + "WiFiTestMode:8 OAWarn:8 OADis:8 MagNeedCal:8 SportMode:8 OASensor:8 ZoomInOut:8 AutoMode:8 "
            + "RtlSetp:8 Resv:8 SkyFlySta:8 FarFlySta:8 SpiralSta:8";
    /** 0x9B HackFly, 10 bytes: home point (degrees x 1e7) and seconds in flight. */
    public static final String HY_9B = "HomeLon:-32 HomeLat:-32 FlyTime:16";

    // ------------------------------------------------------------------ drone -> app frames

    /** [0x58][type][len][payload][xor]. */
    public static byte[] frame(int type, byte[] payload) {
        byte[] f = new byte[payload.length + 4];
        f[0] = 0x58;
        f[1] = (byte) type;
        f[2] = (byte) payload.length;
        System.arraycopy(payload, 0, f, 3, payload.length);
        f[f.length - 1] = xor(f, 1, f.length - 1);
        return f;
    }

    /** 0x8B, LAN_GUANG: the angles in degrees (any range) and BatVal as battery percent. */
    public static byte[] lgStatus8B(Map<String, ? extends Number> f) {
        Map<String, Number> m = new HashMap<>(f);
        for (String k : new String[]{"AttitudeRoll", "AttitudePitch", "AttitudeYaw"}) {
            double d = m.containsKey(k) ? m.get(k).doubleValue() : 0;
            d = ((d % 360) + 540) % 360 - 180;  // -180..180, so x 100 fits 16 bits
            m.put(k, Math.round(d * 100));
        }
        return frame(0x8B, pack(STATUS, m));
    }

    /** 0x8B, HackFly: raw values (attitude x 100, BatVal mV). */
    public static byte[] hyStatus8B(Map<String, ? extends Number> f) {
        return frame(0x8B, pack(STATUS, f));
    }

    public static byte[] gps8C(Map<String, ? extends Number> f) {
        return frame(0x8C, pack(GPS, f));
    }

    public static byte[] lgInfo9C(Map<String, ? extends Number> f) {
        return frame(0x9C, pack(LG_9C, f));
    }

    public static byte[] lgInfo9D(Map<String, ? extends Number> f) {
        return frame(0x9D, pack(LG_9D, f));
    }

    public static byte[] hyInfo9C(Map<String, ? extends Number> f) {
        return frame(0x9C, pack(HY_9C, f));
    }

    public static byte[] hyInfo9B(Map<String, ? extends Number> f) {
        return frame(0x9B, pack(HY_9B, f));
    }

    /** 0x8A settings reply: customer code (8 ASCII, NUL-padded) then SETTING_REPLY. */
    public static byte[] settings8A(String customerCode, Map<String, ? extends Number> f) {
        return frame(0x8A, concat(ascii(customerCode, 8), pack(SETTING_REPLY, f)));
    }

    /** 0x8E flight-controller version, 8 ASCII. */
    public static byte[] version8E(String version) {
        return frame(0x8E, ascii(version, 8));
    }

    /** 0x84 waypoint ack: the waypoint number received. */
    public static byte[] ack84(int pointNum) {
        return frame(0x84, new byte[]{(byte) pointNum});
    }

    /** 0x9A HackFly identity: name (8 ASCII) and version (12 ASCII) then IDENTITY limits. */
    public static byte[] identity9A(String name, String version, Map<String, ? extends Number> limits) {
        return frame(0x9A, concat(concat(ascii(name, 8), ascii(version, 12)), pack(IDENTITY, limits)));
    }

    /** 0xAA HackFly UUID: 12 id bytes, then the remote's version (8 ASCII). */
    public static byte[] uuidAA(byte[] id, String rcVersion) {
        return frame(0xAA, concat(Arrays.copyOf(id, 12), ascii(rcVersion, 8)));
    }

    // ------------------------------------------------------------------ app -> drone parser

    /** One 0x68 frame from the app. fields holds the decoded payload of 0x01-0x04, 0x07, 0x0A, 0x0B. */
    public static final class Command {
        public final int type;
        public final byte[] payload;
        public final boolean checksumOk;
        public final Map<String, Integer> fields;

        Command(int type, byte[] payload, boolean checksumOk) {
            this.type = type;
            this.payload = payload;
            this.checksumOk = checksumOk;
            String layout = type == 0x01 ? (payload.length >= 13 ? CONTROL_HY : CONTROL)
                    : type == 0x02 ? FOLLOW : type == 0x03 ? CYCLE : type == 0x04 ? FLY_LINE
                    : type == 0x07 ? PTZ : type == 0x0A ? SETTING : type == 0x0B ? EXTEND : "";
            this.fields = unpack(layout, payload);
        }

        public int get(String name) {
            return fields.getOrDefault(name, 0);
        }

        @Override
        public String toString() {
            return String.format("0x%02X%s %s", type, checksumOk ? "" : " (bad xor)", fields);
        }
    }

    /** Every whole 0x68 frame in buf[off..off+len); bytes before a 0x68 and an unfinished tail are skipped. */
    public static List<Command> parse(byte[] buf, int off, int len) {
        List<Command> out = new ArrayList<>();
        int end = off + len;
        for (int i = off; i + 4 <= end; ) {
            if (buf[i] != 0x68) {
                i++;
                continue;
            }
            int n = buf[i + 2] & 0xFF;
            if (i + n + 4 > end) {
                break;
            }
            boolean ok = xor(buf, i + 1, i + n + 3) == buf[i + n + 3];
            out.add(new Command(buf[i + 1] & 0xFF, Arrays.copyOfRange(buf, i + 3, i + 3 + n), ok));
            i += n + 4;
        }
        return out;
    }

    // ------------------------------------------------------------------ layout engine

    /** Packs the named values by layout, LSB first; each value is cut to its width. */
    public static byte[] pack(String layout, Map<String, ? extends Number> v) {
        String[] fs = layout.trim().split("\\s+");
        int bits = 0;
        for (String f : fs) {
            bits += Math.abs(Integer.parseInt(f.substring(f.indexOf(':') + 1)));
        }
        byte[] out = new byte[(bits + 7) / 8];
        int pos = 0;
        for (String f : fs) {
            String name = f.substring(0, f.indexOf(':'));
            int n = Math.abs(Integer.parseInt(f.substring(f.indexOf(':') + 1)));
            Number x = v.get(name);
            long val = x == null ? 0 : x.longValue();
            for (int i = 0; i < n; i++, pos++) {
                if ((val >> i & 1) != 0) {
                    out[pos >> 3] |= 1 << (pos & 7);
                }
            }
        }
        return out;
    }

    /** Reads the fields of layout that the payload holds whole; gaps are left out. */
    public static Map<String, Integer> unpack(String layout, byte[] p) {
        Map<String, Integer> out = new LinkedHashMap<>();
        int pos = 0;
        for (String f : layout.trim().split("\\s+")) {
            if (f.isEmpty()) {
                continue;
            }
            String name = f.substring(0, f.indexOf(':'));
            int w = Integer.parseInt(f.substring(f.indexOf(':') + 1)), n = Math.abs(w);
            if (pos + n > p.length * 8) {
                break;
            }
            long val = 0;
            for (int i = 0; i < n; i++, pos++) {
                val |= (long) (p[pos >> 3] >> (pos & 7) & 1) << i;
            }
            if (w < 0 && n < 64 && (val >> (n - 1) & 1) != 0) {
                val -= 1L << n;
            }
            if (!name.equals("_")) {
                out.put(name, (int) val);
            }
        }
        return out;
    }

    /** The fixed-width text field of the 0x8A / 0x8E / 0x9A / 0xAA frames. */
    public static byte[] ascii(String s, int n) {
        return Arrays.copyOf((s == null ? "" : s).getBytes(StandardCharsets.US_ASCII), n);
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    private static byte xor(byte[] b, int from, int to) {
        byte x = 0;
        for (int i = from; i < to; i++) {
            x ^= b[i];
        }
        return x;
    }
}
