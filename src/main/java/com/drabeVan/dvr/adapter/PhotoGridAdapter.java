/*
 * Shows FileBrowser items as a grid with one row type: image tiles loaded by Glide from each
 * item's filePath, an optional selection marker, and a video flag that depends on mode. Items live
 * in the caller's list, which setItems refills. Clicks and long clicks report the row's position
 * and item.
 */
package com.drabeVan.dvr.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.drabeVan.dvr.R;

import dvr.oneed.com.ait_wifi_lib.bean.FileBrowser;

import java.util.List;

public class PhotoGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<FileBrowser> items;
    private Context context;
    private PhotoClickListener clickListener;
    private PhotoLongClickListener longClickListener;
    // 2 shows photos, any other value videos
    private int mode = 2;

    public PhotoGridAdapter(List<FileBrowser> items, Context context, PhotoClickListener clickListener) {
        this.items = items;
        this.context = context;
        this.clickListener = clickListener;
    }

    public void setOnItemLongClickListener(PhotoLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }


    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Null or empty input is ignored, so the grid cannot be emptied this way. A non-empty list
     * replaces the contents of the list object given to the constructor.
     */
    public void setItems(List<FileBrowser> items) {
        if (null == items || items.isEmpty()) {
            return;
        }
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same tile layout; viewType is not consulted.
        View view = LayoutInflater.from(context).inflate(R.layout.media_item_image, parent, false);
        return new PhotoViewHolder(view);
    }

    private FileBrowser getItem(int position) {
        return items.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final FileBrowser item = getItem(position);
        // Glide below loads straight into the ImageView, and the placeholder is the photo one
        // whatever the mode.
        PhotoViewHolder holder = (PhotoViewHolder) viewHolder;
        //加载图片
        Glide.with(context)
                .load(item.filePath)
                .placeholder(R.drawable.empty_photo)
                .centerCrop()
                .dontAnimate()
                .into(holder.imageView);

        // The selected state matters only while showSelector is set; otherwise the marker is
        // removed from the layout.
        if (item.showSelector) {
            holder.selectorView.setVisibility(View.VISIBLE);
            if (item.selector) {
                holder.selectorView.setImageResource(R.mipmap.image_selected);
            } else {
                holder.selectorView.setImageResource(R.mipmap.image_unselected);
            }
        } else {
            holder.selectorView.setVisibility(View.GONE);
        }

        // Here mode affects only the video flag.
        if (mode == 2) {
            holder.videoFlagView.setVisibility(View.GONE);
        } else {
            holder.videoFlagView.setVisibility(View.VISIBLE);
        }

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(v, position, item);
                }
            }
        });

        holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (longClickListener != null) {
                    longClickListener.onItemLongClick(view, position, item);
                }
                // Returning true consumes the long press even when no listener is set.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface PhotoClickListener {
        void onItemClick(View v, int position, FileBrowser mediaFile);
    }

    public interface PhotoLongClickListener {
        void onItemLongClick(View view, int position, FileBrowser mediaFile);
    }

    public class PhotoViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView imageView;
        ImageView selectorView;
        ImageView videoFlagView;

        /**
         * Looks up the tile's views once per holder.
         */
        public PhotoViewHolder(View v) {
            super(v);
            rootView = v;
            imageView = (ImageView) v.findViewById(R.id.iv_media_image);
            selectorView = (ImageView) v.findViewById(R.id.iv_selector);
            videoFlagView = (ImageView) v.findViewById(R.id.iv_video_flag);
        }
    }
}
