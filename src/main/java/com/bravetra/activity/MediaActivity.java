/*
 * Hosts the album's tabs. Each tab button calls showTab. showTab commits one transaction that
 * hides the other tab fragments and shows the chosen one, or adds it under its tag the first time.
 * It shows the edit button only on the local video tab. Edit state lives in EditListenerUtils. The
 * edit button toggles it for page 1, and this activity, as a registered listener, updates the
 * button text and edit bar in onEdit. The select-all, share and delete buttons forward to the
 * video fragment, found by its tag.
 */
package com.bravetra.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bravetra.R;
import com.bravetra.entity.Setting;
import com.bravetra.fragment.RemotePhotoFragment;
import com.bravetra.fragment.RemoteVideoFragment;
import com.bravetra.fragment.VideoFragment;
import com.bravetra.utils.EditListenerUtils;
import com.valdelix.baselibrary.base.BaseActivity;

/**
 * The album: the videos in the save folder and, when Setting.showRemoteAlbum is set, the drone's
 * photos and videos, one tab each. A tab's fragment is made the first time it is shown and kept
 * until the screen closes. Edit mode (select all, share, delete) works on the local videos.
 */
public class MediaActivity extends BaseActivity implements EditListenerUtils.OnEditListener {

    /**
     * Intent extra key that intent() uses for the save folder; onCreate copies it into the shared
     * Setting.savePath.
     */
    private static final String SAVE_PATH = "SAVE_PATH";
    /**
     * Fragment tags, indexed like tabs; videoFragment() looks up index 0, the local video tab, by
     * its tag.
     */
    private static final String[] TAGS = {"video", "remote_photo", "remote_video"};

    private Button[] tabs;
    private Button btnEdit;
    private View layoutEdit;
    /**
     * Toggled by the select-all button; onEdit and onRefresh reset it to false, so the next press
     * selects all again.
     */
    private boolean selectAll;

    public static Intent intent(Context context, String savePath) {
        return new Intent(context, MediaActivity.class).putExtra(SAVE_PATH, savePath);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before showTab adds any fragment, so the album code reads the folder passed in this
        // intent.
        Setting.savePath = getIntent().getStringExtra(SAVE_PATH);
        setContentView(R.layout.activity_media);
        tabs = new Button[]{findViewById(R.id.tab_video), findViewById(R.id.tab_remote_photo), findViewById(R.id.tab_remote_video)};
        for (int i = 0; i < tabs.length; i++) {
            final int tab = i;
            tabs[i].setOnClickListener(v -> showTab(tab));
            // Tabs 1 and 2 are the remote album; with it switched off only the video tab is left.
            if (i > 0 && !Setting.showRemoteAlbum) tabs[i].setVisibility(View.GONE);
        }
        btnEdit = findViewById(R.id.btn_edit);
        layoutEdit = findViewById(R.id.layout_edit);
        // Toggles edit mode for page 1; the new state comes back through onEdit on every
        // registered listener, this activity included.
        btnEdit.setOnClickListener(v -> EditListenerUtils.setEdit(1, !EditListenerUtils.EDIT));
        findViewById(R.id.btn_select_all).setOnClickListener(v -> {
            selectAll = !selectAll;
            // showTab(0) in onCreate added the video fragment with commitNow, and showTab only
            // hides it afterwards, so the tag lookup finds it.
            videoFragment().onSelectAll(selectAll);
        });
        findViewById(R.id.btn_share).setOnClickListener(v -> videoFragment().onShare());
        findViewById(R.id.btn_delete).setOnClickListener(v -> videoFragment().onDelete());
        // Paired with removeListener in onDestroy; the static list would otherwise keep holding
        // this activity.
        EditListenerUtils.addListener(this);
        showTab(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EditListenerUtils.removeListener(this);
        // Edit mode is static, so it is switched off here; this activity was unregistered first,
        // so its own views are not updated.
        EditListenerUtils.setEdit(1, false);
    }

    private void showTab(int tab) {
        // Edit mode only applies to the local video tab, so moving to a remote tab ends it first.
        if (tab != 0 && EditListenerUtils.EDIT) EditListenerUtils.setEdit(1, false);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (int i = 0; i < TAGS.length; i++) {
            Fragment fragment = manager.findFragmentByTag(TAGS[i]);
            if (i != tab) {
                if (fragment != null) transaction.hide(fragment);
            } else if (fragment != null) {
                transaction.show(fragment);
            } else {
                // The tab index picks the class: 0 local videos, 1 remote photos, 2 remote videos.
                transaction.add(R.id.fl_content, i == 0 ? new VideoFragment() : i == 1 ? new RemotePhotoFragment() : new RemoteVideoFragment(), TAGS[i]);
            }
            tabs[i].setSelected(i == tab);
        }
        // commitNow applies the change before returning, so videoFragment() can find tag 0 right
        // after showTab(0).
        transaction.commitNow();
        btnEdit.setVisibility(tab == 0 ? View.VISIBLE : View.GONE);
    }

    private VideoFragment videoFragment() {
        return (VideoFragment) getSupportFragmentManager().findFragmentByTag(TAGS[0]);
    }

    @Override
    public void onEdit(int page, boolean edit) {
        selectAll = false;
        btnEdit.setText(edit ? R.string.albumlibrary_cancel : R.string.albumlibrary_edit);
        layoutEdit.setVisibility(edit ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onRefresh(int page) {
        selectAll = false;
    }
}
