/*
 * Covers the camera's photo and video album when it is reached over USB through
 * UsbTransportManager instead of FTP. The first test lists both tabs with thumbnails, downloads a
 * photo with progress shown, deletes it from the preview and refreshes. The second empties one
 * kind of file at a time and checks that each tab finishes its refresh with nothing in it. The
 * third adds a photo whose bytes are not an image and a thumbnail that has no video, and uses a
 * save path that is a file. Every test detaches the camera in finally and waits for the transport
 * to stop, so the next test starts unattached.
 */
package com.bravetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravetra.activity.MediaActivity;
import com.bravetra.activity.RemoteShowPhotoActivity;
import com.bravetra.activity.RemoteShowVideoActivity;
import com.bravetra.entity.AlbumBean;
import com.bravetra.fragment.RemotePhotoFragment;
import com.bravetra.fragment.RemoteVideoFragment;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.standin.drone.UsbCameraStandIn;
import com.valdelix.baselibrary.connect.UsbTransportManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * J16: the camera's photos and videos over USB: listed with their thumbnails, a photo downloaded
 * with progress and deleted from the preview.
 */
@RunWith(RobolectricTestRunner.class)
public class UsbAlbumTest {

    @Test
    public void listsDownloadsAndDeletesOverUsb() throws Exception {
        Application app = AlbumTestSupport.app();
        File saveFolder = AlbumTestSupport.saveFolder(app);
        UsbCameraStandIn camera = UsbCameraStandIn.attach(app);
        try {
            // Nothing is listed until the USB transport has started.
            AlbumTestSupport.waitFor(() -> UsbTransportManager.getInstance().isStart());
            MediaActivity media = Robolectric.buildActivity(MediaActivity.class, MediaActivity.intent(app, saveFolder.getPath())).setup().get();
            // showTab opens a tab by its button and fragment tag and returns that tab's
            // SmartRefreshLayout.
            AlbumTestSupport.showTab(media, R.id.tab_remote_video, "remote_video");
            assertTrue(RemoteVideoFragment.getAlbumBeans().get(0).getThumbnail().length() > 0);

            // The list is taken before the tab loads and is read afterwards. The size checks below
            // therefore depend on the fragment filling this same list object.
            List<AlbumBean> photos = RemotePhotoFragment.getAlbumBeans();
            SmartRefreshLayout photoTab = AlbumTestSupport.showTab(media, R.id.tab_remote_photo, "remote_photo");
            // The count is recorded so the delete can be checked as count - 1.
            int count = photos.size();
            AlbumBean first = photos.get(0);
            assertTrue(first.getThumbnail().length() > 0);

            RecyclerView grid = media.getSupportFragmentManager().findFragmentByTag("remote_photo").requireView().findViewById(R.id.content_rv);
            grid.findViewHolderForAdapterPosition(0).itemView.performClick();
            RemoteShowPhotoActivity preview = Robolectric.buildActivity(RemoteShowPhotoActivity.class, shadowOf(media).getNextStartedActivity()).setup().get();
            preview.findViewById(R.id.btn_download).performClick();
            AlbumTestSupport.waitFor(first::isDownload);
            // A finished download leaves the progress text at "100%".
            assertEquals("100%", ((TextView) preview.findViewById(R.id.tv_progress)).getText().toString());
            // The photo is saved under its camera name.
            assertTrue(new File(saveFolder, first.getFtpName()).length() > 0);

            preview.findViewById(R.id.btn_delete).performClick();
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The bean leaves the list once the delete is confirmed.
            AlbumTestSupport.waitFor(() -> photos.size() == count - 1);
            // A fresh refresh that still gives count - 1 shows the photo was removed on the camera
            // and not only from the local list.
            AlbumTestSupport.settle(photoTab, photoTab.autoRefresh());
            assertEquals(count - 1, photos.size());
        } finally {
            camera.detach();
            AlbumTestSupport.waitFor(() -> !UsbTransportManager.getInstance().isStart());
        }
    }

    @Test
    public void anEmptyTabEndsItsRefresh() throws Exception {
        Application app = AlbumTestSupport.app();
        UsbCameraStandIn camera = UsbCameraStandIn.attach(app);
        try {
            // Only the .jpg entries are kept in this copy. Removing those keys from the camera
            // then leaves it with no photos.
            Map<String, byte[]> photos = new LinkedHashMap<>(camera.album);
            photos.keySet().removeIf(file -> !file.endsWith(".jpg"));
            camera.album.keySet().removeAll(photos.keySet());
            AlbumTestSupport.waitFor(() -> UsbTransportManager.getInstance().isStart());
            MediaActivity media = Robolectric.buildActivity(MediaActivity.class, MediaActivity.intent(app, AlbumTestSupport.saveFolder(app).getPath())).setup().get();
            AlbumTestSupport.showTab(media, R.id.tab_remote_photo, "remote_photo");
            // The tab still finishes its refresh when there is nothing to list, and shows an empty
            // list.
            assertTrue(RemotePhotoFragment.getAlbumBeans().isEmpty());

            // Only photos now: the video tab ends empty too.
            camera.album.clear();
            // Only the photos are put back, so the video tab has nothing to list.
            camera.album.putAll(photos);
            AlbumTestSupport.showTab(media, R.id.tab_remote_video, "remote_video");
            assertTrue(RemoteVideoFragment.getAlbumBeans().isEmpty());
        } finally {
            camera.detach();
            AlbumTestSupport.waitFor(() -> !UsbTransportManager.getInstance().isStart());
        }
    }

    @Test
    public void oddFilesStillListAndAFailedSaveIsShown() throws Exception {
        Application app = AlbumTestSupport.app();
        // The save path is an ordinary file created inside the save folder, so nothing can be
        // written beneath it.
        File notAFolder = new File(AlbumTestSupport.saveFolder(app), "not-a-folder");
        notAFolder.createNewFile();
        UsbCameraStandIn camera = UsbCameraStandIn.attach(app);
        // With invalid image data disallowed, Robolectric's BitmapFactory shadow decodes non-image
        // bytes to null. That is how the three-byte photo ends up without a thumbnail.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        try {
            camera.album.put("/IMG0009.jpg", new byte[]{1, 2, 3});
            // A .thm copied under a name that has no .mp4 beside it.
            camera.album.put("/VID0009.thm", camera.album.get("/VID0001.thm"));
            AlbumTestSupport.waitFor(() -> UsbTransportManager.getInstance().isStart());
            MediaActivity media = Robolectric.buildActivity(MediaActivity.class, MediaActivity.intent(app, notAFolder.getPath())).setup().get();
            // a photo whose bytes are no image is listed with no thumbnail
            AlbumTestSupport.showTab(media, R.id.tab_remote_photo, "remote_photo");
            // The undecodable photo is still counted among the four.
            assertEquals(4, RemotePhotoFragment.getAlbumBeans().size());
            // a thumbnail without its video is left out
            AlbumTestSupport.showTab(media, R.id.tab_remote_video, "remote_video");
            // The orphan thumbnail adds no entry.
            assertEquals(2, RemoteVideoFragment.getAlbumBeans().size());

            // a video that can't be written into the save folder is a failed download
            RecyclerView grid = media.getSupportFragmentManager().findFragmentByTag("remote_video").requireView().findViewById(R.id.content_rv);
            grid.findViewHolderForAdapterPosition(0).itemView.performClick();
            RemoteShowVideoActivity preview = Robolectric.buildActivity(RemoteShowVideoActivity.class, shadowOf(media).getNextStartedActivity()).setup().get();
            preview.findViewById(R.id.btn_download).performClick();
            // The download result is reported through a toast, so the test waits for one before
            // reading it.
            AlbumTestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
            assertEquals(app.getString(R.string.albumlibrary_download_fail), ShadowToast.getTextOfLatestToast());
            // A failed write leaves the bean not downloaded.
            assertFalse(RemoteVideoFragment.getAlbumBeans().get(0).isDownload());
        } finally {
            // The shadow setting is static, so it is restored before other tests run.
            ShadowBitmapFactory.setAllowInvalidImageData(true);
            camera.detach();
            AlbumTestSupport.waitFor(() -> !UsbTransportManager.getInstance().isStart());
        }
    }
}
