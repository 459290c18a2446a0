/*
 * Lists the names of the .mp4 files in the folder passed as an extra, newest first, with an
 * empty-state view and a back button that closes the screen.
 */
package com.valdelix.videoeditor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valdelix.baselibrary.base.BaseActivity;
import com.valdelix.macrochip.sj.gps.pro.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The video editor's first screen: the videos (.mp4) of a folder, newest first.
 */
public class SelectActivity extends BaseActivity {

    /**
     * onCreate builds a File from this extra, so the folder path must be set.
     */
    public static Intent intent(Context context, String folder) {
        Intent intent = new Intent(context, SelectActivity.class);
        intent.putExtra("FOLDER", folder);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullscreen();
        setContentView(R.layout.activity_select);
        // The match ignores case, so ".MP4" files are listed too; listFiles gives null if the path
        // is not a readable folder.
        File[] files = new File(getIntent().getStringExtra("FOLDER")).listFiles((dir, name) -> name.toLowerCase().endsWith(".mp4"));
        List<String> names = new ArrayList<>();
        if (files != null) {
            // The reversed comparator puts the largest modification time, the newest file, first.
            Arrays.sort(files, Comparator.comparingLong(File::lastModified).reversed());
            for (File file : files) {
                // Only names go to the list; the full paths are not kept.
                names.add(file.getName());
            }
        }
        ListView listView = findViewById(R.id.video_lv);
        // Shown instead of the list when names is empty, which includes a folder that could not be
        // listed.
        listView.setEmptyView(findViewById(R.id.empty_tv));
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        findViewById(R.id.back_btn).setOnClickListener(v -> finish());
    }
}
