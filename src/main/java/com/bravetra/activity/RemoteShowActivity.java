/*
 * Subclasses choose photos or videos through the constructor flag. The flag picks the shared list
 * from RemotePhotoFragment or RemoteVideoFragment, the USB manager and the FTP client. The list is
 * not copied: the pager's adapter reads it directly. The adapter is published in OPEN under the
 * concrete class and can be fetched with the subclasses' getAdapter(). Its onChanged observer
 * calls showCurrent, which clamps position and finishes the screen once the list is empty. A
 * download sets downloading, which keeps the button disabled until onSuccess or onFail; USB and
 * FTP downloads report through the same three callbacks on this activity.
 */
package com.bravetra.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bravetra.R;
import com.bravetra.adapter.RemoteAdapter;
import com.bravetra.entity.AlbumBean;
import com.bravetra.fragment.RemotePhotoFragment;
import com.bravetra.fragment.RemoteVideoFragment;
import com.bravetra.ftp.BaseFtpClient;
import com.bravetra.listener.OnUsbDownloadListener;
import com.bravetra.usb.UsbPhotoManager;
import com.bravetra.usb.UsbVideoManager;
import com.bravetra.utils.PhotoFtpClient;
import com.bravetra.utils.VideoFtpClient;
import com.valdelix.baselibrary.base.BaseActivity;
import com.valdelix.baselibrary.connect.UsbTransportManager;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pages through the drone's photos or videos (the album fragment's shared list) from the one at
 * INDEX, and downloads the one shown into the save folder or deletes it on the drone, over USB
 * while the USB link is up and over FTP otherwise.
 */
public abstract class RemoteShowActivity extends BaseActivity implements OnUsbDownloadListener, BaseFtpClient.OnDownloadListener {

    public static final String INDEX = "INDEX";
    /**
     * Holds at most one adapter per concrete class; onDestroy removes the entry, and a second
     * preview of the same kind replaces the first one's entry.
     */
    private static final Map<Class<?>, RecyclerView.Adapter<?>> OPEN = new HashMap<>();

    /**
     * True for the video subclass; it selects the list, the USB manager and the FTP client in each
     * branch below.
     */
    private final boolean video;
    private List<AlbumBean> list;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    /**
     * Index into list of the page shown; the scroll listener updates it and showCurrent clamps it
     * to the list's end.
     */
    private int position;
    /**
     * The bean being fetched, set from download() until onSuccess or onFail; while it is set, the
     * download button stays disabled on every page.
     */
    private AlbumBean downloading;
    private TextView tvName;
    private TextView tvProgress;
    private Button btnDownload;

    RemoteShowActivity(boolean video) {
        this.video = video;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_show);
        // The fragment's own list, so changes made through the fragment's removeData are seen by
        // this pager too.
        list = video ? RemoteVideoFragment.getAlbumBeans() : RemotePhotoFragment.getAlbumBeans();
        position = getIntent().getIntExtra(INDEX, 0);
        tvName = findViewById(R.id.tv_name);
        tvProgress = findViewById(R.id.tv_progress);
        btnDownload = findViewById(R.id.btn_download);
        // position is read at click time, so the action applies to the page shown at that moment.
        btnDownload.setOnClickListener(v -> download(list.get(position)));
        findViewById(R.id.btn_delete).setOnClickListener(v -> delete(list.get(position)));
        RecyclerView pager = findViewById(R.id.rv_preview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        pager.setLayoutManager(layoutManager);
        // Snaps to whole pages, so when scrolling stops one item fills the view and
        // findFirstCompletelyVisibleItemPosition names it.
        new PagerSnapHelper().attachToRecyclerView(pager);
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_remote_preview, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
                AlbumBean bean = list.get(i);
                // A downloaded photo shows its full local file; videos and photos not yet
                // downloaded show the cached thumbnail, and a null file yields no image.
                File picture = !video && bean.isDownload() ? bean.getFile() : bean.getThumbnail();
                ((ImageView) holder.itemView).setImageBitmap(RemoteAdapter.decode(picture, 1280));
            }

            @Override
            public int getItemCount() {
                return list.size();
            }
        };
        // Only the whole-list onChanged is handled; item-range notifications leave the name and
        // button as they were.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                showCurrent();
            }
        });
        pager.setAdapter(adapter);
        // Published so that getAdapter() in the subclasses returns it while this screen is open.
        OPEN.put(getClass(), adapter);
        // Opens at the tapped file, read from INDEX above.
        pager.scrollToPosition(position);
        pager.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // NO_POSITION when no item is fully visible, which keeps the old position.
                int first = layoutManager.findFirstCompletelyVisibleItemPosition();
                if (newState == RecyclerView.SCROLL_STATE_IDLE && first != RecyclerView.NO_POSITION && first != position) {
                    position = first;
                    // Clears the percentage left over from the page seen before.
                    tvProgress.setText(null);
                    showCurrent();
                }
            }
        });
        showCurrent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OPEN.remove(getClass());
    }

    /**
     * The adapter of the open preview of that kind, null while none is open.
     */
    static RecyclerView.Adapter<?> openAdapter(Class<? extends RemoteShowActivity> kind) {
        return OPEN.get(kind);
    }

    private void showCurrent() {
        if (list.isEmpty()) {
            finish();
            return;
        }
        // After a delete the last page can be gone: position 4 in a list now of size 4 becomes 3.
        position = Math.min(position, list.size() - 1);
        AlbumBean bean = list.get(position);
        tvName.setText(bean.getFtpName());
        // One download at a time: the button is off for files already downloaded, and on every
        // page while downloading is set.
        btnDownload.setEnabled(!bean.isDownload() && downloading == null);
        btnDownload.setText(bean.isDownload() ? R.string.albumlibrary_downloaded : R.string.albumlibrary_download);
    }

    private void download(AlbumBean bean) {
        downloading = bean;
        // Refreshes the button so it is disabled before the transfer starts.
        showCurrent();
        if (UsbTransportManager.getInstance().isStart()) {
            if (video) {
                UsbVideoManager.getInstance().setOnUsbDownloadListener(this);
                // The USB managers take an index into this same list, while the FTP clients take
                // the file name.
                UsbVideoManager.getInstance().downloadVideo(list.indexOf(bean));
            } else {
                UsbPhotoManager.getInstance().setOnUsbDownloadListener(this);
                UsbPhotoManager.getInstance().downloadImage(list.indexOf(bean));
            }
        } else if (video) {
            VideoFtpClient.download(bean.getFtpName(), this);
        } else {
            PhotoFtpClient.download(bean.getFtpName(), this);
        }
    }

    @Override
    public void onProgress(int progress) {
        tvProgress.setText(progress + "%");
    }

    @Override
    public void onSuccess(File file) {
        // downloading is still the bean from download(), even if the user has paged away; the
        // local file is recorded on that bean.
        downloading.setDownload(true);
        downloading.setFile(file);
        // Cleared before the album is notified, so the next showCurrent enables the button again.
        downloading = null;
        notifyAlbum();
    }

    @Override
    public void onFail() {
        downloading = null;
        tvProgress.setText(null);
        showCurrent();
        showToast(R.string.albumlibrary_download_fail);
    }

    /**
     * Asks first; over USB the camera sends no answer, so the file leaves the list at once.
     */
    private void delete(AlbumBean bean) {
        new AlertDialog.Builder(this)
                .setMessage(R.string.albumlibrary_delete_alert)
                .setNegativeButton(R.string.albumlibrary_no, null)
                .setPositiveButton(R.string.albumlibrary_yes, (dialog, which) -> {
                    BaseFtpClient.OnDeleteListener listener = new BaseFtpClient.OnDeleteListener() {
                        @Override
                        public void onSuccess() {
                            // Removes the bean from the fragment's list, which this pager reads as
                            // well.
                            removeData(bean);
                        }

                        @Override
                        public void onFail() {
                            showToast(R.string.albumlibrary_delete_fail);
                        }
                    };
                    if (UsbTransportManager.getInstance().isStart()) {
                        // The index is taken before removeData takes the bean out of the list.
                        if (video) UsbVideoManager.getInstance().deleteVideo(list.indexOf(bean));
                        else UsbPhotoManager.getInstance().deletePhoto(list.indexOf(bean));
                        listener.onSuccess();
                    } else if (video) {
                        VideoFtpClient.delete(bean.getFtpName(), listener);
                    } else {
                        PhotoFtpClient.delete(bean.getFtpName(), listener);
                    }
                })
                .show();
    }

    private void removeData(AlbumBean bean) {
        if (video) RemoteVideoFragment.removeData(bean);
        else RemotePhotoFragment.removeData(bean);
    }

    private void notifyAlbum() {
        if (video) RemoteVideoFragment.notifyDataSetChanged();
        else RemotePhotoFragment.notifyDataSetChanged();
    }
}
