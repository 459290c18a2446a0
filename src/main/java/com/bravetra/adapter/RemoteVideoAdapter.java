/*
 * Remote video grid: shows the video fragment's list and opens RemoteShowVideoActivity on a tap.
 */
package com.bravetra.adapter;

import android.content.Context;

import com.bravetra.activity.RemoteShowVideoActivity;
import com.bravetra.fragment.RemoteVideoFragment;

public class RemoteVideoAdapter extends RemoteAdapter {

    public RemoteVideoAdapter(Context context) {
        super(context, RemoteVideoFragment.getAlbumBeans(), RemoteShowVideoActivity.class);
    }
}
