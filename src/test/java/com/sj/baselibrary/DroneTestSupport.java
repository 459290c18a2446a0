package com.sj.baselibrary;

import static com.valdelix.baselibrary.LinkTestSupport.waitUntil;

import com.sj.baselibrary.base.SJBaseApplication;
import com.sj.baselibrary.model.ProtocolEnum;
import com.standin.drone.DroneStandIn;
import com.standin.drone.FlightController;
import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.utils.SPUtils;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The drone stand-in with a flight controller of the given protocol on 127.0.0.1, the app pointed
 * at it, and what reaches the app's AnalysisListener.
 */
public class DroneTestSupport {

    public final List<Integer> codes = new CopyOnWriteArrayList<>();
    public final List<byte[]> payloads = new CopyOnWriteArrayList<>();
    public DroneStandIn drone;
    /** The drone version the app held before this drone reported its own. */
    private final String hyDroneVersion = SJBaseApplication.hyDroneVersion;

    public DroneStandIn start(String protocol) throws IOException {
        SPUtils.getInstance(RuntimeEnvironment.getApplication()).putString(BaseApplication.KEY_TARGET_HOST, "127.0.0.1");
        drone = new DroneStandIn("127.0.0.1", "H264", "TCP");
        drone.flight = new FlightController(drone, protocol);
        drone.start();
        SJBaseApplication.getInstance().setAnalysisListener((flag, data) -> {
            codes.add(flag);
            payloads.add(data);
        });
        waitUntil("the device to connect", 10000, BaseApplication::isDeviceConnected);
        return drone;
    }

    /**
     * The payload of the last report under the code, or null.
     */
    public byte[] latest(int code) {
        int i = codes.lastIndexOf(code);
        return i < 0 ? null : payloads.get(i);
    }

    public void stop() {
        if (drone != null) drone.close();
        SJBaseApplication.protocol = ProtocolEnum.SJ;
        SJBaseApplication.hyDroneVersion = hyDroneVersion;
    }

    /** The median time in ms between two frames of the type and length at the drone. */
    public double medianPeriod(int type, int length) {
        List<Double> gaps = new ArrayList<>();
        long last = 0;
        for (long[] frame : drone.flight.udpFrames) {
            if (frame[0] != type || frame[1] != length) continue;
            if (last != 0) gaps.add((frame[2] - last) / 1e6);
            last = frame[2];
        }
        Collections.sort(gaps);
        return gaps.get(gaps.size() / 2);
    }
}
