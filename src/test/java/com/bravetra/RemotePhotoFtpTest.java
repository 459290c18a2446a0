/*
 * Browses the drone's photos over FTP against a DroneStandIn served on loopback, in pages of 24
 * thumbnails. The first test loads page one, triggers load-more for the remaining six, and checks
 * that destroying the activity empties the "picture" thumbnail cache. The second hands the live
 * bean list and the photo path pattern to a shared helper that covers a failed page being retried
 * and a short last page ending load-more. Beans come from the static
 * RemotePhotoFragment.getAlbumBeans, which both the wait conditions and the assertions read.
 */
package com.bravetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bravetra.activity.MediaActivity;
import com.bravetra.entity.AlbumBean;
import com.bravetra.fragment.RemotePhotoFragment;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.standin.drone.DroneStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/**
 * J14: the drone's photos over FTP, 24 thumbnails a page, and the thumbnail cache cleared on leaving.
 */
@RunWith(RobolectricTestRunner.class)
public class RemotePhotoFtpTest {

    @Test
    public void listsPagesOfThumbnailsAndClearsTheCache() throws Exception {
        Application app = AlbumTestSupport.app();
        // try-with-resources closes the drone once the test ends, even if an assertion fails.
        try (DroneStandIn drone = new DroneStandIn("127.0.0.1", "H264", "TCP").start()) {
            ActivityController<MediaActivity> controller = Robolectric.buildActivity(MediaActivity.class,
                    MediaActivity.intent(app, AlbumTestSupport.saveFolder(app).getPath())).setup();
            controller.get().findViewById(R.id.tab_remote_photo).performClick();
            // The first page holds 24 beans.
            AlbumTestSupport.waitFor(() -> RemotePhotoFragment.getAlbumBeans().size() == 24);
            AlbumBean first = RemotePhotoFragment.getAlbumBeans().get(0);
            // The listing runs newest first, so IMG_0030.jpg leads. Together with the six-item
            // second page below, that makes 30 photos.
            assertEquals("IMG_0030.jpg", first.getFtpName());
            // A non-empty file shows that the thumbnail was fetched, not only named.
            assertTrue(first.getThumbnail().length() > 0);

            // The fragment is found by its "remote_photo" tag. Its view holds both the refresh
            // layout and the grid.
            View fragmentView = controller.get().getSupportFragmentManager().findFragmentByTag("remote_photo").requireView();
            ((SmartRefreshLayout) fragmentView.findViewById(R.id.refreshLayout)).autoLoadMore();
            // Load-more asks for page two, and 24 + 6 = 30 beans.
            AlbumTestSupport.waitFor(() -> RemotePhotoFragment.getAlbumBeans().size() == 30);
            // The grid's adapter must follow the shared bean list and show all 30 photos.
            assertEquals(30, ((RecyclerView) fragmentView.findViewById(R.id.content_rv)).getAdapter().getItemCount());

            // The activity is taken through its full teardown, because the cache is cleared on
            // leaving.
            controller.pause().stop().destroy();
            // File.list() returns null for a missing directory, so this passes only if the
            // "picture" directory still exists and is empty.
            assertEquals(0, new File(app.getCacheDir(), "picture").list().length);
        }
    }

    /**
     * Paging edge cases run through AlbumTestSupport.pagesComeAgainAndEnd. It gets the drone, the
     * activity, the fragment tag, the live bean list and the format of the photo paths on the
     * drone.
     */
    @Test
    public void aFailedPageComesAgainAndAShorterAlbumEndsLoadMore() throws Exception {
        Application app = AlbumTestSupport.app();
        try (DroneStandIn drone = new DroneStandIn("127.0.0.1", "H264", "TCP").start()) {
            MediaActivity media = Robolectric.buildActivity(MediaActivity.class,
                    MediaActivity.intent(app, AlbumTestSupport.saveFolder(app).getPath())).setup().get();
            media.findViewById(R.id.tab_remote_photo).performClick();
            AlbumTestSupport.pagesComeAgainAndEnd(drone, media, "remote_photo", RemotePhotoFragment.getAlbumBeans(), "photo/IMG_%04d.jpg");
        }
    }
}
