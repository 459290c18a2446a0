/*
 * Runs the HackFly firmware upgrade against a drone started by DroneTestSupport. Both tests wait
 * for SJBaseApplication.protocol to become HACK_FLY, then bind the shared HackFlyUpgradeUtils
 * instance to a fresh Activity. The first test starts the request and checks the success dialog's
 * text, that the drone received the bundled asset byte for byte, and the version it was given. The
 * second test plays the drone's side by hand and checks that a reported failure stops further
 * pages and closes the dialog.
 */
package com.sj.baselibrary.utils;

import static com.valdelix.baselibrary.LinkTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.sj.baselibrary.DroneTestSupport;
import com.sj.baselibrary.R;
import com.sj.baselibrary.base.SJBaseApplication;
import com.sj.baselibrary.model.ProtocolEnum;
import com.standin.drone.DroneStandIn;
import com.standin.drone.FlightFrames;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;

/**
 * J43: the bundled firmware goes to a HackFly drone page by page and the result is shown (a drone
 * that does not answer: FlightSettingsTest).
 */
@RunWith(RobolectricTestRunner.class)
public class HackFlyUpgradeUtilsTest {

    private final DroneTestSupport link = new DroneTestSupport();

    @After
    public void tearDown() {
        link.stop();
    }

    @Test
    public void theFirmwareGoesPageByPageAndTheResultIsShown() throws Exception {
        DroneStandIn drone = link.start("HACK_FLY");
        // The protocol is known only once the drone's identity has been read over the link, which
        // can take up to 10 s.
        waitUntil("the drone's identity", 10000, () -> SJBaseApplication.protocol == ProtocolEnum.HACK_FLY);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // getInstance returns the same object in both tests, and init rebinds it to this test's
        // activity.
        HackFlyUpgradeUtils.getInstance().init(activity);
        HackFlyUpgradeUtils.getInstance().startRequest();
        String success = activity.getString(R.string.text_update_success);
        // The dialog's message is compared, not just its presence, so a dialog with other text
        // cannot pass.
        waitUntil("the success dialog", 10000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && success.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        try (InputStream in = activity.getAssets().open(HackFlyUpgradeUtils.FILE_NAME)) {
            // The firmware the drone assembled must equal the whole asset, so no page was lost,
            // repeated or reordered.
            assertArrayEquals(in.readAllBytes(), drone.flight.firmware);
        }
        assertEquals(HackFlyUpgradeUtils.FIRMWARE_VERSION, drone.flight.hyVersion);
    }

    /** A failure the drone reports during the transfer ends it: the page is not sent again and its dialog closes. */
    @Test
    public void aFailureDuringTheTransferEndsIt() throws Exception {
        DroneStandIn drone = link.start("HACK_FLY");
        waitUntil("the drone's identity", 10000, () -> SJBaseApplication.protocol == ProtocolEnum.HACK_FLY);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HackFlyUpgradeUtils.getInstance().init(activity);
        // The drone asks for page 0, then reports a firmware error (status 6).
        drone.sendFrame(FlightFrames.frame(0xFD, new byte[4]));
        // A 0x7D command at the drone shows the app answered the page request.
        waitUntil("page 0 at the drone", 5000, () -> !drone.commands(0x7D).isEmpty());
        // The payload is 25 bytes, all zero except the last, which carries the status.
        byte[] result = new byte[25];
        result[24] = 6;
        drone.sendFrame(FlightFrames.frame(0xFE, result));
        waitUntil("the failure toast", 5000, () -> ShadowToast.showedToast(activity.getString(R.string.text_update_fail_firmware_error)));
        // The first pause lets any page already on its way arrive before counting, and the count
        // must not grow in the 500 ms that follow.
        Thread.sleep(200);
        int pages = drone.commands(0x7D).size();
        Thread.sleep(500);
        assertEquals(pages, drone.commands(0x7D).size());
        // The most recent dialog shown must have been closed by the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
