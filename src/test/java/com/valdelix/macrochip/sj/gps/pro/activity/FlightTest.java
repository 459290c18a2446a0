package com.valdelix.macrochip.sj.gps.pro.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.fragment.app.DialogFragment;

import com.sj.baselibrary.base.BaseControlActivity;
import com.sj.baselibrary.base.FlightScreenTest;
import com.sj.baselibrary.base.SJBaseApplication;
import com.sj.baselibrary.model.ProtocolEnum;
import com.standin.drone.DroneStandIn;
import com.standin.drone.FlightController;
import com.standin.drone.FlightFrames;
import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.egl.manager.RendererManager;
import com.valdelix.baselibrary.utils.SPUtils;
import com.valdelix.baselibrary.widgets.SlideUnLockView;
import com.valdelix.macrochip.sj.gps.pro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.BindException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Opens a flight screen against the drone stand-in on 127.0.0.1: ControlHyActivity with a HackFly
 * flight controller, ControlLgActivity with a LAN_GUANG one.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class FlightTest {

    protected DroneStandIn drone;
    protected ActivityController<? extends BaseControlActivity> controller;
    /** The drone version the app held before this test's drone reported its own. */
    private final String hyDroneVersion = SJBaseApplication.hyDroneVersion;

    /**
     * Left running, Robolectric's Choreographer moves the clock on by a frame at every frame the
     * screen asks for, so the clock of the main looper would run ahead of real time and a one-second
     * pulse of a control flag could end before the control thread sends it. Paused, frames run only
     * as the tests move the clock, in step with real time.
     */
    @Before
    public void keepTheClockWithRealTime() {
        ShadowChoreographer.setPaused(true);
    }

    protected <T extends BaseControlActivity> T open(Class<T> screen) throws Exception {
        return open(screen, "H264");
    }

    protected <T extends BaseControlActivity> T open(Class<T> screen, String stream) throws Exception {
        SPUtils.getInstance(RuntimeEnvironment.getApplication()).putString(BaseApplication.KEY_TARGET_HOST, "127.0.0.1");
        // As the start screen does before the guide opens a flight screen.
        SJBaseApplication.getInstance().initMainSaveFilePath();
        // The ports are fixed, so another run of the stand-in on this machine is waited out.
        for (int tries = 0; drone == null; tries++) {
            DroneStandIn stand = new DroneStandIn("127.0.0.1", stream, "TCP");
            stand.flight = new FlightController(stand, screen == ControlHyActivity.class ? "HACK_FLY" : "LAN_GUANG");
            try {
                drone = stand.start();
            } catch (BindException e) {
                stand.close();
                if (tries == 300) throw e;
                Thread.sleep(1000);
            }
        }
        ProtocolEnum protocol = screen == ControlHyActivity.class ? ProtocolEnum.HACK_FLY : ProtocolEnum.LAN_GUANG;
        SJBaseApplication.protocol = ProtocolEnum.SJ;
        waitFor(() -> BaseApplication.isDeviceConnected() && SJBaseApplication.protocol == protocol);
        ActivityController<T> c = Robolectric.buildActivity(screen).setup();
        controller = c;
        return c.get();
    }

    @After
    public void close() {
        if (controller != null) controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        if (drone != null) drone.close();
        SJBaseApplication.protocol = ProtocolEnum.SJ;
        // Ends this application's device link, whose threads would otherwise outlive the test.
        RuntimeEnvironment.getApplication().onTerminate();
        SJBaseApplication.hyDroneVersion = hyDroneVersion;
    }

    /** Runs the main looper, its clock along with real time, until the condition holds (30 s at most). */
    protected static void waitFor(BooleanSupplier condition) {
        FlightScreenTest.waitFor(30_000, condition);
    }

    protected static void idle(long ms) {
        FlightScreenTest.idle(ms);
    }

    /** Waits for the first decoded video frame, which a photo's screenshot is made from. */
    protected static void waitForVideo() {
        waitFor(() -> ReflectionHelpers.getField(RendererManager.getInstance(), "mDataPacket") != null);
    }

    /**
     * Gives the hand detector a frame with a hand: a skin-toned patch on a grey picture. Under the
     * JPEG stream, whose frames carry no size and are skipped by the detector, it is the one seen.
     */
    protected static void showHand(BaseControlActivity screen) {
        byte[] frame = new byte[64 * 48 * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 8; x++) {
                frame[64 * 48 + y * 32 + x] = 100;
                frame[64 * 48 + 32 * 24 + y * 32 + x] = (byte) 150;
            }
        }
        screen.detectorHandThread.setYuvInfo(frame, 64, 48);
    }

    /** The phone's own GPS fix, 5 m accurate. */
    protected static void phoneAt(Activity screen, double lat, double lon) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lon);
        here.setAccuracy(5);
        shadowOf((LocationManager) screen.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        idle(300);
    }

    /** A tap, then the main looper's turn that lets the next debounced tap through. */
    protected static void click(View view) {
        view.performClick();
        idle(50);
    }

    /** A button of the function panel, opened from the screen's function button. */
    protected static void function(Activity screen, int id) {
        click(screen.findViewById(R.id.function_btn));
        click(latestPopup().getContentView().findViewById(id));
    }

    /** Opens the settings dialog from the screen's settings button, on one of its tabs. */
    protected static View settings(BaseControlActivity screen, int tab) {
        click(screen.findViewById(R.id.more));
        View view = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("setting")).getView();
        click(view.findViewById(tab));
        return view;
    }

    protected static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Confirms the slide dialog shown last. */
    protected static void slideDialog() {
        FlightScreenTest.slide(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), SlideUnLockView.class));
        idle(50);
    }

    private static <V extends View> V find(View view, Class<V> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Whether a control frame with the flag set has reached the drone. */
    protected boolean sent(String flag) {
        return commands(1).stream().anyMatch(c -> c.get(flag) == 1);
    }

    /** The files of the save folder whose names end so. */
    protected static List<File> saved(String suffix) {
        File[] files = new File(BaseApplication.SAVE_PATH).listFiles((dir, name) -> name.endsWith(suffix));
        return files == null ? new ArrayList<>() : Arrays.asList(files);
    }

    protected static int image(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** The 0x68 frames of a type the stand-in has received so far. */
    protected List<FlightFrames.Command> commands(int type) {
        return drone.commands(type);
    }
}
