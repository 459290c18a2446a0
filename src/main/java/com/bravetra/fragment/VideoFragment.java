/*
 * Shows the video files in the folder at Setting.savePath as a date-grouped grid, newest first,
 * and supports select-all, share and delete on the selection. Each onResume outside edit mode
 * shows the progress layout and starts loadFile, which builds the list on a worker thread. The
 * worker posts the list to the handler, which hands it to the adapter on the handler's thread and
 * hides the progress layout 200 ms later. The span lookup and getFirstFilePath read the imageData
 * field, so they depend on the list the handler last set.
 */
package com.bravetra.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;

import com.bravetra.R;
import com.bravetra.activity.ShowVideoActivity;
import com.bravetra.adapter.PhotoAdapter;
import com.bravetra.adapter.VideoGridAdapter;
import com.bravetra.entity.AlbumBean;
import com.bravetra.entity.Setting;
import com.bravetra.utils.EditListenerUtils;
import com.bravetra.utils.ShareUtils;
import com.bravetra.view.EmptyRecyclerView;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class VideoFragment extends BaseFragment {

    private VideoGridAdapter videoGridAdapter;
    /**
     * Flat list of date title rows followed by their video rows; the handler replaces it on each
     * load, so it is index-aligned with the adapter's data.
     */
    private List<AlbumBean> imageData = new ArrayList<>();
    private View view;
    private LinearLayout layoutProgress;

    /**
     * Message codes for the handler: LOAD_DATA_COMPLETE carries the loaded list and DISMISS_DIALOG
     * hides the progress layout.
     */
    private static final int DISMISS_DIALOG = 2020;
    private static final int LOAD_DATA_COMPLETE = 2017;
    public static final int SPAN_COUNT = Setting.spanCountVideo;
    public static final int EMPTY_VIEW_RES_ID = Setting.emptyResidVideo;




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_photo, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    protected void initView() {

        // Pushes the app-chosen locale into the resources before the views are set up, so strings
        // and layouts follow Setting.locale instead of the system language.
        if (Setting.locale != null) {
            Resources resources=getResources();
            DisplayMetrics dm=resources.getDisplayMetrics();
            Configuration config=resources.getConfiguration();
            config.locale=Setting.locale;
            resources.updateConfiguration(config, dm);
        }


        EmptyRecyclerView recyclerView = view.findViewById(R.id.content_rv);
        LinearLayout emptyView = view.findViewById(R.id.empty_view);
        ImageView ivEmptyView = view.findViewById(R.id.iv_empty_view);
        layoutProgress = view.findViewById(R.id.layout_progress);
        ivEmptyView.setImageResource(EMPTY_VIEW_RES_ID);
        recyclerView.setEmptyView(emptyView);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), SPAN_COUNT);
        recyclerView.setLayoutManager(layoutManager);
        videoGridAdapter = new VideoGridAdapter(getContext());
        recyclerView.setAdapter(videoGridAdapter);
        // Title rows fill a whole row and content rows fill one cell; with SPAN_COUNT 3 a date
        // header takes all 3 columns and videos sit three per row beneath it.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                AlbumBean item = imageData.get(position);
                if (item.getViewType() == PhotoAdapter.VIEW_TYPE_TITLE)
                    return SPAN_COUNT;
                else
                    return 1;
            }
        });
        videoGridAdapter.setOnItemListener(new VideoGridAdapter.OnItemListener() {
            @Override
            public void onItem(ArrayList<AlbumBean> data, AlbumBean currentData) {
                // Finds the tapped item by reference, not equals; if it is not in the list the
                // viewer opens at index 0.
                int nowIndex = 0;
                for (int i = 0; i < data.size(); i++) {
                    if (data.get(i) == currentData) {
                        nowIndex = i;
                        break;
                    }
                }
                Intent intent = new Intent(getActivity(), ShowVideoActivity.class);
                intent.putExtra("ALBUM_LIST", data);
                intent.putExtra("NOW_INDEX", nowIndex);
                startActivityForResult(intent, 101);
            }
        });
    }



    @Override
    protected void onFirstVisible() {
        super.onFirstVisible();

    }

    @Override
    public void onResume() {
        super.onResume();
        // While editing, the reload is skipped so the current selection is not wiped by a fresh
        // list.
        if (!EditListenerUtils.EDIT) {
            loadFileDialog();
        }
    }

    private void loadFileDialog() {
        if (layoutProgress != null) {
            layoutProgress.setVisibility(View.VISIBLE);
        }
        loadFile();
    }

    /**
     * Bound to the Looper of the thread that constructs the fragment, so the adapter and views are
     * only touched there, not on the loader thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == LOAD_DATA_COMPLETE) {
                imageData = (List<AlbumBean>) msg.obj;
                videoGridAdapter.setNewData(imageData);
                EditListenerUtils.onRefresh(1);
                // The 200 ms delay keeps the progress layout visible briefly after the adapter
                // gets the new data.
                sendEmptyMessageDelayed(DISMISS_DIALOG, 200);
            } else if (msg.what == DISMISS_DIALOG) {
                if (layoutProgress != null)
                    layoutProgress.setVisibility(View.GONE);
            }
        }

    };

    /**
     * Scans the folder on a new thread because listing, sorting and reading each file's metadata
     * can be slow.
     */
    private void loadFile() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // A local list shadows the field, so the field is not changed from this thread;
                // the handler swaps it in.
                List<AlbumBean> imageData = new ArrayList<>();

                File[] files = new File(Setting.savePath).listFiles();
                if (!ObjectUtils.isEmpty(files)) {
                    // Returns only the sign of the long difference, so large timestamp gaps cannot
                    // overflow an int result.
                    Arrays.sort(files, new Comparator<File>() {
                        @Override
                        public int compare(File file, File other) {
                            // newest first
                            long diff = file.lastModified() - other.lastModified();
                            if (diff > 0)
                                return -1;
                            else if (diff == 0)
                                return 0;
                            else
                                return 1;
                        }
                    });

                    // Because files are sorted newest first, a title row is added whenever the
                    // formatted day changes: three Monday files then two Sunday files give title,
                    // 3 videos, title, 2 videos.
                    String lastDate = "";
                    for (File file : files) {
                        if (file.isDirectory()) {
                            continue;
                        }
                        // Lowercasing makes the extension check case-insensitive, so "CLIP.MP4"
                        // matches ".mp4".
                        String fileName = file.getName().trim().toLowerCase();
                        if ((!fileName.endsWith(".mp4") && !fileName.endsWith(".avi") && !fileName.endsWith(".h264") && !fileName.endsWith(".mov"))) {
                            continue;
                        }
                        if (file.length() > 0) {
                            Date date = new Date(file.lastModified());
                            // Files are grouped by this full-date string in the chosen locale, so
                            // two files share a header only when their formatted dates are
                            // identical.
                            DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.FULL, Setting.locale != null ? Setting.locale : Locale.getDefault());
                            String createDate = dateFormat.format(date);
                            if (!lastDate.equals(createDate)) {
                                AlbumBean titleBean = new AlbumBean();
                                titleBean.setViewType(PhotoAdapter.VIEW_TYPE_TITLE);
                                titleBean.setCreateData(createDate);
                                imageData.add(titleBean);
                                lastDate = createDate;
                            }
                            // Falls back to "1" (one millisecond, shown as 00:00) when the
                            // retriever throws or returns no duration.
                            String duration = "1";
                            try {
                                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                                retriever.setDataSource(file.getAbsolutePath());
                                duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                                retriever.release();
                            } catch (Exception e) {
                            }
                            if (ObjectUtils.isEmpty(duration)) {
                                duration = "1";
                            }

                            AlbumBean albumBean = new AlbumBean(file);
                            albumBean.setViewType(VideoGridAdapter.VIEW_TYPE_CONTENT);
                            albumBean.setVideoDuration(toTime(Long.valueOf(duration)));
                            imageData.add(albumBean);
                        } else {
                            // Zero-length files are deleted from disk instead of being listed.
                            file.delete();
                        }
                    }
                }
                Message msg = new Message();
                msg.what = LOAD_DATA_COMPLETE;
                msg.obj = imageData;
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Formats a millisecond count as minutes and seconds; UTC keeps the device time zone from
     * shifting the value, so 75000 gives "01:15".
     */
    public String toTime(long ms) {
        Date date = new Date(ms);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("mm:ss");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return simpleDateFormat.format(date);
    }

    public void onSelectAll(boolean isSelectAll) {
        LogUtils.i("--onSelectAll--");
        videoGridAdapter.setSelectAll(isSelectAll);
    }

    public void onShare() {
        // Only content rows carry files to share; any selected title rows are skipped.
        List<AlbumBean> selectData = videoGridAdapter.getSelectData();
        LogUtils.i(selectData.size());
        if (selectData.isEmpty()) {
            showToast(getText(R.string.albumlibrary_please_select_the_file));
        } else {
            List<File> files = new ArrayList<>();
            for (AlbumBean albumBean : selectData) {
                if (albumBean.getViewType() == PhotoAdapter.VIEW_TYPE_CONTENT) {
                    files.add(albumBean.getFile());
                }
            }
            ShareUtils.shareMultipleVideo(getContext(),files);
        }
    }

    /**
     * Asks for confirmation. On yes it deletes each selected file, drops it from the list, clears
     * the selection, leaves edit mode and reloads from disk.
     */
    public void onDelete() {
        final List<AlbumBean> selectData = videoGridAdapter.getSelectData();
        if (selectData.isEmpty()) {
            showToast(getText(R.string.albumlibrary_please_select_the_file));
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(getString(R.string.albumlibrary_delete_all_alert));
            builder.setNegativeButton(getString(R.string.albumlibrary_no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });

            builder.setPositiveButton(getString(R.string.albumlibrary_yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    for (AlbumBean data : selectData) {
                        imageData.remove(data);
                        data.getFile().delete();
                        // Asks the media scanner to re-scan the deleted path so other apps stop
                        // listing the file.
                        getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(data.getFile())));
                        videoGridAdapter.notifyDataSetChanged();
                    }
                    videoGridAdapter.clearSelectData();
                    EditListenerUtils.setEdit(1, false);
                    // Reloading rebuilds the date headers from disk, which drops any header left
                    // with no videos.
                    loadFileDialog();
                }
            });
            builder.show();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the adapter from EditListenerUtils when the view is destroyed.
        EditListenerUtils.removeListener(videoGridAdapter);
    }

    /**
     * Index 1 is used because index 0 of a non-empty list is always a date title; returns null
     * with fewer than two entries.
     */
    public File getFirstFilePath() {
        if (imageData != null && imageData.size() > 1) {
            return imageData.get(1).getFile();
        }
        return null;
    }
}
