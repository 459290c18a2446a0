/*
 * Covers the flight screens' panels, settings tabs, flight records, calibration dialogs, firmware
 * upgrade and warnings. Each test opens a screen, goes through function(), settings() or a popup,
 * and checks the drone's fields, the commands it received, toasts, dialogs, or shared singletons
 * such as RendererManager, PlayInfo and static flags. Tests that change renderer or static state
 * either set it first or restore it before they end.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sj.baselibrary.base.SJBaseApplication;
import com.sj.baselibrary.dao.FlightDao;
import com.sj.baselibrary.fragment.MoreFragment;
import com.sj.baselibrary.utils.HackFlyUpgradeUtils;
import com.sj.baselibrary.view.GyroscopeF7Dialog;
import com.standin.drone.FlightController;
import com.standin.drone.FlightFrames;
import com.valdelix.baselibrary.egl.filter.type.FilterType;
import com.valdelix.baselibrary.egl.manager.RendererManager;
import com.valdelix.baselibrary.helper.FunctionHelper;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.model.ScreenScaleType;
import com.valdelix.macrochip.sj.gps.pro.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.util.Map;

/**
 * The panels, settings, records and warnings of the flight screens: J35 to J37, J40 to J43 and
 * J46 to J48.
 */
public class FlightSettingsTest extends FlightTest {

    @Test
    public void j35_theGimbalAngleBarAndItsButtons() throws Exception {
        ControlLgActivity screen = open(ControlLgActivity.class);
        function(screen, R.id.ptz_angle_btn);
        assertEquals(View.VISIBLE, screen.ptzLayout.getVisibility());
        // The seek bar starts at whatever angle the drone reports.
        waitFor(() -> screen.ptzSeekBar.getProgress() == drone.flight.ptzAngle);
        click(screen.findViewById(R.id.ptz_down_btn));
        // After down sets 45, each up tap takes 5 off: 45 - 2 * 5 = 35.
        waitFor(() -> drone.flight.ptzAngle == 45);
        click(screen.findViewById(R.id.ptz_up_btn));
        click(screen.findViewById(R.id.ptz_up_btn));
        waitFor(() -> drone.flight.ptzAngle == 35);
    }

    @Test
    public void j36_filterAndZoomFromTheFunctionPanel() throws Exception {
        ControlLgActivity screen = open(ControlLgActivity.class);
        function(screen, R.id.filter_btn);
        // The filter buttons sit in the first child of the popup's content. Child 1 picks
        // FilterType.values()[1].
        ViewGroup filters = (ViewGroup) ((ViewGroup) latestPopup().getContentView()).getChildAt(0);
        filters.getChildAt(1).performClick();
        assertEquals(FilterType.values()[1], RendererManager.getInstance().getFilterType());
        function(screen, R.id.zoom_btn);
        ((SeekBar) latestPopup().getContentView().findViewById(R.id.seek_bar)).setProgress(250);
        // A zoom progress of 250 must give a scale of 3.5.
        assertEquals(3.5f, RendererManager.getInstance().getZoomScale(), 1e-4f);
        // Clears the filter and zoom before the test ends, because RendererManager keeps them
        // after the screen closes.
        FunctionHelper.setFilterType(FilterType.NONE);
        ((SeekBar) latestPopup().getContentView().findViewById(R.id.seek_bar)).setProgress(0);
    }

    @Test
    public void j37_vrModeAndTheScreenScaleCycle() throws Exception {
        ControlLgActivity screen = open(ControlLgActivity.class);
        function(screen, R.id.vr_btn);
        TextView vr = latestPopup().getContentView().findViewById(R.id.vr_btn);
        // Index 1 of the compound drawables is the top drawable, whose resource shows the VR
        // state.
        assertEquals(R.drawable.ic_vr_on, shadowOf(vr.getCompoundDrawables()[1]).getCreatedFromResId());
        function(screen, R.id.vr_btn);
        assertEquals(R.drawable.ic_vr_off, shadowOf(vr.getCompoundDrawables()[1]).getCreatedFromResId());
        // Each tap on full_btn moves to the next scale. Four taps go through the cycle and end on
        // FULL, which leaves PlayInfo.screenScaleType as later tests expect.
        ScreenScaleType[] cycle = {ScreenScaleType.CUT_1_TO_1, ScreenScaleType.CUT_3_TO_4, ScreenScaleType.CUT_9_TO_16, ScreenScaleType.FULL};
        for (ScreenScaleType type : cycle) {
            function(screen, R.id.full_btn);
            assertEquals(type, PlayInfo.screenScaleType);
        }
    }

    @Test
    public void j40_savedFlightLimitsReachTheDroneAndItsAckIsShown() throws Exception {
        ControlLgActivity screen = open(ControlLgActivity.class);
        View params = settings(screen, R.id.params_btn);
        ((SeekBar) params.findViewById(R.id.altitude_sb)).setProgress(50);
        click(params.findViewById(R.id.save_params_btn));
        waitFor(() -> screen.getString(R.string.set_successfully).equals(ShadowToast.getTextOfLatestToast()));
        // The newest 0x0A command must carry the altitude limit the drone now holds.
        assertEquals(commands(0x0A).get(commands(0x0A).size() - 1).get("Limhigh"), drone.flight.limHigh);
    }

    @Test
    public void j41_aFlightIsRecordedFromTakeOffToLanding() throws Exception {
        ControlLgActivity screen = open(ControlLgActivity.class);
        FlightDao flights = new FlightDao(screen);
        int before = flights.queryAll().size();
        click(screen.findViewById(R.id.to_fly_btn));
        slideDialog();
        // Takes off and waits until the drone has climbed, then idles for two seconds so the
        // record has detail points to store.
        waitFor(() -> drone.flight.alt > 2);
        idle(2000);
        // Altitude 0.5 with phase 4 is the landed state that ends the record.
        drone.flight.alt = 0.5;
        drone.flight.phase = 4;
        waitFor(() -> flights.queryAll().size() > before);
        // The newest record must hold at least two detail points. This reads the first entry of
        // queryAll().
        assertTrue(flights.queryDetail(flights.queryAll().get(0).getDetail_id()).size() >= 2);
    }

    @Test
    public void j42_aCompassCalibrationShowsItsDialogUntilTheDroneIsCalibrated() throws Exception {
        ControlLgActivity screen = open(ControlLgActivity.class);
        // Past the first packets, which open no calibration dialog.
        idle(3000);
        // Counts the dialogs shown so far, so that shown and shown + 1 index the two dialogs this
        // frame brings up.
        int shown = ShadowDialog.getShownDialogs().size();
        // Both compass flags are cleared while InsCalib stays at 1, so only the compass needs
        // calibration.
        drone.sendFrame(FlightFrames.lgStatus8B(Map.of("MagXYCalib", 0, "MagZCalib", 0, "InsCalib", 1, "GpsNum", 14, "modeGps", 1)));
        // The stand-in's next packet reports the compass calibrated: the calibration dialog closes
        // and the level dialog follows.
        waitFor(() -> ShadowDialog.getShownDialogs().size() >= shown + 2);
        assertFalse(ShadowDialog.getShownDialogs().get(shown).isShowing());
        assertTrue(ShadowDialog.getShownDialogs().get(shown + 1).isShowing());
    }

    @Test
    public void j42_theGyroscopeDialogClosesWhileTheLevelIsStillUncalibrated() throws Exception {
        ControlHyActivity screen = open(ControlHyActivity.class);
        idle(3000);
        // From here on the test sends the telemetry itself.
        drone.flight.close();
        drone.sendFrame(FlightFrames.hyStatus8B(Map.of("InsCalib", 0, "MagXYCalib", 1, "MagZCalib", 1)));
        drone.sendFrame(FlightFrames.hyInfo9C(Map.of("MagNeedCal", 1, "RmoteVol", 90)));
        waitFor(() -> ReflectionHelpers.getField(screen, "gyroscopeF7Dialog") != null);
        GyroscopeF7Dialog gyroscope = ReflectionHelpers.getField(screen, "gyroscopeF7Dialog");
        assertTrue(gyroscope.isShowing());
        // Only MagNeedCal changes. InsCalib stays 0, and the dialog must still close.
        drone.sendFrame(FlightFrames.hyInfo9C(Map.of("MagNeedCal", 0, "RmoteVol", 90)));
        waitFor(() -> !gyroscope.isShowing());
    }

    @Test
    public void j43_theHackFlyFirmwareIsUpgradedPageByPageAndThenTheHintShows() throws Exception {
        ControlHyActivity screen = open(ControlHyActivity.class);
        // The version the drone reports when the screen asks for its settings.
        waitFor(() -> "160.021.0101".equals(SJBaseApplication.hyDroneVersion));
        View more = settings(screen, R.id.more_btn);
        upgrade(more);
        // The upgrade is finished when the drone's version equals the bundled firmware version.
        // The byte count is then compared with the bundled asset.
        waitFor(() -> HackFlyUpgradeUtils.FIRMWARE_VERSION.equals(drone.flight.hyVersion));
        try (InputStream bundled = screen.getAssets().open(HackFlyUpgradeUtils.FILE_NAME)) {
            assertEquals(bundled.available(), drone.flight.firmware.length);
        }
        // The drone now reports the bundled version: the next tap only shows the hint.
        drone.sendFrame(FlightFrames.identity9A(FlightController.HY_NAME, drone.flight.hyVersion, Map.of()));
        waitFor(() -> HackFlyUpgradeUtils.FIRMWARE_VERSION.equals(SJBaseApplication.hyDroneVersion));
        // The idle lets the upgrade requests settle before the 0x7E count is taken, so the final
        // equality shows the second tap sent none.
        idle(1500);
        int requests = commands(0x7E).size();
        upgrade(more);
        idle(500);
        assertTrue(ShadowToast.showedToast(screen.getString(R.string.text_low_hint)));
        assertEquals(requests, commands(0x7E).size());
    }

    @Test
    public void j43_onALanGuangDroneTheUpgradeEndsInTheTimeout() throws Exception {
        ControlLgActivity screen = open(ControlLgActivity.class);
        upgrade(settings(screen, R.id.more_btn));
        waitFor(() -> !commands(0x7E).isEmpty());
        // About 5.5 s with no answer to the 0x7E requests must end in the timeout toast.
        idle(5500);
        assertTrue(ShadowToast.showedToast(screen.getString(R.string.text_update_fail_timeout)));
    }

    /**
     * The upgrade button opens a confirmation alert, and the upgrade starts only after its
     * positive button is pressed.
     */
    private static void upgrade(View more) {
        click(more.findViewById(R.id.upgrade_btn));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void j46_theMusicEditModeOpensFromTheFunctionPanel() throws Exception {
        ControlLgActivity screen = open(ControlLgActivity.class);
        function(screen, R.id.music_btn);
        // Edit mode hides the parent of top_layout, not just top_layout itself.
        assertEquals(View.GONE, ((View) screen.findViewById(R.id.top_layout).getParent()).getVisibility());
        RadioGroup tracks = screen.editModeView.findViewById(R.id.music_rg);
        assertEquals(2, tracks.getChildCount());
        assertEquals(View.VISIBLE, screen.editModeView.getVisibility());
    }

    @Test
    public void j47_aReticleSwitchedOnInTheMoreTabShows() throws Exception {
        ControlLgActivity screen = open(ControlLgActivity.class);
        // isCross is static, so it is cleared first. The first tap then turns the reticle on,
        // whatever an earlier test left.
        MoreFragment.isCross = false;
        View more = settings(screen, R.id.more_btn);
        click(more.findViewById(R.id.btn_cross));
        assertEquals(View.VISIBLE, screen.ivCross.getVisibility());
        click(more.findViewById(R.id.btn_cross));
        assertEquals(View.GONE, screen.ivCross.getVisibility());
    }

    @Test
    public void j48_obstacleAndLongDistanceWarnings() throws Exception {
        ControlLgActivity screen = open(ControlLgActivity.class);
        drone.flight.alt = 10;
        drone.flight.armed = 2;
        drone.flight.phase = 2;
        // Built once, but sent again on every poll of waitFor until the obstacle popup shows.
        byte[] obstacle = FlightFrames.lgInfo9D(Map.of("OAWarn", 1, "OADis", 5));
        waitFor(() -> {
            drone.sendFrame(obstacle);
            return screen.oaWarnPopupWindow.isShowing();
        });
        SJBaseApplication.getSupportRelay();
        // 0.02 degrees of latitude is about 2.2 km, which brings up the long-distance warning. The
        // popup may still be null before it is first shown.
        drone.flight.lat += 0.02;
        waitFor(() -> screen.longDistanceWarnPopupWindow != null && screen.longDistanceWarnPopupWindow.isShowing());
    }
}
