/*
 * Shows the remote photo thumbnails in a grid with pull-to-refresh, fetched either over USB or
 * over FTP, depending on whether the USB transport is started when the listeners are set up. The
 * items live in a static list that is shared with the photo preview screen through getAlbumBeans
 * and removeData, and every change goes through notifyDataSetChanged so the grid and the preview
 * both redraw. Over USB, a refresh empties the list and the photo manager then pushes one item at
 * a time back through onLoad. Over FTP, a refresh first asks for the total count, works out the
 * page count, loads page 1, and load-more then appends pages of 24. initView must run before
 * initListener, because the listeners use refreshLayout.
 */
package com.bravetra.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;

import com.bravetra.R;
import com.bravetra.activity.RemoteShowPhotoActivity;
import com.bravetra.adapter.RemotePhotoAdapter;
import com.bravetra.entity.AlbumBean;
import com.bravetra.entity.Setting;
import com.bravetra.ftp.BaseFtpClient;
import com.bravetra.listener.OnUsbRefreshListener;
import com.bravetra.usb.UsbPhotoManager;
import com.bravetra.usb.UsbVideoManager;
import com.bravetra.utils.PhotoFtpClient;
import com.bravetra.view.EmptyRecyclerView;
import com.bravetra.view.GridSpacingItemDecoration;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.valdelix.baselibrary.connect.UsbTransportManager;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;

import java.util.ArrayList;
import java.util.List;

public class RemotePhotoFragment extends XsBaseFragment {

    /**
     * Static, so it outlives any one fragment instance and can be reached by static callers;
     * onViewCreated clears it so a new view starts empty.
     */
    private static final ArrayList<AlbumBean> ALBUM_BEANS = new ArrayList<>();
    /**
     * Static so the static notifyDataSetChanged and removeData can reach it; it is null before
     * initView and after onDestroy.
     */
    private static RemotePhotoAdapter imageAdapter;
    private SmartRefreshLayout refreshLayout;
    /**
     * One-based number of the FTP page last requested; loadFile sets it to 1 and loadMore advances
     * it.
     */
    private int pageIndex = 1;
    private static final int PAGE_SIZE = 24; // 每页多少数据
    /**
     * Number of FTP pages, recomputed on each successful count; loadMore compares pageIndex
     * against it to stop paging.
     */
    private static int PAGE_SUM;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_remote_photo, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Clearing before autoRefresh keeps entries left over from an earlier view out of the new
        // grid.
        ALBUM_BEANS.clear();
        initView(view);
        initListener();
        // 调接口加载数据
        refreshLayout.autoRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // With the static reference gone, later notifyDataSetChanged calls, such as USB callbacks
        // still arriving, skip this destroyed view's adapter.
        imageAdapter = null;
        // 清除缓存在本地
        PhotoFtpClient.deleteTempPicture();
        // 中断获取缩略图线程
        if (UsbPhotoManager.getInstance().isDownloadFile() || UsbVideoManager.getInstance().isDownloadFile()){
            // A download from either the photo manager or the video manager triggers the
            // interrupt, since both use the one shared transport.
            UsbTransportManager.getInstance().interruptDownload();
        }
    }

    private void initView(View view) {
        EmptyRecyclerView recyclerView = view.findViewById(R.id.content_rv);
        // The same span count feeds the spacing decoration, so the column count and the gaps stay
        // in step.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), Setting.spanCountRemote));
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(Setting.spanCountRemote, 20, false));
        imageAdapter = new RemotePhotoAdapter(getContext());
        recyclerView.setAdapter(imageAdapter);
        recyclerView.setEmptyView(view.findViewById(R.id.empty_view));
        refreshLayout = view.findViewById(R.id.refreshLayout);
        // Load-more starts off; only the FTP count callback can turn it on, so the USB path never
        // pages.
        refreshLayout.setEnableLoadMore(false);
    }

    private void initListener() {
        // The transport is picked only here, so a change in its state is not seen until the view
        // is created again.
        if (UsbTransportManager.getInstance().isStart()){
            // usb方式
            refreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(@NonNull RefreshLayout layout) {
                    LogUtils.i("下拉刷新");
                    // Emptying the list and notifying before the read makes the grid clear at
                    // once, before any new item arrives.
                    ALBUM_BEANS.clear();
                    notifyDataSetChanged();
                    UsbPhotoManager.getInstance().readRemotePictures();
                }
            });
            // Each picture read over USB arrives separately through onLoad and is appended
            // straight away; onComplete only stops the refresh spinner.
            UsbPhotoManager.getInstance().setOnUsbRefreshListener(new OnUsbRefreshListener() {
                @Override
                public void onLoad(AlbumBean bean) {
                    addData(bean);
                }

                @Override
                public void onComplete() {
                    refreshLayout.finishRefresh();
                }
            });
        }else {
            // ftp方式
            refreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(@NonNull RefreshLayout layout) {
                    LogUtils.i("下拉刷新");
                    PhotoFtpClient.getAllQuantity(new BaseFtpClient.OnQuantityListener() {
                        @Override
                        public void onSuccess(int total) {
                            LogUtils.i("总数量", total);
                            // Adding 0.0 forces floating-point division so a partial last page
                            // counts: 50 items give 50/24.0 ≈ 2.08, which rounds up to 3 pages,
                            // and 0 items give 0.
                            PAGE_SUM = (int) Math.ceil(total / (PAGE_SIZE + 0.0)); // 求出总页数，数量/每页数量
                            loadFile();
                            // 超过一页时开启加载更多; one page or fewer turns it off
                            refreshLayout.setEnableLoadMore(total > PAGE_SIZE);
                        }

                        @Override
                        public void onFail() {
                            LogUtils.i("获取数量失败");
                            refreshLayout.finishRefresh();
                        }
                    });
                }
            });
            // 加载更多
            refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore(@NonNull RefreshLayout layout) {
                    loadMore();
                }
            });
        }
    }

    /**
     * 加载缩略图
     */
    private void loadFile() {
        // A refresh always restarts at page 1, so the next loadMore asks for page 2.
        pageIndex = 1;
        PhotoFtpClient.downloadThmByPage(pageIndex, PAGE_SIZE, new BaseFtpClient.OnDownloadThmListener() {
            @Override
            public void onSuccess(List<AlbumBean> albumBeans) {
                LogUtils.i("下载成功", albumBeans.size());
                // The list is cleared only once the new page has arrived, so a failed download
                // leaves the old thumbnails on screen.
                ALBUM_BEANS.clear();
                if (!ObjectUtils.isEmpty(albumBeans)) {
                    addData(albumBeans);
                }
                refreshLayout.finishRefresh();
            }

            @Override
            public void onFail() {
                LogUtils.i("下载失败");
                refreshLayout.finishRefresh();
            }
        });
    }

    /**
     * 加载更多
     */
    private void loadMore() {
        // Incremented before the request so both callbacks see the number of the page just asked
        // for.
        pageIndex++;
        PhotoFtpClient.downloadThmByPage(pageIndex, PAGE_SIZE, new BaseFtpClient.OnDownloadThmListener() {
            @Override
            public void onSuccess(List<AlbumBean> albumBeans) {
                LogUtils.i("下载成功", albumBeans.size());
                if (!ObjectUtils.isEmpty(albumBeans)) {
                    addData(albumBeans);
                }
                refreshLayout.finishLoadMore();
                // 如果当前页数到最后一页了，结束加载
                if (pageIndex == PAGE_SUM){
                    LogUtils.i("加载完了");
                    refreshLayout.setEnableLoadMore(false);
                }
            }

            @Override
            public void onFail() {
                LogUtils.i("下载失败");
                // the next load-more asks for the failed page again
                pageIndex--;
                refreshLayout.finishLoadMore();
            }
        });
    }

    /**
     * Appends a whole FTP page and redraws both the grid and the preview.
     */
    private void addData(List<AlbumBean> albumBeans) {
        ALBUM_BEANS.addAll(albumBeans);
        notifyDataSetChanged();
    }

    /**
     * Appends a single USB item; the grid is redrawn once per item.
     */
    private void addData(AlbumBean bean) {
        ALBUM_BEANS.add(bean);
        notifyDataSetChanged();
    }

    /**
     * Removes the first element equal to bean, using ArrayList.remove(Object), and does nothing if
     * none matches; both adapters are then redrawn.
     */
    public static void removeData(AlbumBean bean) {
        ALBUM_BEANS.remove(bean);
        notifyDataSetChanged();
    }

    /**
     * Each adapter is checked for null because the grid or the preview screen may not exist at the
     * time of the call.
     */
    public static void notifyDataSetChanged() {
        if (imageAdapter != null) {
            imageAdapter.notifyDataSetChanged();
        }
        if (RemoteShowPhotoActivity.getAdapter() != null) { // 这里是刷新 预览里面的数据源
            RemoteShowPhotoActivity.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Returns the live shared list rather than a copy, so callers that change it must call
     * notifyDataSetChanged for the screens to follow.
     */
    public static ArrayList<AlbumBean> getAlbumBeans() {
        return ALBUM_BEANS;
    }
}
