package com.bravetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.bravetra.activity.MediaActivity;
import com.bravetra.entity.AlbumBean;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.standin.drone.DroneStandIn;
import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.utils.SPUtils;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the album tests share: the app pointed at the stand-in on 127.0.0.1, an empty save folder,
 * waiting for work on other threads while the main looper runs, and the paging of the FTP tabs.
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

    static SmartRefreshLayout refreshLayout(MediaActivity media, String tag) {
        return media.getSupportFragmentManager().findFragmentByTag(tag).requireView().findViewById(R.id.refreshLayout);
    }

    /**
     * Shows the tab and waits until the refresh it starts has ended; returns its refresh layout.
     */
    static SmartRefreshLayout showTab(MediaActivity media, int tab, String tag) throws InterruptedException {
        media.findViewById(tab).performClick();
        SmartRefreshLayout layout = refreshLayout(media, tag);
        waitFor(() -> layout.getState() == RefreshState.Refreshing);
        waitFor(() -> layout.getState() == RefreshState.None);
        return layout;
    }

    /**
     * From the first page of the drone's 30 files shown in the tab: a load-more that fails on a
     * brief network error (nothing answers on 127.0.0.2), then comes on the next try; a refresh
     * turns load more on, and after the drone's files are cut to 20 the next refresh turns it off.
     */
    static void pagesComeAgainAndEnd(DroneStandIn drone, MediaActivity media, String tag, List<AlbumBean> beans, String nameFormat) throws InterruptedException {
        waitFor(() -> beans.size() == 24);
        SmartRefreshLayout layout = refreshLayout(media, tag);
        BaseApplication.TARGET_HOST = "127.0.0.2";
        settle(layout, layout.autoLoadMore());
        BaseApplication.TARGET_HOST = "127.0.0.1";
        settle(layout, layout.autoLoadMore());
        assertEquals(30, beans.size());

        settle(layout, layout.autoRefresh());
        for (int i = 1; i <= 10; i++) new File(drone.ftp.root, String.format(nameFormat, i)).delete();
        settle(layout, layout.autoRefresh());
        assertEquals(20, beans.size());
        assertFalse(layout.autoLoadMore());
    }

    /**
     * Waits for the refresh or load-more that has just started to end.
     */
    static void settle(SmartRefreshLayout layout, boolean started) throws InterruptedException {
        assertTrue(started);
        waitFor(() -> layout.getState() == RefreshState.None);
    }
}
