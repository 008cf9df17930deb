/*
 * Thumbnails are loaded with Glide from each entry's getFinalPath and center-cropped, and every
 * cell uses the item_media layout. Both setData and setMax call notifyDataSetChanged, so the whole
 * list rebinds, including whether the add cell shows.
 */
package com.brivanor.app.xiaoshiguang.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brivanor.app.xiaoshiguang.R;
import com.bumptech.glide.Glide;
import com.guoxiaoxing.phoenix.core.model.MediaEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 已选的图片或视频，后面跟一个添加格（已选满 max 个时没有）；
 * 点已选的一格回调 OnItemClickListener，点添加格回调 OnAddMediaListener
 */
public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.ViewHolder> {
    private final OnAddMediaListener onAddMediaListener;
    private List<MediaEntity> data = new ArrayList<>();
    private int max = 9;
    private OnItemClickListener onItemClickListener;

    public MediaAdapter(OnAddMediaListener onAddMediaListener) {
        this.onAddMediaListener = onAddMediaListener;
    }

    public List<MediaEntity> getData() {
        return data;
    }

    public void setData(List<MediaEntity> data) {
        // The incoming list is copied, so later edits by the caller do not reach the adapter.
        // getData, though, hands out this internal list itself.
        this.data = new ArrayList<>(data);
        notifyDataSetChanged();
    }

    public void setMax(int max) {
        this.max = max;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        // Worked cases with max 9: 3 items give 4 cells, the last being the add cell. 9 items give
        // 9 cells and no add cell. A list longer than max, such as 11, gives 11 cells.
        return data.size() < max ? data.size() + 1 : data.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_media, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // This index exists only when data.size() is below max, so it always means the add cell.
        if (position == data.size()) {
            // A recycled holder may still have a Glide load pending for an earlier image, and
            // clearing it stops that load from replacing the add icon.
            Glide.clear(holder.ivMedia);
            holder.ivMedia.setImageResource(R.mipmap.add_picture);
            holder.ivMedia.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAddMediaListener.onaddMedia();
                }
            });
        } else {
            Glide.with(holder.ivMedia.getContext()).load(data.get(position).getFinalPath()).centerCrop().into(holder.ivMedia);
            holder.ivMedia.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        // position is the value captured at bind time, not a live lookup.
                        onItemClickListener.onItemClick(position, v);
                    }
                }
            });
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView ivMedia;

        ViewHolder(View itemView) {
            super(itemView);
            ivMedia = itemView.findViewById(R.id.iv_media);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View v);
    }

    public interface OnAddMediaListener {
        void onaddMedia();
    }
}
