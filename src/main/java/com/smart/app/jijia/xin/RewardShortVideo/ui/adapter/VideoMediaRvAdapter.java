/*
 * Shows local video files in a RecyclerView, with one item_play_media row per VideoMedia. setData
 * copies the list in and refreshes. onBindViewHolder gives each holder its media, position and the
 * adapter's click listener, and the holder forwards row clicks to that listener. VideoViewHolder
 * fills in title and description and loads a 16:9 rounded thumbnail from the file path with Glide.
 */
package com.smart.app.jijia.xin.RewardShortVideo.ui.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.smart.app.jijia.xin.RewardShortVideo.R;
import com.smart.app.jijia.xin.RewardShortVideo.utils.JsonUtils;
import com.smart.app.jijia.xin.RewardShortVideo.utils.StatusBarHelper;
import com.smart.app.jijia.xin.RewardShortVideo.widget.RatioImageView;
import com.smart.system.commonlib.media.VideoMedia;

import java.util.ArrayList;
import java.util.List;

public class VideoMediaRvAdapter extends RecyclerView.Adapter<VideoMediaRvAdapter.BaseViewHolder>
{
    /**
     * Receives the clicked row view, the position stored at bind time, and that row's VideoMedia.
     */
    public interface OnItemClickListener
    {
        void onItemClick(View view, int position, VideoMedia medie);
    }

    private LayoutInflater inflater;
    private OnItemClickListener itemClickListener;
    /**
     * The adapter's own copy of the data. setData replaces its contents and never keeps the
     * caller's list.
     */
    private List<VideoMedia> medias = new ArrayList<>();

    public VideoMediaRvAdapter(Context context)
    {
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position)
    {
        holder.bind(this.medias.get(position), position);
        // The listener is set on every bind, so reused holders pick up a listener that was changed
        // after they were created.
        holder.setClickListener(itemClickListener);
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType)
    {
        View view = inflater.inflate(R.layout.item_play_media, viewGroup, false);
        // viewType is ignored, so every row is a VideoViewHolder.
        return new VideoViewHolder(view);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener)
    {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount()
    {
        return medias.size();
    }

    public static class BaseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        protected VideoMedia media;
        /**
         * Set only in bind, so it can be stale if items move without a rebind.
         */
        protected int position;
        private OnItemClickListener clickListener;

        /**
         * Creates a ViewHolder for this view
         */
        public BaseViewHolder(@NonNull View itemView)
        {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        public void bind(VideoMedia media, int position)
        {
            this.media= media;
            this.position = position;
        }


        public void setClickListener(OnItemClickListener clickListener)
        {
            this.clickListener = clickListener;
        }

        @Override
        public void onClick(View view)
        {
            // Only clicks on the row itself, which is registered in the constructor, are
            // forwarded. Clicks with no listener set are dropped.
            if(view == itemView && clickListener != null){
                clickListener.onItemClick(itemView, position, media);
            }
        }
    }

    public static class VideoViewHolder extends BaseViewHolder
    {
        private RatioImageView thumbnail;
        private TextView titleView;
        private TextView descView;

        public VideoViewHolder(@NonNull View itemView)
        {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            titleView = itemView.findViewById(R.id.title);
            descView = itemView.findViewById(R.id.desc);

            // A 16:9 ratio makes the thumbnail height follow its width.
            thumbnail.setRatio(16, 9);
            thumbnail.setCornerRadius(4);
            GradientDrawable bg = new GradientDrawable();
            // Translucent black (alpha 0x99 of 0xFF) behind the description, with 4 dp corners
            // converted to pixels.
            bg.setColor(0x99000000);
            bg.setCornerRadius(StatusBarHelper.dp2px(itemView.getContext(), 4));
            descView.setBackground(bg);
        }

        @Override
        public void bind(VideoMedia media, int position)
        {
            super.bind(media, position);

            titleView.setText(media.getTitle());
            descView.setText(media.getDesc());

            // 加载缩略图
            String url = "file://" + media.getPath();
            try
            {
                // Glide.with throws IllegalArgumentException for a destroyed Activity. Catching it
                // leaves the old thumbnail in place instead of crashing the bind.
                Glide.with(itemView.getContext()).load(url).into(thumbnail);
            } catch (IllegalArgumentException e)
            {
            }
        }
    }

    public void setData(@Nullable List<VideoMedia> videos){
        // When JsonUtils.isEmpty reports the list empty, nothing changes and the current items
        // stay shown. Passing an empty list therefore cannot clear the adapter.
        if(!JsonUtils.isEmpty(videos)){
            this.medias.clear();
            this.medias.addAll(videos);
            notifyDataSetChanged();
        }
    }
}
