/*
 * Starts the download as soon as the screen is created, with no retry. Progress callbacks drive
 * the bar, success shows a toast before finishing, and failure only logs and changes the status
 * text, so the user leaves by the back button.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valdelix.baselibrary.base.BaseActivity;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.util.DownloadUtil;
import com.valdelix.macrochip.sj.gps.pro.version.VersionManager;

import java.io.File;

/**
 * Downloads the no-fly zone data from the app's web server into area.txt of the external files
 * folder, where the flight screen reads it, and closes when it is done.
 */
public class DownloadNoFlyZoneDataActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullscreen();
        setContentView(R.layout.activity_download_no_fly_zone_data);
        findViewById(R.id.back_btn).setOnClickListener(v -> finish());
        ProgressBar progressBar = findViewById(R.id.progress_bar);
        TextView stateTv = findViewById(R.id.state_tv);
        // The same path under the app-specific external folder is used on each run.
        File file = new File(getExternalFilesDir(null), "area.txt");
        DownloadUtil.get().download(VersionManager.getServer() + "/area.txt", file, new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(File file) {
                showToast(R.string.text_download_success);
                finish();
            }

            @Override
            public void onDownloading(int progress) {
                // Passed straight to the bar with no scaling, so the listener's values must fit
                // the bar's range.
                progressBar.setProgress(progress);
            }

            @Override
            public void onDownloadFailed(Exception e) {
                LogUtils.e(e);
                // The screen stays open with the bar where it stopped; only the back button closes
                // it.
                stateTv.setText(R.string.text_download_failed);
            }
        });
    }
}
