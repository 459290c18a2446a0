/*
 * Holds the list given to setNewData and a separate list of selected beans. The constructor
 * registers it with EditListenerUtils, so entering edit mode rebinds every row with a visible
 * checkbox and leaving it clears the selection. Select-all fills the selection with content rows
 * only. A tap in edit mode toggles one bean; outside edit mode it hands the content rows and the
 * tapped bean to OnItemListener. getSelectData returns the live selection list, not a copy.
 */
package com.bravetra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bravetra.R;
import com.bravetra.entity.AlbumBean;
import com.bravetra.utils.EditListenerUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The local videos under their day titles. In edit mode a tap selects a video; otherwise it opens
 * it with the list of videos (titles left out).
 */
public class VideoGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements EditListenerUtils.OnEditListener {

    /**
     * Title rows use VIEW_TYPE_TITLE; any other view type is laid out and bound as a video.
     */
    public static final int VIEW_TYPE_CONTENT = PhotoAdapter.VIEW_TYPE_CONTENT;

    private final Context context;
    private List<AlbumBean> data = new ArrayList<>();
    /**
     * AlbumBean does not override equals, so contains and remove match only these same objects;
     * setNewData clears the selection because new beans never match.
     */
    private final List<AlbumBean> selectData = new ArrayList<>();
    private OnItemListener onItemListener;

    public interface OnItemListener {
        void onItem(ArrayList<AlbumBean> data, AlbumBean currentData);
    }

    public VideoGridAdapter(Context context) {
        this.context = context;
        // Every adapter created receives edit changes through the static listener list.
        EditListenerUtils.addListener(this);
    }

    public void setOnItemListener(OnItemListener onItemListener) {
        this.onItemListener = onItemListener;
    }

    /**
     * Shows the list itself (not a copy) and clears the selection.
     */
    public void setNewData(List<AlbumBean> data) {
        this.data = data;
        selectData.clear();
        notifyDataSetChanged();
    }

    public void setSelectAll(boolean selectAll) {
        selectData.clear();
        // Titles are left out, so the selection holds only videos.
        if (selectAll) selectData.addAll(videos());
        notifyDataSetChanged();
    }

    public List<AlbumBean> getSelectData() {
        return selectData;
    }

    public void clearSelectData() {
        selectData.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onEdit(int page, boolean edit) {
        // Entering edit keeps the current selection and leaving clears it; both rebind the rows to
        // show or hide the checkboxes.
        if (!edit) selectData.clear();
        notifyDataSetChanged();
    }

    private ArrayList<AlbumBean> videos() {
        ArrayList<AlbumBean> videos = new ArrayList<>();
        for (AlbumBean bean : data) {
            if (bean.getViewType() == VIEW_TYPE_CONTENT) videos.add(bean);
        }
        return videos;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type comes from the bean, so a title bean must carry createData for its text.
        return data.get(position).getViewType();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == PhotoAdapter.VIEW_TYPE_TITLE ? R.layout.item_video_title : R.layout.item_video_grid;
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        AlbumBean bean = data.get(position);
        if (bean.getViewType() == PhotoAdapter.VIEW_TYPE_TITLE) {
            ((TextView) holder.itemView).setText(bean.getCreateData());
            return;
        }
        ((TextView) holder.itemView.findViewById(R.id.tv_name)).setText(bean.getFile().getName());
        ((TextView) holder.itemView.findViewById(R.id.tv_duration)).setText(bean.getVideoDuration());
        CheckBox select = holder.itemView.findViewById(R.id.cb_select);
        select.setVisibility(EditListenerUtils.EDIT ? View.VISIBLE : View.GONE);
        select.setChecked(selectData.contains(bean));
        holder.itemView.setOnClickListener(v -> {
            if (EditListenerUtils.EDIT) {
                // remove returns false when the bean was not selected, so one call toggles it:
                // selected beans are removed, others are added.
                if (!selectData.remove(bean)) selectData.add(bean);
                // Rebinds only this row so its checkbox shows the new state.
                notifyItemChanged(holder.getAdapterPosition());
            } else if (onItemListener != null) {
                // The listener gets a new list of content rows only, so the bean's index there is
                // lower than its row position when titles come before it.
                onItemListener.onItem(videos(), bean);
            }
        });
    }
}
