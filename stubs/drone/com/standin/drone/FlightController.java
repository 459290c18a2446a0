package com.standin.drone;

import static com.sj.baselibrary.base.SJBaseApplication.*;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Part of the drone stand-in: its flight controller (a plain simulation, not the maker's firmware)
 * speaking LAN_GUANG or HACK_FLY (the drone.protocol setting of DroneStandIn, or the constructor
 * argument), and the gimbal / relay / Wi-Fi side of the camera module's FF 53 54 commands
 * (SJBaseApplication's PTZ_* list; the relay answers on UDP 8086).
 * <p>
 * The flight, a state machine ticked five times a second, each tick also sending the telemetry on
 * the TCP command link (LAN_GUANG 0x8B 0x8C 0x9D 0x9C, HackFly 0x8B 0x8C 0x9B 0x9C): on the ground
 * at HOME until the control frame's autoTakeoff flag rises; then it climbs at 2 m/s to 15 m, flies
 * out along its heading at 3 m/s to 40 m from home and hovers (both within the limits of the
 * settings frame). autoLand lands it where it is (1 m/s); goHome flies it home at 4 m/s and lands
 * it; followMe flies it towards the phone's position (0x02 frames) until the gpsMode (cancel) flag
 * rises, which also ends a return; lockUnlock locks and unlocks it on the ground (Armed 0 locked, 1
 * unlocked, 2 flying); the yaw stick (rocker4, 128 neutral) turns it up to 90 degrees a second.
 * Flags act on their rising edge. The battery drains 1 % each 10 s of flight; 0x8B carries it as a
 * percent (LAN_GUANG) or as the 3-cell pack's mV (HackFly, 10500 empty to 12600 full). The gimbal
 * angle comes as 0x68 0x07 or, while the app takes the protocol for SJ, as 5A 55 02 0E angle.
 * <p>
 * Replies on the command link: the settings frame 0x0A with 0x8A (customer code and limits) and
 * 0x8E (version), or 0x9A (name, version, limits) and 0xAA (id, remote version) for HackFly; a
 * waypoint 0x04 with 0x84 (its number). HackFly firmware upgrade, taken after FIXED_HACK_FLY: the
 * request 0x7E [name 12][version 12][size 4][check 2] is answered with 0xFD [page 4] asking for
 * page 0; each page 0x7D [page 4][64 bytes] in turn with 0xFD for the next, after the last with
 * 0xFE [name 12][version 12][status] (0 done, the version installed; 3 when the requested version
 * is the installed one). The app repeats its request until the result comes: during the upgrade a
 * request is answered with the page wanted, for a second after it not at all. Multi-byte numbers
 * are little-endian.
 */
public class FlightController implements AutoCloseable {

    public static final int RELAY_PORT = 8086;
    public static final double HOME_LON = 113.9423456, HOME_LAT = 22.5412345;
    public static final String CUSTOMER_CODE = "JYLGMK01", LG_VERSION = "LG-2.0.1";
    public static final String HY_NAME = "HF-F1102", HY_RC_VERSION = "RC-1.0.4";
    public static final byte[] HY_ID = {0x48, 0x46, 0x31, 0x31, 0x30, 0x32, 0x00, 0x2A, 0x10, 0x20, 0x30, 0x40};
    private static final int GROUND = 0, CLIMB = 1, CRUISE = 2, RETURN = 3, LAND = 4;
    private static final double DT = 0.2, M_PER_DEG = 111320;

    public final boolean hackFly;
    // flight
    public volatile int phase = GROUND, armed, flyMode, landFinish, yawStick = 128;
    public volatile double lon = HOME_LON, lat = HOME_LAT, alt, yaw, speed, vSpeed, battery = 100, flyTime;
    public volatile double phoneLon, phoneLat;
    public volatile int limHigh = 120, limDistance = 500, goHomeHigh = 30;
    public volatile String hyVersion = "160.021.0101";
    public volatile byte[] firmware;
    // camera module
    public volatile boolean ptzOn = true, shakeProof, fixedHackFly;
    public volatile int ptzAngle = 40, rollTrim = 128, pitchTrim = 128, yawTrim = 128, tfResolution = 3, nightMode, remote = 90;
    public volatile String wifiPassword = "12345678";
    /** When each 0x68 datagram came: {type, length byte, System.nanoTime()}. */
    public final List<long[]> udpFrames = new CopyOnWriteArrayList<>();

    private final DroneStandIn drone;
    private final long started = System.currentTimeMillis();
    private Map<String, Integer> lastControl = new HashMap<>();
    private byte[] tcpTail = new byte[0];
    private byte[] image, request;
    private int nextPage;
    private long upgradeEnd;
    private volatile boolean running = true;
    private DatagramSocket relay;

    public FlightController(DroneStandIn drone, String protocol) {
        this.drone = drone;
        hackFly = "HACK_FLY".equals(protocol);
    }

    /** Starts the relay's UDP port and the flight's clock. */
    public FlightController start() throws IOException {
        relay = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(drone.host), RELAY_PORT));
        daemon(() -> {
            while (running) {
                try {
                    DatagramPacket packet = new DatagramPacket(new byte[256], 256);
                    relay.receive(packet);
                    if (packet.getLength() >= 4 && packet.getData()[3] == RELAY_VERSION) {
                        byte[] reply = ptz(RELAY_VERSION, 2, 1, 5, 1, 3, 0);
                        relay.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
                    }
                } catch (IOException e) {
                    return;
                }
            }
        });
        daemon(() -> {
            while (running) {
                tick();
                DroneStandIn.sleep((long) (DT * 1000));
            }
        });
        return this;
    }

    @Override
    public void close() {
        running = false;
        if (relay != null) relay.close();
    }

    // ------------------------------------------------------------------ what the app sends

    /** A chunk of the TCP command link. */
    public synchronized void onTcp(byte[] chunk) {
        byte[] buf = Arrays.copyOf(tcpTail, tcpTail.length + chunk.length);
        System.arraycopy(chunk, 0, buf, tcpTail.length, chunk.length);
        tcpTail = Arrays.copyOfRange(buf, frames(buf), buf.length);
    }

    /** A UDP datagram to the command port: the replies to it. */
    public synchronized List<byte[]> onUdp(byte[] data) {
        List<byte[]> out = new ArrayList<>();
        if (data.length >= 4 && data[0] == -1 && data[1] == 83 && data[2] == 84) {
            int a = data.length > 4 ? data[4] & 0xFF : 0;
            switch (data[3]) {
                case PTZ_ON_OFF: ptzOn = a == 2; out.add(ptz(PTZ_ON_OFF, ptzOn ? 2 : 1)); break;
                case RELAY_SUPPORT: out.add(ptz(RELAY_SUPPORT, 1, 1)); break;
                case PTZ_READY: out.add(ptz(PTZ_READY, System.currentTimeMillis() - started < 1000 ? 1 : 0)); break;
                case DIS_CALIBRATION: out.add(ptz(DIS_CALIBRATION, 0)); out.add(ptz(DIS_CALIBRATION, 1)); break;
                case 0x10: rollTrim = a; pitchTrim = data.length > 5 ? data[5] & 0xFF : 128; break;
                case ACC_CALIBRATION: out.add(ptz(ACC_CALIBRATION, 1)); break;
                case PTZ_RESET: rollTrim = pitchTrim = yawTrim = 128; out.add(ptz(PTZ_RESET, 1)); break;
                case PTZ_YAW_TRIM: yawTrim = a; break;
                case PTZ_SHAKE_PROOF: shakeProof = a == 1; break;
                case PTZ_ANGLE: out.add(ptz(PTZ_ANGLE, 0, ptzAngle)); break;
                case TF_RESOLUTION: tfResolution = a; out.add(ptz(TF_RESOLUTION, a)); break;
                case PTZ_VERSION: out.add(ptz(PTZ_VERSION, 0x01, 0x23)); break;
                case FIXED_HACK_FLY: fixedHackFly = true; break;
                case NIGHT_MODE: nightMode = a; break;
                case WIFI_PASSWORD:
                    if (a == 1) wifiPassword = new String(data, 5, data.length - 5, StandardCharsets.US_ASCII);
                    byte[] text = wifiPassword.getBytes(StandardCharsets.US_ASCII);
                    byte[] reply = Arrays.copyOf(ptz(WIFI_PASSWORD, a == 1 ? 2 : 1), 5 + text.length);
                    System.arraycopy(text, 0, reply, 5, text.length);
                    out.add(reply);
                    break;
                case PTZ_STATUS: out.add(ptz(PTZ_STATUS, ptzOn ? 1 : 0)); break;
            }
        } else {
            if (data.length >= 4 && data[0] == 0x68) udpFrames.add(new long[]{data[1], data[2], System.nanoTime()});
            frames(data);
        }
        return out;
    }

    /** Handles the whole 0x68 frames (and the SJ-framed gimbal angle) in buf; returns where the unfinished tail starts. */
    private int frames(byte[] buf) {
        int i = 0;
        while (i + 4 <= buf.length) {
            int n = (buf[i + 2] & 0xFF) + 4;
            if (buf[i] == 0x5A && buf[i + 1] == 0x55 && i + n <= buf.length) {
                if (buf[i + 3] == 0x0E && n > 4) ptzAngle = buf[i + 4] & 0xFF;
            } else if (buf[i] != 0x68) {
                i++;
                continue;
            } else if (i + n > buf.length) {
                break;
            } else {
                for (FlightFrames.Command c : FlightFrames.parse(buf, i, n)) if (c.checksumOk) handle(c);
            }
            i += n;
        }
        return i;
    }

    private void handle(FlightFrames.Command c) {
        switch (c.type) {
            case 0x01: control(c.fields); break;
            case 0x02: phoneLon = c.get("lon") / 1e7; phoneLat = c.get("lat") / 1e7; break;
            case 0x04: drone.sendFrame(FlightFrames.ack84(c.get("PointNum"))); break;
            case 0x07: ptzAngle = c.get("angle") & 0xFF; break;
            case 0x0A:
                limHigh = c.get("Limhigh");
                limDistance = c.get("Limdistance");
                goHomeHigh = c.get("GoHomehigh");
                if (hackFly) {
                    drone.sendFrame(FlightFrames.identity9A(HY_NAME, hyVersion, map("Maxhigh", limHigh,
                            "Maxdistance", limDistance, "Gohomehigh", goHomeHigh, "Gohomehigh2", goHomeHigh)));
                    drone.sendFrame(FlightFrames.uuidAA(HY_ID, HY_RC_VERSION));
                } else {
                    drone.sendFrame(FlightFrames.settings8A(CUSTOMER_CODE, map("Maxhigh", limHigh,
                            "Maxdistance", limDistance, "Maxpoint", 16, "GoHomehigh", goHomeHigh)));
                    drone.sendFrame(FlightFrames.version8E(LG_VERSION));
                }
                break;
            case 0x7E: upgradeRequest(c.payload); break;
            case 0x7D: upgradePage(c.payload); break;
        }
    }

    private void control(Map<String, Integer> f) {
        boolean flying = phase != GROUND;
        if (rises(f, "autoTakeoff") && !flying) {
            phase = CLIMB;
            armed = 2;
            landFinish = 0;
        } else if (rises(f, "autoLand") && flying) {
            phase = LAND;
            flyMode = 0;
        } else if (rises(f, "goHome") && flying) {
            phase = RETURN;
            flyMode = 1;
        } else if (rises(f, "followMe") && flying) {
            phase = CRUISE;
            flyMode = 2;
        } else if (rises(f, "gpsMode") && flyMode != 0) {
            phase = CRUISE;
            flyMode = 0;
        }
        if (rises(f, "lockUnlock") && !flying) armed = armed == 1 ? 0 : 1;
        yawStick = f.getOrDefault("rocker4", 128);
        lastControl = f;
    }

    private boolean rises(Map<String, Integer> f, String flag) {
        return f.getOrDefault(flag, 0) == 1 && lastControl.getOrDefault(flag, 0) == 0;
    }

    private void upgradeRequest(byte[] p) {
        if (!hackFly || !fixedHackFly || System.currentTimeMillis() - upgradeEnd < 1000 || p.length < 30) return;
        if (image == null) {
            if (new String(p, 12, 12, StandardCharsets.US_ASCII).equals(hyVersion)) {
                upgradeEnd = System.currentTimeMillis();
                drone.sendFrame(result(p, 3));
                return;
            }
            request = p;
            image = new byte[littleEndian(p, 24)];
            nextPage = 0;
        }
        wantPage();
    }

    private void wantPage() {
        drone.sendFrame(FlightFrames.frame(0xFD, new byte[]{(byte) nextPage, (byte) (nextPage >> 8), (byte) (nextPage >> 16), (byte) (nextPage >> 24)}));
    }

    private void upgradePage(byte[] p) {
        if (image == null || p.length < 68 || littleEndian(p, 0) != nextPage) return;
        System.arraycopy(p, 4, image, nextPage * 64, Math.min(64, image.length - nextPage * 64));
        if (++nextPage * 64 < image.length) {
            wantPage();
            return;
        }
        firmware = image;
        image = null;
        fixedHackFly = false;
        hyVersion = new String(request, 12, 12, StandardCharsets.US_ASCII);
        upgradeEnd = System.currentTimeMillis();
        drone.sendFrame(result(request, 0));
    }

    private static byte[] result(byte[] upgradeRequest, int status) {
        byte[] payload = Arrays.copyOf(upgradeRequest, 25);
        payload[24] = (byte) status;
        return FlightFrames.frame(0xFE, payload);
    }

    private static int littleEndian(byte[] b, int off) {
        return (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8 | (b[off + 2] & 0xFF) << 16 | (b[off + 3] & 0xFF) << 24;
    }

    // ------------------------------------------------------------------ the flight and its telemetry

    private synchronized void tick() {
        speed = 0;
        vSpeed = 0;
        switch (phase) {
            case CLIMB:
                vSpeed = 2;
                alt = Math.min(alt + vSpeed * DT, Math.min(15, limHigh));
                if (alt >= Math.min(15, limHigh)) phase = CRUISE;
                break;
            case CRUISE:
                if (flyMode == 2) {
                    moveTowards(phoneLon, phoneLat, 3, 5);
                } else if (distance() < Math.min(40, limDistance)) {
                    moveBy(Math.sin(Math.toRadians(yaw)) * 3 * DT, Math.cos(Math.toRadians(yaw)) * 3 * DT);
                }
                break;
            case RETURN:
                if (moveTowards(HOME_LON, HOME_LAT, 4, 0) < 1) phase = LAND;
                break;
            case LAND:
                vSpeed = -1;
                alt = Math.max(0, alt + vSpeed * DT);
                if (alt == 0) {
                    phase = GROUND;
                    armed = 0;
                    flyMode = 0;
                    landFinish = 1;
                }
                break;
        }
        if (phase != GROUND) {
            yaw = ((yaw + (yawStick - 128) / 128.0 * 90 * DT) % 360 + 360) % 360;
            flyTime += DT;
            battery = Math.max(0, battery - 0.1 * DT);
        }
        for (byte[] frame : telemetry()) drone.sendFrame(frame);
    }

    /** Flies towards the point, stopping `stop` metres short; returns the distance left. */
    private double moveTowards(double toLon, double toLat, double maxSpeed, double stop) {
        double dx = (toLon - lon) * M_PER_DEG * Math.cos(Math.toRadians(lat)), dy = (toLat - lat) * M_PER_DEG;
        double d = Math.hypot(dx, dy), step = Math.min(maxSpeed * DT, Math.max(0, d - stop));
        if (d > 0) moveBy(dx / d * step, dy / d * step);
        return d - step;
    }

    private void moveBy(double east, double north) {
        lon += east / (M_PER_DEG * Math.cos(Math.toRadians(lat)));
        lat += north / M_PER_DEG;
        speed = Math.hypot(east, north) / DT;
    }

    public double distance() {
        return Math.hypot((lon - HOME_LON) * M_PER_DEG * Math.cos(Math.toRadians(HOME_LAT)), (lat - HOME_LAT) * M_PER_DEG);
    }

    /** The frames of one tick, from the current state. */
    public synchronized List<byte[]> telemetry() {
        double pitch = -speed * 3, shownYaw = yaw > 180 ? yaw - 360 : yaw;
        Map<String, Number> status = map("AttitudePitch", hackFly ? Math.round(pitch * 100) : pitch,
                "AttitudeYaw", hackFly ? Math.round(shownYaw * 100) : yaw, "InsInitOk", 1, "BaroInitOk", 1, "MagInitOk", 1,
                "GpsInitOk", 1, "InsCalib", 1, "MagXYCalib", 1, "MagZCalib", 1,
                "BatVal", hackFly ? Math.round(10500 + battery * 21) : Math.round(battery), "LowBat", battery < 20 ? 1 : 0,
                "Armed", armed, "FlyMode", flyMode, "GoHomeStatu", flyMode == 1 ? 1 : 0, "Takeoff", phase == CRUISE || phase == RETURN ? 1 : 0,
                "AutoLand", phase == LAND ? 1 : 0, "LandFinish", landFinish, "GpsNum", 14, "GpsFine", 1, "GpsQuality", 1, "modeGps", 1);
        int scale = hackFly ? 100 : 10;
        Map<String, Number> gps = map("AirplaneLon", Math.round(lon * 1e7), "AirplaneLat", Math.round(lat * 1e7),
                // LAN_GUANG: tenths + 1000, as the app reads it for this customer code
                "Altitude", hackFly ? Math.round(alt * 100) : Math.round(alt * 10) + 1000,
                "Distance", Math.round(distance() * (hackFly ? 100 : 1)), "Speed", Math.round(speed * scale), "Velocity", Math.round(vSpeed * scale));
        List<byte[]> frames = new ArrayList<>();
        if (hackFly) {
            frames.add(FlightFrames.hyStatus8B(status));
            frames.add(FlightFrames.gps8C(gps));
            frames.add(FlightFrames.hyInfo9B(map("HomeLon", Math.round(HOME_LON * 1e7), "HomeLat", Math.round(HOME_LAT * 1e7), "FlyTime", (long) flyTime)));
            frames.add(FlightFrames.hyInfo9C(map("BatVal", status.get("BatVal"), "BatPer", Math.round(battery), "RmoteVol", remote,
                    "Distance", Math.round(distance()), "GpsQuality", 1)));
        } else {
            frames.add(FlightFrames.lgStatus8B(status));
            frames.add(FlightFrames.gps8C(gps));
            frames.add(FlightFrames.lgInfo9D(map("BatVolt", remote)));
            frames.add(FlightFrames.lgInfo9C(map()));
        }
        return frames;
    }

    // ------------------------------------------------------------------ helpers

    /** A camera-module reply: FF 53 54 cmd values. */
    static byte[] ptz(int cmd, int... values) {
        byte[] b = new byte[4 + values.length];
        b[0] = -1;
        b[1] = 83;
        b[2] = 84;
        b[3] = (byte) cmd;
        for (int i = 0; i < values.length; i++) b[4 + i] = (byte) values[i];
        return b;
    }

    private static Map<String, Number> map(Object... kv) {
        Map<String, Number> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], (Number) kv[i + 1]);
        return m;
    }

    private static void daemon(Runnable job) {
        Thread thread = new Thread(job, "drone-flight");
        thread.setDaemon(true);
        thread.start();
    }
}
