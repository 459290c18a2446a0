/*
 * Browses the drone's videos over FTP. The DroneStandIn album starts with two videos, each with a
 * .thm file that becomes its cached thumbnail under cacheDir/video. The first test checks the
 * newest-first order, the thumbnail's cache path and content, and that destroying the activity
 * empties that cache. The second copies the first video up to 30 and reuses the shared paging
 * helper with the video path pattern.
 */
package com.bravetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bravetra.activity.MediaActivity;
import com.bravetra.entity.AlbumBean;
import com.bravetra.fragment.RemoteVideoFragment;
import com.standin.drone.DroneStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

/**
 * J15: the drone's videos over FTP with their .thm thumbnails, and the cache cleared on leaving.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteVideoFtpTest {

    @Test
    public void listsVideosWithThumbnailsAndClearsTheCache() throws Exception {
        Application app = AlbumTestSupport.app();
        try (DroneStandIn drone = new DroneStandIn("127.0.0.1", "H264", "TCP").start()) {
            ActivityController<MediaActivity> controller = Robolectric.buildActivity(MediaActivity.class,
                    MediaActivity.intent(app, AlbumTestSupport.saveFolder(app).getPath())).setup();
            controller.get().findViewById(R.id.tab_remote_video).performClick();
            // Two videos are expected.
            AlbumTestSupport.waitFor(() -> RemoteVideoFragment.getAlbumBeans().size() == 2);
            AlbumBean first = RemoteVideoFragment.getAlbumBeans().get(0);
            // VID_0002.mp4 comes before VID_0001.mp4 because the listing is newest first.
            assertEquals("VID_0002.mp4", first.getFtpName());
            // The thumbnail file takes the video's base name with a .thm extension and sits inside
            // the app's "video" cache directory.
            assertEquals(new File(app.getCacheDir(), "video/VID_0002.thm"), first.getThumbnail());
            assertTrue(first.getThumbnail().length() > 0);

            controller.pause().stop().destroy();
            // The "video" directory must still exist, because list() on a missing one returns
            // null, and it must be empty after teardown.
            assertEquals(0, new File(app.getCacheDir(), "video").list().length);
        }
    }

    @Test
    public void aFailedPageComesAgainAndAShorterAlbumEndsLoadMore() throws Exception {
        Application app = AlbumTestSupport.app();
        try (DroneStandIn drone = new DroneStandIn("127.0.0.1", "H264", "TCP").start()) {
            // The loop copies VID_0001's .mp4 and .thm into VID_0003 through VID_0030, which is 28
            // pairs. The album then holds 30 videos, enough for more than one page.
            for (int i = 3; i <= 30; i++) {
                for (String kind : new String[]{"mp4", "thm"}) {
                    Files.copy(new File(drone.ftp.root, "video/VID_0001." + kind).toPath(), new File(drone.ftp.root, String.format("video/VID_%04d.%s", i, kind)).toPath());
                }
            }
            MediaActivity media = Robolectric.buildActivity(MediaActivity.class,
                    MediaActivity.intent(app, AlbumTestSupport.saveFolder(app).getPath())).setup().get();
            media.findViewById(R.id.tab_remote_video).performClick();
            AlbumTestSupport.pagesComeAgainAndEnd(drone, media, "remote_video", RemoteVideoFragment.getAlbumBeans(), "video/VID_%04d.mp4");
        }
    }
}
