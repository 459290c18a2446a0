/*
 * initMusicFile copies each asset under music into a directory of the same name in the app's files
 * directory. getMusicDir returns that directory for readers such as the edit-mode track list.
 */
package com.sj.baselibrary.music;

import android.content.Context;

import com.valdelix.baselibrary.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The background music tracks bundled in assets/music, copied into the app's files so the
 * recorder can merge one into a video by its path.
 */
public class MusicUtils {

    private static final String MUSIC = "music";

    public static File getMusicDir(Context context) {
        return new File(context.getFilesDir(), MUSIC);
    }

    public static void initMusicFile(Context context) {
        File dir = getMusicDir(context);
        dir.mkdirs();
        try {
            String[] names = context.getAssets().list(MUSIC);
            if (names == null) return;
            for (String name : names) {
                File file = new File(dir, name);
                // A file already present is never rewritten, so a call on every launch copies only
                // the tracks new in assets.
                if (file.exists()) continue;
                try (InputStream in = context.getAssets().open(MUSIC + "/" + name);
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) > 0) out.write(buffer, 0, len);
                }
            }
        } catch (IOException e) {
            // The catch sits outside the loop. One failing track ends the copying, and the tracks
            // after it wait for the next call.
            LogUtils.e(e);
        }
    }
}
