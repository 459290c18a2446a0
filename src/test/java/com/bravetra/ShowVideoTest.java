/*
 * A video tapped in the local album plays in ShowVideoActivity, and its previous button steps
 * through the list it was given. Two one-byte files stand as videos, because the VideoView shadow
 * only records the path it was handed.
 */
package com.bravetra;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravetra.activity.MediaActivity;
import com.bravetra.activity.ShowVideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/**
 * J18: a tapped video plays in ShowVideoActivity, which moves through the list it was given.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowVideoTest {

    @Test
    public void playsTheTappedVideoAndTheNextOne() throws Exception {
        Application app = AlbumTestSupport.app();
        File folder = AlbumTestSupport.saveFolder(app);
        File first = Files.write(new File(folder, "a.mp4").toPath(), new byte[]{1}).toFile();
        File second = Files.write(new File(folder, "b.mp4").toPath(), new byte[]{1}).toFile();
        // a.mp4 is made one second newer, so the list reads title, a.mp4, b.mp4, and position 2 is
        // b.mp4.
        first.setLastModified(second.lastModified() + 1000);

        MediaActivity media = Robolectric.buildActivity(MediaActivity.class, MediaActivity.intent(app, folder.getPath())).setup().get();
        RecyclerView list = media.findViewById(R.id.content_rv);
        AlbumTestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(2) != null);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();

        ShowVideoActivity player = Robolectric.buildActivity(ShowVideoActivity.class, shadowOf(media).getNextStartedActivity()).setup().get();
        VideoView video = player.findViewById(R.id.video_view);
        // The player opens on the tapped video, not on the first one in the list.
        assertEquals(second.getAbsolutePath(), shadowOf(video).getVideoPath());
        // Previous moves back one entry, to a.mp4. That shows the player got the list in display
        // order.
        player.findViewById(R.id.btn_previous).performClick();
        assertEquals(first.getAbsolutePath(), shadowOf(video).getVideoPath());
    }
}
