/*
 * Reads the list and the start index from the intent extras and plays through play(). play()
 * ignores out-of-range indexes, so the previous and next buttons can pass index - 1 and index + 1
 * unchecked; they are also disabled at the ends. Each video plays from the bean's local file, with
 * a MediaController for pause and seek.
 */
package com.bravetra.activity;

import android.os.Bundle;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.bravetra.R;
import com.bravetra.entity.AlbumBean;
import com.valdelix.baselibrary.base.BaseActivity;

import java.util.ArrayList;

/**
 * Plays the local video at NOW_INDEX of ALBUM_LIST; previous and next move through the list.
 */
public class ShowVideoActivity extends BaseActivity {

    private ArrayList<AlbumBean> list;
    private int index;
    private VideoView videoView;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_video);
        // Null when the extra is missing; play then returns without playing anything.
        list = (ArrayList<AlbumBean>) getIntent().getSerializableExtra("ALBUM_LIST");
        videoView = findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        findViewById(R.id.btn_previous).setOnClickListener(v -> play(index - 1));
        findViewById(R.id.btn_next).setOnClickListener(v -> play(index + 1));
        play(getIntent().getIntExtra("NOW_INDEX", 0));
    }

    private void play(int index) {
        // Guards both buttons and the start index: index -1, from previous on the first video,
        // does nothing.
        if (list == null || index < 0 || index >= list.size()) return;
        // Stored only after the check, so a rejected index keeps the current one.
        this.index = index;
        videoView.setVideoPath(list.get(index).getFile().getAbsolutePath());
        videoView.start();
        ((TextView) findViewById(R.id.tv_name)).setText(list.get(index).getFile().getName());
        findViewById(R.id.btn_previous).setEnabled(index > 0);
        findViewById(R.id.btn_next).setEnabled(index < list.size() - 1);
    }
}
