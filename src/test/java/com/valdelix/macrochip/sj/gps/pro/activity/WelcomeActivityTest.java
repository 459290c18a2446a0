/*
 * Tests the start screen under Robolectric. It covers link status and product name reported by a
 * local drone, the update prompt from a local update server, the product picker, the permission
 * check before the guide, the album and video editor launches, the support menu, and the hidden
 * ways into the log list. A test that starts a server stores it in `server`, and teardown closes
 * it before ending the application's link. Waits use either `run`, which advances the main looper
 * in 100 ms steps with short real sleeps, or `waitUntil` from the shared link helpers.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import static com.valdelix.baselibrary.LinkTestSupport.startDrone;
import static com.valdelix.baselibrary.LinkTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bravetra.activity.MediaActivity;
import com.sj.baselibrary.base.SJBaseApplication;
import com.sj.baselibrary.utils.SendSettingParamsUtils;
import com.sj.baselibrary.utils.SettingSPUtils;
import com.standin.drone.DroneStandIn;
import com.standin.drone.UpdateServer;
import com.valdelix.baselibrary.activity.LogListActivity;
import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.utils.LogRecordUtils;
import com.valdelix.baselibrary.utils.SPUtils;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.videoeditor.SelectActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * The start screen's jobs J01 to J08.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    /**
     * The two storage permissions, always granted together by the album, video editor and control
     * tests.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Holds either the drone or the update server, both closed the same way. It stays null in
     * tests that start neither, hence the null check in teardown.
     */
    private AutoCloseable server;

    @Before
    public void pointTheLinkHere() {
        SPUtils.getInstance(RuntimeEnvironment.getApplication()).putString(BaseApplication.KEY_TARGET_HOST, "127.0.0.1");
    }

    @After
    public void tearDown() throws Exception {
        // Closes only what this test started.
        if (server != null) server.close();
        RuntimeEnvironment.getApplication().onTerminate();
    }

    private WelcomeActivity start() {
        return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    }

    /**
     * Grants on the application, so only activities built afterwards see the permissions. j04
     * relies on this by building its second screen after granting.
     */
    private static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /**
     * Runs the main looper, its clock ten times as fast as real time, until the condition holds.
     */
    private static void run(String what, BooleanSupplier condition) throws InterruptedException {
        // The limit is 15 s of real time, checked before each step, so even a condition that is
        // already true still gets one idle step.
        long end = System.currentTimeMillis() + 15000;
        do {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // Each pass moves the looper clock 100 ms and sleeps about 10 ms. For example, 15 s of
            // real time allows up to about 1500 passes, or roughly 150 s of looper time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        } while (!condition.getAsBoolean());
    }

    /**
     * Unlike GuideTest's helper, this returns null when no activity was started. j04 relies on
     * that.
     */
    private static Intent next(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void j01_showsTheLinkAndTheProductOfTheDrone() throws Exception {
        // Kept in `server` so teardown closes the drone even if an assertion fails.
        DroneStandIn drone = startDrone("H264", "TCP");
        server = drone;
        WelcomeActivity activity = start();
        run("connected", () -> activity.versionTv.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.text_connect), activity.versionTv.getText().toString());
        // As the flight screen does on opening: the drone answers with its customer code (JYLGMK01).
        SendSettingParamsUtils.getInstance().requestSet();
        // The product label must change to JY018 once the customer code comes back.
        run("the product name", () -> "JY018".equals(activity.productNameTv.getText().toString()));
        // The relay request frame, whose last byte is the application's relay-support constant.
        byte[] relay = {-1, 83, 84, SJBaseApplication.RELAY_SUPPORT};
        // Moves the looper five seconds ahead so the timed relay requests come due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        run("the relay requests", () -> drone.received.stream().filter(d -> Arrays.equals(d, relay)).count() >= 3);
        Thread.sleep(200);
        // After waiting for three requests and pausing 200 ms, exactly three must have arrived, so
        // sending stops at three and does not repeat.
        assertEquals(3, drone.received.stream().filter(d -> Arrays.equals(d, relay)).count());
    }

    @Test
    public void j01_aClosedStartScreenNoLongerShowsTheLink() throws Exception {
        server = startDrone("H264", "TCP");
        // The screen goes through its whole lifecycle before the link is up.
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().pause().stop().destroy().get();
        // A firmware version appearing shows that the link did come up after the screen was
        // destroyed.
        run("the link", () -> !TextUtils.isEmpty(PlayInfo.firmwareVer));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The destroyed screen's version label must stay hidden even though the link is now
        // connected.
        assertEquals(View.GONE, activity.versionTv.getVisibility());
    }

    @Test
    public void j02_aNewerVersionOffersTheUpdatePage() throws Exception {
        server = new UpdateServer().start();
        WelcomeActivity activity = start();
        // This waits in real time, up to 10 s, for the version check against the local update
        // server to raise its dialog.
        waitUntil("the update dialog", 10000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("APP有新版本，建议更新", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent intent = next(activity);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Accepting the update opens a plain VIEW intent on the update server's page at its fixed
        // port.
        assertEquals("http://127.0.0.1:" + UpdateServer.PORT + "/app.html", intent.getDataString());
    }

    @Test
    public void j03_theProductPickerSetsTheLabelAndSavesTheDroneType() {
        WelcomeActivity activity = start();
        // The drone type is set before the picker opens, and the saved type is checked against
        // this same value at the end.
        SJBaseApplication.DRONE_TYPE = 3;
        activity.productNameTv.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // Options in the picker are found by a tag equal to their label.
        popup.getContentView().findViewWithTag("JY05").performClick();
        assertEquals("JY05", activity.productNameTv.getText().toString());
        assertFalse(popup.isShowing());
        assertEquals(3, SettingSPUtils.getInstance().getDroneType());
    }

    @Test
    public void j04_controlOpensTheGuideOnlyWithThePermissions() {
        ActivityController<WelcomeActivity> refused = Robolectric.buildActivity(WelcomeActivity.class).setup();
        refused.get().controlBtn.performClick();
        // Pausing and resuming stands in for returning from the permission prompt without granting
        // anything.
        refused.pause().resume();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", next(refused.get()).getAction());
        // After the permission request, no further screen was started, so the guide stayed closed.
        assertEquals(null, next(refused.get()));
        assertEquals(refused.get().getString(R.string.error_permissions), ShadowToast.getTextOfLatestToast());

        grant(STORAGE);
        // With storage, audio and both location permissions granted, a newly built screen opens
        // the guide and creates the save folder.
        grant(Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        WelcomeActivity granted = start();
        granted.controlBtn.performClick();
        assertEquals(GuideActivity.class.getName(), next(granted).getComponent().getClassName());
        assertTrue(new File(BaseApplication.SAVE_PATH).isDirectory());
    }

    @Test
    public void j05_theAlbumOpensOnTheSaveFolder() {
        grant(STORAGE);
        WelcomeActivity activity = start();
        activity.findViewById(R.id.album_btn).performClick();
        Intent intent = next(activity);
        assertEquals(MediaActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(new File(BaseApplication.SAVE_PATH).isDirectory());
    }

    @Test
    public void j06_theVideoEditorListsTheVideosOfTheSaveFolder() throws Exception {
        grant(STORAGE);
        WelcomeActivity activity = start();
        // Makes sure the save folder exists before the test files are created in it.
        SJBaseApplication.getInstance().initMainSaveFilePath();
        File old = new File(BaseApplication.SAVE_PATH, "a.mp4"), recent = new File(BaseApplication.SAVE_PATH, "b.mp4");
        // The jpg is there to show that files other than videos are left out of the editor's list.
        assertTrue(old.createNewFile() && recent.createNewFile() && new File(BaseApplication.SAVE_PATH, "c.jpg").createNewFile());
        // b.mp4 gets the later timestamp (2,000,000 ms against 1,000,000 ms), so it must be listed
        // first.
        old.setLastModified(1000000L);
        recent.setLastModified(2000000L);
        activity.videoEditorBtn.performClick();
        Intent intent = next(activity);
        assertEquals(SelectActivity.class.getName(), intent.getComponent().getClassName());
        // The editor is built from the very intent the start screen sent, so it reads the same
        // extras.
        ListView list = Robolectric.buildActivity(SelectActivity.class, intent).setup().get().findViewById(R.id.video_lv);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("b.mp4", list.getAdapter().getItem(0));
        assertEquals("a.mp4", list.getAdapter().getItem(1));
    }

    @Test
    public void j07_theSupportMenuOpensItsScreens() {
        WelcomeActivity activity = start();
        activity.learnBtn.performClick();
        assertEquals(TeachVideoActivity.class.getName(), next(activity).getComponent().getClassName());
        activity.supportBtn.performClick();
        Intent intent = next(activity);
        assertEquals(SupportItemActivity.class.getName(), intent.getComponent().getClassName());
        SupportItemActivity menu = Robolectric.buildActivity(SupportItemActivity.class, intent).setup().get();
        // Buttons and the screens they open are matched by index.
        int[] buttons = {R.id.manual_btn, R.id.problems_btn, R.id.teach_btn};
        Class<?>[] screens = {QuickStartActivity.class, SupportActivity.class, TeachVideoActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            menu.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), next(menu).getComponent().getClassName());
        }
        menu.findViewById(R.id.back_btn).performClick();
        // Runs the looper so the back button's finish has been processed before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void j08_aLongPressOrNineQuickTapsOpenTheLogList() {
        // Logged before the start screen opens, so the log list must already contain this line.
        LogRecordUtils.addLog("J08 log line");
        WelcomeActivity activity = start();
        activity.contentLayout.performLongClick();
        Intent intent = next(activity);
        assertEquals(LogListActivity.class.getName(), intent.getComponent().getClassName());
        LogListActivity logs = Robolectric.buildActivity(LogListActivity.class, intent).setup().get();
        // The log list is the first child of the activity's content view.
        ListView list = (ListView) ((ViewGroup) logs.findViewById(android.R.id.content)).getChildAt(0);
        boolean shown = false;
        // Every row is scanned because the line's position depends on what else has been logged.
        for (int i = 0; i < list.getAdapter().getCount(); i++) shown |= String.valueOf(list.getAdapter().getItem(i)).contains("J08 log line");
        assertTrue(shown);

        SupportActivity support = Robolectric.buildActivity(SupportActivity.class).setup().get();
        // The nine taps go back to back with no looper time between them.
        for (int i = 0; i < 9; i++) support.findViewById(R.id.image_iv).performClick();
        assertEquals(LogListActivity.class.getName(), next(support).getComponent().getClassName());
    }
}
