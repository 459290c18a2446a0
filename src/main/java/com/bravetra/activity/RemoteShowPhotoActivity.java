/*
 * Photo kind of the preview; getAdapter() returns its open pager adapter, or null.
 */
package com.bravetra.activity;

import androidx.recyclerview.widget.RecyclerView;

public class RemoteShowPhotoActivity extends RemoteShowActivity {

    public RemoteShowPhotoActivity() {
        super(false);
    }

    public static RecyclerView.Adapter<?> getAdapter() {
        return openAdapter(RemoteShowPhotoActivity.class);
    }
}
