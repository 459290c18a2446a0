/*
 * Video kind of the preview; getAdapter() returns its open pager adapter, or null.
 */
package com.bravetra.activity;

import androidx.recyclerview.widget.RecyclerView;

public class RemoteShowVideoActivity extends RemoteShowActivity {

    public RemoteShowVideoActivity() {
        super(true);
    }

    public static RecyclerView.Adapter<?> getAdapter() {
        return openAdapter(RemoteShowVideoActivity.class);
    }
}
