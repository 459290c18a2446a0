/*
 * Hands a list of local video files to another app the user picks, as content URIs in one
 * multi-send intent.
 */
package com.bravetra.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareUtils {

    /**
     * Offers the videos to other apps through the app's FileProvider (authority: the package name
     * + ".fileprovider").
     */
    public static void shareMultipleVideo(Context context, List<File> files) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (File file : files) {
            // getUriForFile throws IllegalArgumentException for a file outside the paths the
            // provider exposes, so every file must lie in a shared directory.
            uris.add(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file));
        }
        // An empty list still opens the chooser, with no streams attached.
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("video/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, null));
    }
}
