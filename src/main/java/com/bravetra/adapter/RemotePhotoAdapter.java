/*
 * Remote photo grid: shows the photo fragment's list and opens RemoteShowPhotoActivity on a tap.
 */
package com.bravetra.adapter;

import android.content.Context;

import com.bravetra.activity.RemoteShowPhotoActivity;
import com.bravetra.fragment.RemotePhotoFragment;

public class RemotePhotoAdapter extends RemoteAdapter {

    public RemotePhotoAdapter(Context context) {
        super(context, RemotePhotoFragment.getAlbumBeans(), RemoteShowPhotoActivity.class);
    }
}
