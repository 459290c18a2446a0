package com.standin.drone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.utils.SPUtils;
import com.valdelix.macrochip.sj.gps.pro.version.VersionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Stand-in for the phone that hosts the app: the part of the host only. It starts the drone
 * stand-in on 127.0.0.1, points the app's device and update-server settings at it, launches the
 * manifest's launcher activity under Robolectric with the manifest's application, opens the
 * activities the app starts and closes those it finishes, and for app.seconds (default 30) prints
 * what the screen on top shows (its visible texts, an open dialog's, a new toast) whenever it
 * changes. It is run by name, not by the plain test run:
 * <pre>mvn test -Dtest=AppHost -Dapp.seconds=30 [-Ddrone.protocol=HACK_FLY]</pre>
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

    @Test
    public void run() throws Exception {
        long seconds = Long.getLong("app.seconds", 30);
        Application app = RuntimeEnvironment.getApplication();
        try (DroneStandIn drone = new DroneStandIn("127.0.0.1", System.getProperty("drone.stream", "H264"),
                System.getProperty("drone.transport", "TCP")).start()) {
            SPUtils.getInstance(app).putString(BaseApplication.KEY_TARGET_HOST, drone.host);
            SPUtils.getInstance(app).putString(VersionManager.KEY_SERVER, "http://" + drone.host + ":" + UpdateServer.PORT);
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
            open(launcher.setClassName(app, found.get(0).activityInfo.name));
            String shown = "";
            for (long end = System.currentTimeMillis() + seconds * 1000; System.currentTimeMillis() < end && !stack.isEmpty(); ) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                follow();
                if (stack.isEmpty()) break;
                String now = screen(stack.peek().get());
                if (!now.equals(shown)) {
                    System.out.println(now);
                    shown = now;
                }
            }
        }
    }

    private void open(Intent intent) throws ClassNotFoundException {
        if (!stack.isEmpty()) stack.peek().pause().stop();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        stack.push(Robolectric.buildActivity(type, intent).setup());
    }

    /**
     * Opens what the activity on top started, and closes it once it finished.
     */
    private void follow() throws ClassNotFoundException {
        Activity top = stack.peek().get();
        Intent next = shadowOf(top).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            open(next);
        } else if (top.isFinishing()) {
            stack.pop().pause().stop().destroy();
            if (!stack.isEmpty()) stack.peek().restart().resume();
        }
    }

    private static String screen(Activity activity) {
        List<String> texts = new ArrayList<>();
        texts(activity.getWindow().getDecorView(), texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            texts.add("| dialog:");
            texts(dialog.getWindow().getDecorView(), texts);
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) texts.add("| toast: " + toast);
        return "[" + activity.getClass().getSimpleName() + "] " + String.join(" | ", texts);
    }

    private static void texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
