/*
 * Fills a radio group with one button per file in the music directory, sorted by name, and stores
 * each file's absolute path in its button's tag. The record button and the close button both go
 * through record, which passes the checked track's path to FunctionHelper.recordMusic. The
 * recording flag changes only in the recorder's start and stop callbacks, posted to the main
 * looper. So the flag and the button label change together once the recorder reports, not at the
 * click.
 */
package com.sj.baselibrary.music;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.sj.baselibrary.R;
import com.valdelix.baselibrary.helper.FunctionHelper;
import com.valdelix.baselibrary.listeners.OnRecordListener;

import java.io.File;
import java.util.Arrays;

/**
 * The music edit mode over the video: pick one of the bundled tracks, record, and the track is
 * merged into the video when the recording stops. Closing stops a running recording first, then
 * calls the close listener.
 */
public class EditModeView extends FrameLayout {

    // The recorder reports from its own thread, also after the view has been taken off the screen.
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final RadioGroup musicRg;
    private final Button recordBtn;
    private boolean recording;
    private OnClickListener onCloseListener;

    public EditModeView(Context context) {
        super(context);
        View.inflate(context, R.layout.layout_edit_mode, this);
        musicRg = findViewById(R.id.music_rg);
        recordBtn = findViewById(R.id.record_btn);
        // listFiles returns null when the directory is missing or unreadable. The group then stays
        // empty, no track is checked, and record does nothing.
        File[] tracks = MusicUtils.getMusicDir(context).listFiles();
        if (tracks != null) {
            Arrays.sort(tracks);
            for (File track : tracks) {
                RadioButton trackRb = new RadioButton(context);
                trackRb.setText(track.getName());
                trackRb.setTextColor(Color.WHITE);
                trackRb.setTag(track.getAbsolutePath());
                musicRg.addView(trackRb);
            }
        }
        if (musicRg.getChildCount() > 0) {
            ((RadioButton) musicRg.getChildAt(0)).setChecked(true);
        }
        recordBtn.setOnClickListener(v -> record(!recording));
        findViewById(R.id.close_btn).setOnClickListener(v -> {
            if (recording) {
                record(false);
            }
            if (onCloseListener != null) {
                onCloseListener.onClick(v);
            }
        });
    }

    public void setOnCloseListener(OnClickListener onCloseListener) {
        this.onCloseListener = onCloseListener;
    }

    private void record(boolean start) {
        View track = musicRg.findViewById(musicRg.getCheckedRadioButtonId());
        // With nothing checked, getCheckedRadioButtonId is -1 and no view is found. The request is
        // skipped, so the flag and the label stay as they were.
        if (track == null) return;
        FunctionHelper.recordMusic(start, (String) track.getTag(), new OnRecordListener() {
            @Override
            public void onStart() {
                handler.post(() -> {
                    recording = true;
                    recordBtn.setText(R.string.music_stop);
                });
            }

            @Override
            public void onStop() {
                handler.post(() -> {
                    recording = false;
                    recordBtn.setText(R.string.music_record);
                });
            }
        });
    }
}
