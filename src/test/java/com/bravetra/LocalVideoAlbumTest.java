/*
 * Lists the save folder's videos grouped under full-format day titles, newest day first, and
 * deletes a selected one. Two copies of one generated MP4 get modification times one day apart;
 * only the newer gets a duration. The test then reads the rows, selects and deletes the older
 * video through edit mode and the confirmation dialog, and finally reloads with no stored locale.
 * The time zone and Setting.locale it changes are static, so restoreTimeZone puts them back after
 * each run.
 */
package com.bravetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.media.MediaMetadataRetriever;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravetra.activity.MediaActivity;
import com.bravetra.adapter.PhotoAdapter;
import com.bravetra.entity.Setting;
import com.standin.drone.DroneStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * J13: the save folder's videos, newest first under their day titles with durations; a selected
 * one deleted after confirmation.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalVideoAlbumTest {

    /**
     * TimeZone.setDefault(null) resets the JVM default to the zone it started with. Setting.locale
     * is static and is nulled near the end of the test, so it must be restored here or later tests
     * would see it cleared.
     */
    @After
    public void restoreTimeZone() {
        TimeZone.setDefault(null);
        Setting.locale = Locale.getDefault();
    }

    @Test
    public void listsVideosByDayAndDeletesTheSelection() throws Exception {
        // A fixed zone pins which calendar day each modification time falls on. Both the app's
        // grouping and the expected title below use the default zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        Application app = AlbumTestSupport.app();
        File folder = AlbumTestSupport.saveFolder(app);
        // The ffmpeg arguments produce one second of a 160x120 test pattern encoded as H.264 in
        // MP4. Both files below get these same bytes, so only their modification times and
        // metadata set them apart.
        byte[] mp4 = DroneStandIn.ffmpeg("-f lavfi -i testsrc=size=160x120:rate=10 -t 1 -c:v libx264 -f mp4", "mp4");
        File older = Files.write(new File(folder, "older.mp4").toPath(), mp4).toFile();
        File newer = Files.write(new File(folder, "newer.mp4").toPath(), mp4).toFile();
        // The newer file is exactly 86,400,000 ms (one day) later. That puts the two files under
        // separate day titles, with newer.mp4 listed first.
        older.setLastModified(1_700_000_000_000L);
        newer.setLastModified(1_700_000_000_000L + 86_400_000L);
        // Robolectric's retriever shadow answers only for registered paths. 83000 ms is 83 s,
        // which is 1 min 23 s and should show as "01:23"; older.mp4 gets no duration and its
        // duration is not checked.
        ShadowMediaMetadataRetriever.addMetadata(newer.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "83000");

        ActivityController<MediaActivity> controller = Robolectric.buildActivity(MediaActivity.class, MediaActivity.intent(app, folder.getPath())).setup();
        MediaActivity media = controller.get();
        RecyclerView list = media.findViewById(R.id.content_rv);
        // Four rows are expected: title, newer.mp4, title, older.mp4. The holder check is needed
        // too, because findViewHolderForAdapterPosition returns null until row 3 has been laid out
        // and bound.
        AlbumTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 4 && list.findViewHolderForAdapterPosition(3) != null);
        DateFormat day = DateFormat.getDateInstance(DateFormat.FULL, Locale.getDefault());
        // A title row's itemView is itself the TextView, and it carries the newer file's day
        // formatted in full.
        assertEquals(day.format(newer.lastModified()), ((TextView) list.findViewHolderForAdapterPosition(0).itemView).getText().toString());
        assertEquals("newer.mp4", text(list, 1, R.id.tv_name));
        assertEquals("01:23", text(list, 1, R.id.tv_duration));
        // Position 2 being a title confirms that each day gets its own header, rather than both
        // videos sharing one.
        assertEquals(PhotoAdapter.VIEW_TYPE_TITLE, list.getAdapter().getItemViewType(2));
        assertEquals("older.mp4", text(list, 3, R.id.tv_name));

        // Entering edit mode can rebind the rows, so the test waits for row 3 to be bound again
        // before tapping it.
        media.findViewById(R.id.btn_edit).performClick();
        AlbumTestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(3) != null);
        // In edit mode, tapping a row selects it instead of opening it.
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        media.findViewById(R.id.btn_delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the delete only two rows remain. The older day has no videos left, so its title
        // goes too, which leaves the newer title and newer.mp4.
        AlbumTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertFalse(older.exists());
        assertEquals("newer.mp4", text(list, 1, R.id.tv_name));

        // with no locale stored, the days are named in the phone's own
        Setting.locale = null;
        // The new file keeps the current time, so it forms a day of its own ahead of newer.mp4.
        Files.write(new File(folder, "today.mp4").toPath(), mp4);
        // Pausing and resuming makes the activity read the folder again. Four rows then means both
        // day titles were built with Setting.locale null.
        controller.pause().resume();
        AlbumTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 4);
    }

    /**
     * Finds the child view by id inside the bound row at the given position. If that row is not
     * laid out, the lookup returns null and the call throws.
     */
    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }
}
