package com.sj.baselibrary.base;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.sj.baselibrary.model.ProtocolEnum;
import com.standin.drone.DroneStandIn;
import com.standin.drone.FlightController;
import com.standin.drone.FlightFrames;
import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.utils.SPUtils;
import com.sj.baselibrary.view.SettingDialogFragment;
import com.valdelix.baselibrary.widgets.SlideUnLockView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.net.BindException;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/**
 * Opens the test flight screen against the drone stand-in (a HackFly flight controller) on
 * 127.0.0.1 and waits for the link.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class FlightScreenTest {

    protected DroneStandIn drone;
    protected ActivityController<TestHyActivity> controller;
    protected TestHyActivity activity;
    /** The drone version the app held before this test's drone reported its own. */
    private final String hyDroneVersion = SJBaseApplication.hyDroneVersion;

    @Before
    public void openScreen() throws Exception {
        // The ports are fixed, so another run of the stand-in on this machine is waited out.
        for (int tries = 0; drone == null; tries++) {
            try {
                drone = new DroneStandIn("127.0.0.1", "H264", "TCP");
                drone.flight = new FlightController(drone, "HACK_FLY");
                drone.start();
            } catch (BindException e) {
                if (tries == 300) throw e;
                Thread.sleep(1000);
            }
        }
        SPUtils.getInstance(RuntimeEnvironment.getApplication()).putString(BaseApplication.KEY_TARGET_HOST, "127.0.0.1");
        setUpDrone();
        // As in the app, the screen opens once the link to the drone is up.
        waitFor(BaseApplication::isDeviceConnected);
        controller = Robolectric.buildActivity(TestHyActivity.class).setup();
        activity = controller.get();
        // The screen's settings frame is answered by HackFly's identity, which sets the protocol.
        waitFor(() -> SJBaseApplication.protocol == ProtocolEnum.HACK_FLY);
    }

    /** What a test needs of the drone before the screen opens. */
    protected void setUpDrone() {
    }

    @After
    public void closeScreen() {
        if (controller != null) controller.pause().stop().destroy();
        if (drone != null) drone.close();
        SJBaseApplication.protocol = ProtocolEnum.SJ;
        SJBaseApplication.hyDroneVersion = hyDroneVersion;
    }

    /** Runs the main looper, with its clock, along with real time until the condition holds (10 s at most). */
    protected static void waitFor(BooleanSupplier condition) {
        waitFor(10_000, condition);
    }

    /** As waitFor, for at most the given time. */
    public static void waitFor(long timeoutMillis, BooleanSupplier condition) {
        long end = System.nanoTime() + timeoutMillis * 1_000_000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            idle(50);
        }
    }

    public static void idle(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Drags the slide bar's knob from its start to its end. */
    public static void slide(SlideUnLockView view) {
        float y = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, view.getWidth(), y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, view.getWidth(), y, 0));
    }

    /** The 0x68 frames of a type the stand-in has received so far. */
    protected List<FlightFrames.Command> commands(int type) {
        return drone.commands(type);
    }

    /** Whether the stand-in has received data that starts with these byte values. */
    protected boolean receivedStarting(int... head) {
        search:
        for (byte[] data : drone.received) {
            if (data.length < head.length) continue;
            for (int i = 0; i < head.length; i++) {
                if ((data[i] & 0xFF) != (head[i] & 0xFF)) continue search;
            }
            return true;
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    protected static <T> T field(Object owner, String name) throws Exception {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(owner);
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    protected boolean isMapReady() {
        try {
            return field(activity.myMapView, "isMapReady");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the settings dialog on one of its tabs. */
    protected View openSettings(int tab) {
        SettingDialogFragment settings = new SettingDialogFragment();
        settings.show(activity.getSupportFragmentManager(), null);
        idle(50);
        settings.getView().findViewById(tab).performClick();
        idle(50);
        return settings.getView();
    }
}
