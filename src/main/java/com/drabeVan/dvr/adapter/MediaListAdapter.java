/*
 * Binds date headers and media tiles to a RecyclerView, with no footer row and no thumbnail
 * downloading; every tile loads its filePath through Glide. The item list is the caller's own
 * list, refilled by setItems. Each tile's look depends on mode and on the item's selector flags.
 * Clicks and long clicks pass the row's position and FileBrowser to listeners the caller supplies.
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

import dvr.oneed.com.ait_wifi_lib.bean.DateItem;
import dvr.oneed.com.ait_wifi_lib.bean.FileBrowser;
import dvr.oneed.com.ait_wifi_lib.bean.MediaItem;

import java.util.List;

public class MediaListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<MediaItem> items;
    private Context context;
    private ListItemClickListener clickListener;
    private ListItemLongClickListener longClickListener;
    // 2 shows photos, any other value videos
    private int mode = 2;

    public MediaListAdapter(List<MediaItem> items, Context context, ListItemClickListener clickListener) {
        this.items = items;
        this.context = context;
        this.clickListener = clickListener;
    }

    public void setOnItemLongClickListener(ListItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Null or empty input is ignored, so this cannot empty the adapter. A non-empty list replaces
     * the contents of the list object given to the constructor.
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
        RecyclerView.ViewHolder recycleHolder;
        View view;
        // Reuses MediaAdapter's type constants. Every type other than TYPE_DATE gets a media tile,
        // so those items must be FileBrowser instances for the cast in onBindViewHolder.
        if (viewType == MediaAdapter.TYPE_IMAGE) {

            view = LayoutInflater.from(context).inflate(R.layout.media_item_image, parent, false);
            recycleHolder = new MediaViewHolder(view);
        } else if (viewType == MediaAdapter.TYPE_DATE) {
            view = LayoutInflater.from(context).inflate(R.layout.media_item_date, parent, false);
            recycleHolder = new ListDateViewHolder(view);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.media_item_image, parent, false);
            recycleHolder = new MediaViewHolder(view);
        }
        return recycleHolder;
    }

    private MediaItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Each row's type is its item's own itemType; unlike MediaAdapter, no position is reserved
        // for a footer.
        return getItem(position).itemType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        MediaItem item = getItem(position);
        if (viewHolder instanceof MediaViewHolder) {
            MediaViewHolder holder = (MediaViewHolder) viewHolder;
            final FileBrowser localMediaFile = (FileBrowser) item;
            //加载图片
            Glide.with(context)
                    .load(localMediaFile.filePath)
                    .asBitmap()
                    .placeholder(mode == 2 ? R.drawable.empty_photo : R.drawable.empty_video)
                    .centerCrop()
                    .dontAnimate()
                    .into(new ImageViewTarget(holder.imageView));
            // Every branch sets visibility, because holders are recycled.
            if (localMediaFile.showSelector) {
                holder.selectorView.setVisibility(View.VISIBLE);
                if (localMediaFile.selector) {
                    holder.selectorView.setImageResource(R.mipmap.image_selected);
                } else {
                    holder.selectorView.setImageResource(R.mipmap.image_unselected);
                }
            } else {
                holder.selectorView.setVisibility(View.GONE);
            }

            // Mode 2 hides both the video flag and the size; any other mode shows both, with the
            // size text from getVideoSize.
            if (mode == 2) {
                holder.videoFlagView.setVisibility(View.GONE);
                holder.sizeText.setVisibility(View.GONE);
            } else {
                holder.videoFlagView.setVisibility(View.VISIBLE);
                holder.sizeText.setVisibility(View.VISIBLE);
                holder.sizeText.setText(localMediaFile.getVideoSize());
            }

            // The listener keeps this bind's position and item; the next bind of the holder
            // replaces it.
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onItemClick(v, position, localMediaFile);
                    }
                }
            });

            holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (longClickListener != null) {
                        longClickListener.onItemLongClick(view, position, localMediaFile);
                    }
                    // Returning true consumes the long press even when no listener is set.
                    return true;
                }
            });
        } else if (viewHolder instanceof ListDateViewHolder) {
            ListDateViewHolder holder = (ListDateViewHolder) viewHolder;
            DateItem dateItem = (DateItem) item;
            holder.dateText.setText(dateItem.date);
        }
    }

    @Override
    public int getItemCount() {
        // Equals the list size, with no extra footer row.
        return items.size();
    }

    public interface ListItemClickListener {
        void onItemClick(View v, int position, FileBrowser mediaFile);
    }

    public interface ListItemLongClickListener {
        void onItemLongClick(View view, int position, FileBrowser mediaFile);
    }

    /**
     * Looks up the tile's views once per holder, so binding needs no findViewById calls.
     */
    public class MediaViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView imageView;
        ImageView selectorView;
        ImageView videoFlagView;
        TextView sizeText;
        public MediaViewHolder(View v) {
            super(v);
            rootView = v;
            imageView = (ImageView) v.findViewById(R.id.iv_media_image);
            selectorView = (ImageView) v.findViewById(R.id.iv_selector);
            videoFlagView = (ImageView) v.findViewById(R.id.iv_video_flag);
            sizeText = (TextView) v.findViewById(R.id.tv_video_size);
        }
    }

    public class ListDateViewHolder extends RecyclerView.ViewHolder {
        TextView dateText;

        public ListDateViewHolder(View view) {
            super(view);
            dateText = (TextView) view.findViewById(R.id.tv_date);
        }
    }
}
