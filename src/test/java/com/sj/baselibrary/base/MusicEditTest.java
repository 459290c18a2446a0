package com.sj.baselibrary.base;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.sj.baselibrary.R;
import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.egl.manager.VideoManager;

import org.junit.Test;

import java.io.File;

public class MusicEditTest extends FlightScreenTest {

    /**
     * J46: the edit mode lists the bundled tracks, records a video with the chosen one to merge,
     * and closes. (Under Robolectric the recorder writes bare frames, which ffmpeg cannot merge, so
     * the merge is seen here as the chosen track handed to VideoManager.)
     */
    @Test
    public void recordsWithTheChosenTrack() throws Exception {
        BaseApplication.getInstance().initMainSaveFilePath();
        activity.openEditMode();
        RadioGroup tracks = activity.editModeView.findViewById(R.id.music_rg);
        assertEquals(2, tracks.getChildCount());
        RadioButton chosen = (RadioButton) tracks.getChildAt(1);
        chosen.setChecked(true);
        Button record = activity.editModeView.findViewById(R.id.record_btn);
        record.performClick();
        waitFor(() -> record.getText().toString().equals(activity.getString(R.string.music_stop)));
        assertEquals(chosen.getTag(), field(VideoManager.getInstance(), "mMusicPath"));
        idle(1000);
        activity.editModeView.findViewById(R.id.close_btn).performClick();
        waitFor(() -> record.getText().toString().equals(activity.getString(R.string.music_record)));
        assertEquals(1, new File(BaseApplication.SAVE_PATH).list().length);
        assertEquals(null, activity.editModeView.getParent());
        assertEquals(View.VISIBLE, ((View) activity.sdStreamTv.getParent()).getVisibility());
    }
}
