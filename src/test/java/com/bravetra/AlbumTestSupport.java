package com.bravetra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.utils.SPUtils;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * What the album tests share: the app pointed at the stand-in on 127.0.0.1, an empty save folder,
 * and waiting for work on other threads while the main looper runs.
 */
final class AlbumTestSupport {

    static Application app() {
        Application app = RuntimeEnvironment.getApplication();
        SPUtils.getInstance(app).putString(BaseApplication.KEY_TARGET_HOST, "127.0.0.1");
        BaseApplication.TARGET_HOST = "127.0.0.1";
        return app;
    }

    static File saveFolder(Application app) {
        File folder = new File(app.getFilesDir(), "DCIM");
        folder.mkdirs();
        return folder;
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
