/*
 * Binds one cell per group of camera files: the cover image is loaded from the group's first file,
 * the title comes from groupTitles at the same index and the count is the group's size. Taps go to
 * the OnItemClickListener with the position, cover file and title. The list sizes are read from
 * the caller's lists on each call.
 */
package com.drabeVan.dvr.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drabeVan.dvr.R;
import com.drabeVan.dvr.ui.widget.ImageViewTarget;

import dvr.oneed.com.ait_wifi_lib.bean.FileBrowser;

import java.util.List;

/**
 * Album categories: one cover (the group's first file) and the group's title per cell. The lists
 * are the caller's own objects, refreshed in place before notifyDataSetChanged.
 */
public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.CoverViewHolder> {
    private Context context;
    private List<List<FileBrowser>> fileGroups;
    private List<String> groupTitles;
    private OnItemClickListener listener;

    public AlbumAdapter(Context context, List<List<FileBrowser>> fileGroups, List<String> groupTitles,
                        OnItemClickListener listener) {
        this.context = context;
        this.fileGroups = fileGroups;
        this.groupTitles = groupTitles;
        this.listener = listener;
    }

    @Override
    public CoverViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.album_cover_item, parent, false);
        return new CoverViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CoverViewHolder holder, final int position) {
        // fileGroups and groupTitles are matched by index, so groupTitles needs at least as many
        // entries as fileGroups, or get throws.
        final List<FileBrowser> group = fileGroups.get(position);
        final String title = groupTitles.get(position);
        // A group must hold at least one file; an empty group makes get(0) throw.
        final FileBrowser cover = group.get(0);
        // The placeholder depends on the title: a title equal to the localized R.string.image text
        // gets empty_photo, and any other title gets empty_video.
        boolean photos = context.getString(R.string.image).equals(title);
        Glide.with(context)
                .load(cover.filePath)
                .asBitmap()
                .placeholder(photos ? R.drawable.empty_photo : R.drawable.empty_video)
                .centerCrop()
                .dontAnimate()
                .into(new ImageViewTarget(holder.coverView));
        holder.titleText.setText(title);
        holder.countText.setText(String.valueOf(group.size()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Only the cover file and the title are reported, not the whole group; a null
                    // listener makes taps do nothing.
                    listener.onItemClick(v, position, cover, title);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null group list counts as no cells.
        return fileGroups == null ? 0 : fileGroups.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, FileBrowser file, String title);
    }

    static class CoverViewHolder extends RecyclerView.ViewHolder {
        ImageView coverView;
        TextView titleText;
        TextView countText;

        CoverViewHolder(View view) {
            super(view);
            coverView = (ImageView) view.findViewById(R.id.iv_album_cover);
            titleText = (TextView) view.findViewById(R.id.tv_album_title);
            countText = (TextView) view.findViewById(R.id.tv_album_count);
        }
    }
}
