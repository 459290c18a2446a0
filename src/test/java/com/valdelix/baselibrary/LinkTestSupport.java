package com.valdelix.baselibrary;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.standin.drone.DroneStandIn;
import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.utils.SPUtils;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Points the app at the drone stand-in on this machine and waits for what the app does.
 */
public class LinkTestSupport {

    /**
     * Starts the drone stand-in on 127.0.0.1 and sets the device address before the link starts.
     */
    public static DroneStandIn startDrone(String stream, String transport) throws IOException {
        return startDrone(new DroneStandIn("127.0.0.1", stream, transport));
    }

    public static DroneStandIn startDrone(DroneStandIn drone) throws IOException {
        pointAtThisMachine();
        return drone.start();
    }

    /**
     * Sets the device address to this machine; the device link reads it when it starts, on the
     * main looper's first turn, so every test that runs the looper calls this first.
     */
    public static void pointAtThisMachine() {
        SPUtils.getInstance(RuntimeEnvironment.getApplication()).putString(BaseApplication.KEY_TARGET_HOST, "127.0.0.1");
    }

    /**
     * Runs the main looper, its clock kept in step with real time, until the condition holds, or
     * fails after the timeout.
     */
    public static void waitUntil(String what, long timeoutMillis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
