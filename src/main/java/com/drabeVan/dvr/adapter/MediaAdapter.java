/*
 * Binds a list of date headers and media tiles, followed by one load-more footer row, to a
 * RecyclerView. Each tile comes from a FileBrowser item. Downloaded files load through Glide from
 * their own path, or their thumbnail path in video mode. Other files use a thumbnail cached on
 * disk, or start a ThumbnailTask that fetches it over HTTP, saves it to the cache and refreshes
 * the whole list. Pending tasks sit in a static map keyed by cache path, which every adapter
 * instance shares and which also drives the app-wide DvrApp.isLoadingThumbnails flag. The footer's
 * look follows footerState, set through setFooterState.
 */
package com.drabeVan.dvr.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drabeVan.dvr.R;
import com.drabeVan.dvr.app.DvrApp;
import com.drabeVan.dvr.constant.Constant;
import com.drabeVan.dvr.ui.widget.ImageViewTarget;
import com.drabeVan.dvr.utils.BitmapUtils;
import com.drabeVan.dvr.utils.FileUtils;
import com.drabeVan.dvr.utils.LogUtils;
import com.drabeVan.dvr.utils.TimeUtils;

import dvr.oneed.com.ait_wifi_lib.bean.DateItem;
import dvr.oneed.com.ait_wifi_lib.bean.FileBrowser;
import dvr.oneed.com.ait_wifi_lib.bean.MediaItem;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "DvrMediaAdapter";
    /**
     * View types. getItemViewType returns an item's own itemType for data rows, so a row gets a
     * holder only when its itemType is TYPE_DATE or TYPE_IMAGE. TYPE_FOOTER is never read from an
     * item; it is given to the position after the last item.
     */
    public static final int TYPE_NONE = 0x00;
    public static final int TYPE_DATE = 0x01;
    public static final int TYPE_IMAGE = 0x02;
    public static final int TYPE_FOOTER = 0x03;
    public static final int TYPE_OTHER = 0x04;
    /**
     * A footer state, not a view type, even though its value follows the type constants; it is
     * only compared against footerState.
     */
    public static final int FOOTER_STATE_NO_PROGRESS = 0x05;

    private List<MediaItem> items;
    private Context context;
    private OnItemClickListener clickListener;
    private OnItemLongClickListener longClickListener;
    /**
     * Pending thumbnail downloads keyed by their cache file path. Being static, it is shared by
     * all adapters: a key present here stops a second download of the same thumbnail. An entry is
     * removed when its task finishes, and the map is emptied when tasks are cancelled.
     */
    private static Map<String, ThumbnailTask> taskMap;
    /**
     * Footer display state: 0 hidden, 1 "load more", 2 "loading", 3 "no more data",
     * FOOTER_STATE_NO_PROGRESS shows the footer without a progress bar. Any other value leaves the
     * holder as it was.
     */
    private int footerState = 0;

    // 2 shows photos, any other value videos
    private int mode = 2;
    /**
     * When true, video tiles show only the size, with the duration in brackets, and every tile
     * hides its creation time.
     */
    private boolean sizeOnly = false;

    public MediaAdapter(List<MediaItem> items, Context context, OnItemClickListener clickListener) {
        this.items = items;
        this.context = context;
        this.clickListener = clickListener;
        // Only the first adapter creates the shared map; later adapters reuse it, along with any
        // tasks still pending.
        if (taskMap == null) {
            taskMap = new HashMap<>();
            taskMap.clear();
        }
    }

    public void setOnItemLongClickListener(OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setSizeOnly(boolean sizeOnly) {
        this.sizeOnly = sizeOnly;
    }

    /**
     * The constructor stored the caller's list itself, so this clears and refills that same list
     * object. A null argument is ignored; an empty one empties the adapter, leaving just the
     * footer row.
     */
    public void setItems(List<MediaItem> items) {
        if (null == items) {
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
        // Any type other than image, date or footer yields a null holder, so items must carry one
        // of the first two types.
        if (viewType == TYPE_IMAGE) {
            view = LayoutInflater.from(context).inflate(R.layout.dvr_media_item_image, parent, false);
            recycleHolder = new ImageViewHolder(view);
        } else if (viewType == TYPE_DATE) {
            view = LayoutInflater.from(context).inflate(R.layout.media_item_date, parent, false);
            recycleHolder = new DateViewHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.loadmore_footer, parent, false);
            recycleHolder = new FooterViewHolder(view);
        } else {
            recycleHolder = null;
        }
        return recycleHolder;
    }

    private MediaItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Every position but the last maps to an item. With 3 items the count is 4: positions 0 to
        // 2 (each ≤ 4 − 2) use their items' types, and position 3 is the footer.
        if (position <= getItemCount() - 2) {
            return getItem(position).itemType;
        } else {
            return TYPE_FOOTER;
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the load-more footer, counted even when footerState 0 hides it.
        return items.size() + 1;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof ImageViewHolder) {
            ImageViewHolder holder = (ImageViewHolder) viewHolder;
            // Image rows must hold FileBrowser instances, or this cast throws.
            final FileBrowser mediaFile = (FileBrowser) getItem(position);
            // A status of 1 takes the local branch: photo mode loads the full filePath, video mode
            // the thumbPath, both through Glide into an ImageViewTarget; any other status goes
            // through the thumbnail cache.
            if (mediaFile.downLoadStatus == 1) {
                Log.e("jdoe", "filePath:" + mediaFile.filePath);
                if (mode == 2){
                    Glide.with(context)
                            .load(mediaFile.filePath)
                            .asBitmap()
                            .placeholder(mode == 2 ? R.drawable.empty_photo : R.drawable.empty_video)
                            .centerCrop()
                            .dontAnimate()
                            .into(new ImageViewTarget(holder.imageView));
                    Log.e("jdoe", "a");
                }else {
                    Glide.with(context)
                            .load(mediaFile.thumbPath)
                            .asBitmap()
                            .placeholder(mode == 2 ? R.drawable.empty_photo : R.drawable.empty_video)
                            .centerCrop()
                            .dontAnimate()
                            .into(new ImageViewTarget(holder.imageView));
                    Log.e("jdoe", "b");
                }
                holder.downloadStatusText.setText(context.getString(R.string.had_download));
            } else {
                Log.e("jdoe", "c");
                // Not downloaded: use the cached thumbnail, or start a fetch. A fetch shows the
                // placeholder here; it refreshes the list when it finishes.
                loadThumbnail(position, mediaFile, holder.imageView);
                Log.i(TAG, "onBindViewHolder: localMediaFile.thumbPath---" + mediaFile.thumbPath);
                holder.downloadStatusText.setText(context.getString(R.string.not_download));
            }

            // Each visibility below is set on every bind, because holders are recycled and would
            // otherwise keep the previous row's state.
            if (mediaFile.showSelector) {
                holder.selectorView.setVisibility(View.VISIBLE);
                if (mediaFile.selector) {
                    holder.selectorView.setImageResource(R.mipmap.image_selected);
                } else {
                    holder.selectorView.setImageResource(R.mipmap.image_unselected);
                }
            } else {
                holder.selectorView.setVisibility(View.GONE);
            }

            if (mode == 2) {
                holder.descriptionLayout.setVisibility(View.GONE);
            } else {
                // Example: sSize "12M" with sTime "00:30" shows "12M(00:30)", and without a time
                // just "12M". Without a size the text is INVISIBLE, so it keeps its space in the
                // row.
                if (sizeOnly) {
                    holder.ratioText.setVisibility(View.GONE);
                    holder.lengthText.setVisibility(View.GONE);

                    if (!TextUtils.isEmpty(mediaFile.sSize)) {
                        holder.sizeText.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(mediaFile.sTime)) {
                            holder.sizeText.setText(String.format("%s(%s)",mediaFile.sSize,mediaFile.sTime));
                        } else {
                            holder.sizeText.setText(mediaFile.sSize);
                        }
                    } else {
                        holder.sizeText.setVisibility(View.INVISIBLE);
                    }
                } else {
                    if (!TextUtils.isEmpty(mediaFile.getVideoRatio())) {
                        holder.ratioText.setVisibility(View.VISIBLE);
                        holder.ratioText.setText(mediaFile.getVideoRatio());
                    } else {
                        holder.ratioText.setVisibility(View.INVISIBLE);
                    }

                    if (!TextUtils.isEmpty(mediaFile.sTime)) {
                        holder.lengthText.setVisibility(View.VISIBLE);
                        holder.lengthText.setText(mediaFile.sTime);
                    } else {
                        holder.lengthText.setVisibility(View.INVISIBLE);
                    }

                    if (!TextUtils.isEmpty(mediaFile.sSize)) {
                        holder.sizeText.setVisibility(View.VISIBLE);
                        holder.sizeText.setText(mediaFile.sSize);
                    } else {
                        holder.sizeText.setVisibility(View.INVISIBLE);
                    }
                }
            }
            // The listener keeps this bind's position and item and passes both on; the next bind
            // of the holder replaces it.
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onItemClick(v, position, mediaFile);
                    }
                }
            });

            holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (longClickListener != null) {
                        longClickListener.onItemLongClick(view, position, mediaFile);
                    }
                    // Returning true consumes the long press even when no listener is set.
                    return true;
                }
            });

            if (mode == 2) {
                holder.videoFlagView.setVisibility(View.GONE);
            } else {
                holder.videoFlagView.setVisibility(View.VISIBLE);
            }

            if (sizeOnly) {
                holder.timeText.setVisibility(View.GONE);
            } else {
                holder.timeText.setVisibility(View.VISIBLE);
                holder.timeText.setText(TimeUtils.formatTime(mediaFile.createTime));
            }

            // Hidden first so a recycled holder drops an earlier row's download text. Then
            // downloading wins over waiting, and only a progress above 0 is formatted into the
            // string.
            holder.downloadDescText.setVisibility(View.GONE);
            if (mediaFile.isDownloading) {
                holder.downloadDescText.setVisibility(View.VISIBLE);
                if (mediaFile.progress > 0) {
                    holder.downloadDescText.setText(String.format(context.getString(R.string.fmt_is_downloading), mediaFile.progress));
                } else {
                    holder.downloadDescText.setText(context.getString(R.string.is_downloading));
                }
            } else if (mediaFile.isWaitForDownload) {
                holder.downloadDescText.setVisibility(View.VISIBLE);
                holder.downloadDescText.setText(context.getString(R.string.is_wait_for_download));
            }
        } else if (viewHolder instanceof DateViewHolder) {
            DateViewHolder holder = (DateViewHolder) viewHolder;
            DateItem dateItem = (DateItem) getItem(position);
            holder.dateText.setText(dateItem.date);
        } else if (viewHolder instanceof FooterViewHolder) {
            FooterViewHolder holder = (FooterViewHolder) viewHolder;
            switch (footerState) {
                case 0:
                    holder.rootView.setVisibility(View.GONE);
                    break;
                case 1:
                    holder.rootView.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.tipText.setText(context.getResources().getString(R.string.pull_up_load_more));
                    break;
                case 2:
                    holder.rootView.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.tipText.setText(context.getResources().getString(R.string.pull_up_loading_more));
                    break;
                case 3:
                    holder.rootView.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.tipText.setText(context.getResources().getString(R.string.pull_up_load_no_more_data));
                    break;
                // This state writes no tip text, so the holder keeps whatever text an earlier
                // state set.
                case FOOTER_STATE_NO_PROGRESS:
                    holder.rootView.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Thumbnail lookup for rows not yet downloaded. The cache file lives in the video thumbnail
     * directory, named by FileUtils.getFileName of thumbPath. If hadThumbnail is set or the cache
     * file exists, Glide loads that file. Otherwise the placeholder is shown and at most one
     * download per cache path is started.
     */
    private void loadThumbnail(int position, FileBrowser mediaFile, ImageView imageView) {
        String cachePath = Constant.VIDEO_THUMBNAILS_DIR + File.separator + FileUtils.getFileName(mediaFile.thumbPath);
        if (!(mediaFile.hadThumbnail || FileUtils.exists(cachePath))) {
            // A recycled row drops the previous row's thumbnail.
            Glide.clear(imageView);
            imageView.setImageResource(mode == 2 ? R.drawable.empty_photo : R.drawable.empty_video);
            // A cache path already in the map means a download is pending, and that task refreshes
            // the list when it ends, so nothing more is started. A row with an empty thumbPath
            // keeps the placeholder and never fetches.
            if (!taskMap.containsKey(cachePath)) {
                if (TextUtils.isEmpty(mediaFile.thumbPath)) {
                    return;
                }
                ThumbnailTask task = new ThumbnailTask(mediaFile, cachePath);
                taskMap.put(cachePath, task);
                task.execute();
            }
        } else {
            Log.e("jdoe", "d");
            Glide.with(context)
                    .load(cachePath)
                    .asBitmap()
                    .placeholder(mode == 2 ? R.drawable.empty_photo : R.drawable.empty_video)
                    .centerCrop()
                    .dontAnimate()
                    .into(new ImageViewTarget(imageView));
            // Set after a cache hit, so later binds short-circuit before the file-exists check.
            mediaFile.hadThumbnail = true;
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position, FileBrowser browser);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position, FileBrowser browser);
    }

    public class DateViewHolder extends RecyclerView.ViewHolder {
        TextView dateText;

        public DateViewHolder(View view) {
            super(view);
            dateText = (TextView) view.findViewById(R.id.tv_date);
        }
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView imageView;
        ImageView selectorView;
        ImageView videoFlagView;
        TextView timeText;
        View coverView;
        TextView downloadStatusText;

        View descriptionLayout;
        TextView ratioText;
        TextView lengthText;
        TextView sizeText;
        TextView downloadDescText;

        public ImageViewHolder(View v) {
            super(v);
            this.rootView = v;
            imageView = (ImageView) v.findViewById(R.id.iv_media_image);
            selectorView = (ImageView) v.findViewById(R.id.iv_selector);
            videoFlagView = (ImageView) v.findViewById(R.id.iv_video_flag);
            timeText = (TextView) v.findViewById(R.id.tv_time);
            coverView = v.findViewById(R.id.item_cover);
            downloadStatusText = (TextView) v.findViewById(R.id.tv_download_status);

            descriptionLayout = v.findViewById(R.id.ll_video_description);
            ratioText = (TextView) v.findViewById(R.id.tv_video_ratio);
            lengthText = (TextView) v.findViewById(R.id.tv_video_time_length);
            sizeText = (TextView) v.findViewById(R.id.tv_video_size);
            downloadDescText = (TextView) v.findViewById(R.id.tv_download_desc);
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        ProgressBar progressBar;
        TextView tipText;


        public FooterViewHolder(View view) {
            super(view);
            this.rootView = view;
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            tipText = (TextView) view.findViewById(R.id.tv_load_more_tip);
        }
    }

    @SuppressWarnings("unchecked")
    class ThumbnailTask extends AsyncTask<String, Void, Bitmap> {
        private FileBrowser browser;
        private String cachePath;
        private String thumbPath;

        public ThumbnailTask(FileBrowser browser, String cachePath) {
            this.browser = browser;
            // thumbPath is read once here, so later changes to the item's thumbPath do not affect
            // this download.
            this.thumbPath = browser.thumbPath;
            this.cachePath = cachePath;
        }

        /**
         * Example of the path cut below: "x/A.MP4.thm" is requested as "x/A.MP4", and
         * "x/A.MP4/b.MP4" as "x/A.MP4", because only the text before the first "MP4" is kept.
         */
        @Override
        protected Bitmap doInBackground(String... args) {
            // Raised by every task that runs; onPostExecute lowers it only once the shared map is
            // empty.
            DvrApp.isLoadingThumbnails = true;
            Bitmap bitmap;
            // Request the path cut off right after its first "MP4"; a photo's path has none and
            // is requested as it is
            bitmap = downloadBitmap(thumbPath.contains("MP4") ? thumbPath.split("MP4")[0] + "MP4" : thumbPath);
            // A failed download returns null and writes no cache file.
            if (bitmap != null) {
                BitmapUtils.saveBitmap(bitmap, cachePath);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // On success the whole list rebinds, and loadThumbnail then finds hadThumbnail set and
            // loads the cached file.
            if (bitmap != null) {
                browser.hadThumbnail = true;
                notifyDataSetChanged();
            }
            // Removed even after a failure, so the next bind of that row finds no cache file and
            // no map entry, and starts a new download.
            taskMap.remove(cachePath);
            LogUtils.d(taskMap.size() + "------taskMap");
            if (taskMap.size() <= 0) {
                DvrApp.isLoadingThumbnails = false;
            }
        }

        /**
         * imagePath is parsed by java.net.URL, so it must be a full URL. Any exception, or a
         * stream BitmapFactory cannot decode, yields null. The connection gets a 5 s connect and a
         * 10 s read timeout, and the finally block disconnects it whenever it was opened.
         */
        private Bitmap downloadBitmap(String imagePath) {
            HttpURLConnection urlConnection = null;
            InputStream in = null;
            Bitmap bitmap = null;
            try {
                URL url=new URL(imagePath);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setConnectTimeout(5000);
                urlConnection.setReadTimeout(10000);
                in = urlConnection.getInputStream();
                bitmap = BitmapFactory.decodeStream(in);
            } catch (final Exception e) {
                e.printStackTrace();
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return bitmap;
        }
    }

    /**
     * Changing the footer rebinds every row, not only the footer.
     */
    public void setFooterState(int footerState) {
        this.footerState = footerState;
        notifyDataSetChanged();
    }

    /**
     * cancel(false) lets a running download go on, but a cancelled AsyncTask skips onPostExecute,
     * so the map and the flag are reset here instead.
     */
    public void cancelThumbnailTasks() {
        if (taskMap != null) {
            for (@SuppressWarnings("rawtypes") AsyncTask task : taskMap.values()) {
                task.cancel(false);
            }
            taskMap.clear();
            DvrApp.isLoadingThumbnails = false;
        }
    }

    /**
     * Reports whether any download is pending in any adapter, since the map is shared. When some
     * are, it also sets DvrApp.isLoadingThumbnails to true; it never clears the flag.
     */
    public boolean hasThumbnailTasks() {
        LogUtils.d(taskMap.size() + "------isExitTask");
        if (taskMap.size() > 0) {
            DvrApp.isLoadingThumbnails = true;
            return true;
        } else {
            return false;
        }
    }
}
