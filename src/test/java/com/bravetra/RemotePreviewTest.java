/*
 * Opens a drone photo from the remote grid in RemoteShowPhotoActivity, downloads it into the save
 * folder, then deletes it on the drone after confirmation. The grid, the preview and the static
 * bean list share the same AlbumBean objects, so a download or delete in the preview must appear
 * in all three. Robolectric does not start activities on its own, so the preview is built from the
 * intent the grid recorded.
 */
package com.bravetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bravetra.activity.MediaActivity;
import com.bravetra.activity.RemoteShowPhotoActivity;
import com.bravetra.entity.AlbumBean;
import com.bravetra.fragment.RemotePhotoFragment;
import com.standin.drone.DroneStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/**
 * J17: a drone photo opened from the grid, downloaded into the save folder and deleted on the
 * drone; the grid and the preview follow.
 */
@RunWith(RobolectricTestRunner.class)
public class RemotePreviewTest {

    @Test
    public void downloadsAndDeletesTheShownPhoto() throws Exception {
        Application app = AlbumTestSupport.app();
        File saveFolder = AlbumTestSupport.saveFolder(app);
        try (DroneStandIn drone = new DroneStandIn("127.0.0.1", "H264", "TCP").start()) {
            MediaActivity media = Robolectric.buildActivity(MediaActivity.class, MediaActivity.intent(app, saveFolder.getPath())).setup().get();
            media.findViewById(R.id.tab_remote_photo).performClick();
            // Tapping needs the first page of 24 thumbnails in place.
            AlbumTestSupport.waitFor(() -> RemotePhotoFragment.getAlbumBeans().size() == 24);
            RecyclerView grid = media.getSupportFragmentManager().findFragmentByTag("remote_photo").requireView().findViewById(R.id.content_rv);
            // Position 1 is the second newest photo, IMG_0029.jpg.
            grid.findViewHolderForAdapterPosition(1).itemView.performClick();
            // getNextStartedActivity returns the intent recorded when the grid tried to open the
            // preview.
            Intent open = shadowOf(media).getNextStartedActivity();
            ActivityController<RemoteShowPhotoActivity> preview = Robolectric.buildActivity(RemoteShowPhotoActivity.class, open).setup();
            // This is the same bean object that the preview shows, so its isDownload flag tracks
            // the download.
            AlbumBean shown = RemotePhotoFragment.getAlbumBeans().get(1);

            preview.get().findViewById(R.id.btn_download).performClick();
            AlbumTestSupport.waitFor(shown::isDownload);
            // Matching lengths show the whole file was copied from the drone's photo folder into
            // the save folder.
            assertEquals(new File(saveFolder, "IMG_0029.jpg").length(), new File(drone.ftp.root, "photo/IMG_0029.jpg").length());
            // A downloaded photo leaves its download button disabled.
            assertFalse(preview.get().findViewById(R.id.btn_download).isEnabled());
            // The grid row has to show its downloaded marker without being reloaded, because it
            // reads the shared bean.
            assertEquals(View.VISIBLE, grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_downloaded).getVisibility());

            preview.get().findViewById(R.id.btn_delete).performClick();
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // One delete takes the list from 24 to 23.
            AlbumTestSupport.waitFor(() -> RemotePhotoFragment.getAlbumBeans().size() == 23);
            // The file is gone on the drone side as well, not only from the list.
            assertFalse(new File(drone.ftp.root, "photo/IMG_0029.jpg").exists());
            assertFalse(RemotePhotoFragment.getAlbumBeans().contains(shown));
            // The preview's static adapter and the grid's adapter must both drop the deleted
            // photo.
            assertEquals(23, RemoteShowPhotoActivity.getAdapter().getItemCount());
            assertEquals(23, grid.getAdapter().getItemCount());
            preview.pause().stop().destroy();
            // Destroying the preview clears its static adapter to null.
            assertNull(RemoteShowPhotoActivity.getAdapter());
        }
    }
}
