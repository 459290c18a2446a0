/*
 * Binds each bean of a list it shares with its fragment to a cell showing a 256-pixel thumbnail
 * and a downloaded mark. A subclass supplies the list and the preview activity class. A tap starts
 * that activity with the cell's adapter position as RemoteShowActivity.INDEX, and the preview uses
 * it as an index into the same list. decode is also used by the preview pager at 1280 pixels.
 */
package com.bravetra.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bravetra.R;
import com.bravetra.activity.RemoteShowActivity;
import com.bravetra.entity.AlbumBean;

import java.io.File;
import java.util.List;

/**
 * A grid of the drone's files by their thumbnails, marking those already downloaded; a tap opens
 * the preview screen at that file.
 */
public class RemoteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    /**
     * Not copied: it is the fragment's list, so the position sent to the preview indexes the list
     * the preview reads.
     */
    private final List<AlbumBean> data;
    private final Class<? extends RemoteShowActivity> preview;

    RemoteAdapter(Context context, List<AlbumBean> data, Class<? extends RemoteShowActivity> preview) {
        this.context = context;
        this.data = data;
        this.preview = preview;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_remote_album, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        AlbumBean bean = data.get(position);
        ((ImageView) holder.itemView.findViewById(R.id.iv_thumbnail)).setImageBitmap(decode(bean.getThumbnail(), 256));
        holder.itemView.findViewById(R.id.tv_downloaded).setVisibility(bean.isDownload() ? View.VISIBLE : View.GONE);
        // getAdapterPosition is read at tap time, so it gives the row's current position rather
        // than the one at bind time.
        holder.itemView.setOnClickListener(v -> context.startActivity(new Intent(context, preview)
                .putExtra(RemoteShowActivity.INDEX, holder.getAdapterPosition())));
    }

    /**
     * The picture scaled down by powers of two to about size pixels; null without a file.
     */
    public static Bitmap decode(File file, int size) {
        if (file == null || !file.exists()) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only reads width and height and decodes no pixels; an unreadable file
        // leaves both at -1, so sample stays 1.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= size) sample *= 2;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }
}
