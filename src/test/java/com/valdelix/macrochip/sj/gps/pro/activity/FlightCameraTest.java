/*
 * Exercises the flight screen's camera functions through the activities and the drone connection
 * set up by FlightTest. Each test opens a screen, taps the shutter or a function-panel entry, and
 * then waits for an observable result: a file count that grows, a toast, a command sent to the
 * drone, or a value the drone now holds. Most checks record a count before the action, so files
 * left by earlier tests do not count.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.view.View;
import android.widget.SeekBar;

import com.sj.baselibrary.view.CameraButton;
import com.valdelix.baselibrary.utils.SPUtils;
import com.valdelix.macrochip.sj.gps.pro.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The camera on the flight screen: J25 to J28, J34, J44 and J45.
 */
public class FlightCameraTest extends FlightTest {

    @Test
    public void j25_theShutterSavesAPhoto() throws Exception {
        ControlLgActivity screen = open(ControlLgActivity.class);
        waitForVideo();
        // The count of .jpg files is taken before the tap, so the wait only passes once this tap
        // adds a file.
        int before = saved(".jpg").size();
        click(screen.findViewById(R.id.shut_btn));
        waitFor(() -> saved(".jpg").size() > before);
    }

    @Test
    public void j26_recordsAVideoWithTheChronometer() throws Exception {
        ControlLgActivity screen = open(ControlLgActivity.class);
        // Switches the shutter from photo to video before the count is taken and the shutter is
        // tapped.
        click(screen.btnSwitchShoot);
        int before = saved(".mp4").size();
        click(screen.findViewById(R.id.shut_btn));
        // Recording has begun only when the "video" command went out and the chronometer became
        // visible. Both must hold in the same poll.
        waitFor(() -> sent("video") && screen.videoTimeChronometer.getVisibility() == View.VISIBLE);
        // Lets the recording run for a while before the second tap stops it.
        idle(2000);
        click(screen.findViewById(R.id.shut_btn));
        waitFor(() -> saved(".mp4").size() > before);
        // Once the file is saved, the chronometer must be hidden as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, screen.videoTimeChronometer.getVisibility());
    }

    @Test
    public void j27_theCameraModePopupSwitchesTheShutter() throws Exception {
        ControlLgActivity screen = open(ControlLgActivity.class);
        CameraButton shutter = screen.findViewById(R.id.shut_btn);
        click(screen.cameraMode);
        // The camera-mode popup is read back from the application shadow, because the activity
        // holds no handle to it.
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_camera_mode_video));
        assertEquals(CameraButton.Mode.VIDEO, shutter.getMode());
        assertEquals(R.drawable.ic_camera_mode_video, image(screen.cameraMode));
        click(screen.cameraMode);
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_camera_mode_time_lapse_photography));
        assertEquals(CameraButton.Mode.TIME_LAPSE_PHOTOGRAPHY, shutter.getMode());
        // After the time-lapse pick the popup is still open. The video pick is not checked for
        // this.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void j28_thePanoramaTurnsTheDroneAndStitches() throws Exception {
        ControlLgActivity screen = panoramaInFlight();
        int before = saved(".jpg").size();
        // The drone is in the air at 10 m in panorama mode, so the shutter starts the panorama
        // run.
        click(screen.findViewById(R.id.shut_btn));
        waitFor(() -> "合成成功！".equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one new .jpg must exist after the toast appears, not merely more than before.
        assertEquals(before + 1, saved(".jpg").size());
    }

    @Test
    public void j28_theSpinningShutterStopsWithTheScreen() throws Exception {
        ControlLgActivity screen = panoramaInFlight();
        click(screen.findViewById(R.id.shut_btn));
        // Reads the shutter's private animator by reflection. It must be spinning after the tap so
        // that the later check proves the screen's teardown stopped it.
        ValueAnimator spin = ReflectionHelpers.getField(screen.findViewById(R.id.shut_btn), "animator");
        assertTrue(spin.isRunning());
        // Pauses, stops and destroys the activity through its lifecycle controller, then clears
        // the reference.
        controller.pause().stop().destroy();
        controller = null;
        assertFalse(spin.isRunning());
    }

    /** The LAN_GUANG screen with the drone flying at 10 m and the camera in panorama mode. */
    private ControlLgActivity panoramaInFlight() throws Exception {
        ControlLgActivity screen = open(ControlLgActivity.class);
        // Altitude 10 with armed and phase both set to 2 is the in-flight state that the panorama
        // test relies on.
        drone.flight.alt = 10;
        drone.flight.armed = 2;
        drone.flight.phase = 2;
        function(screen, R.id.btn_camera_panoramic);
        return screen;
    }

    @Test
    public void j34_aHandStartsTheGesturePhoto() throws Exception {
        ControlLgActivity screen = open(ControlLgActivity.class, "JPEG");
        // The gesture-photo entry needs the slide confirmation before the function button shows
        // the gesture icon.
        function(screen, R.id.gesture_photo_btn);
        slideDialog();
        assertEquals(R.drawable.icon_function_gesture, image(screen.functionBtn));
        int before = saved(".jpg").size();
        // The photo count was taken before the hand is shown, so the saved file comes from the
        // gesture.
        showHand(screen);
        waitFor(() -> saved(".jpg").size() > before);
    }

    /** The HackFly screen's gesture video records in whatever mode the camera was left, here panorama. */
    @Test
    public void j34_aHandStartsAVideoOnTheHackFlyScreenInAnyCameraMode() throws Exception {
        ControlHyActivity screen = open(ControlHyActivity.class, "JPEG");
        // Panorama is chosen first. The test then expects the gesture to record video and leave
        // the shutter in VIDEO mode anyway.
        function(screen, R.id.btn_camera_panoramic);
        function(screen, R.id.gesture_video_btn);
        slideDialog();
        showHand(screen);
        waitFor(() -> screen.isRecord && sent("video"));
        assertEquals(CameraButton.Mode.VIDEO, ((CameraButton) screen.findViewById(R.id.shut_btn)).getMode());
    }

    @Test
    public void j44_theCardStatusAndItsFormat() throws Exception {
        ControlLgActivity screen = open(ControlLgActivity.class);
        android.widget.TextView status = screen.findViewById(R.id.sd_stream_tv);
        // The card status shows used over total capacity as reported by the drone. Formatting
        // starts only after a tap and confirmation in the dialog.
        waitFor(() -> "30.00G/60.00G".equals(status.getText().toString()));
        click(status);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        waitFor(() -> screen.getString(R.string.status_formatted_successfully).equals(status.getText().toString()));
    }

    @Test
    public void j45_theNightModeIsSentKeptAndSentAgainAfterAPhoto() throws Exception {
        ControlLgActivity screen = open(ControlLgActivity.class);
        function(screen, R.id.btn_night_mode);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.night_seek_bar)).setProgress(20);
        dialog.findViewById(R.id.night_send_btn).performClick();
        waitFor(() -> drone.flight.nightMode == 20);
        assertEquals(20, SPUtils.getInstance(screen).getInt("night", 16));
        // The drone's value is cleared, so that reaching 20 again after the photo proves the
        // setting was sent again, not just left in place.
        drone.flight.nightMode = 0;
        waitForVideo();
        click(screen.findViewById(R.id.shut_btn));
        waitFor(() -> drone.flight.nightMode == 20);
    }
}
