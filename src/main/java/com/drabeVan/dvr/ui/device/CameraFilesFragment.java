package com.drabeVan.dvr.ui.device;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drabeVan.dvr.adapter.MediaAdapter;
import com.drabeVan.dvr.app.DvrApp;
import com.drabeVan.dvr.events.FileDeletedEvent;
import com.drabeVan.dvr.events.FileDownloadedEvent;
import com.drabeVan.dvr.ui.ijk.VideoActivity;
import com.drabeVan.dvr.utils.FileUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import dvr.oneed.com.ait_wifi_lib.api.DvrApi;
import dvr.oneed.com.ait_wifi_lib.bean.DateItem;
import dvr.oneed.com.ait_wifi_lib.bean.FileBrowser;
import dvr.oneed.com.ait_wifi_lib.bean.MediaItem;
import dvr.oneed.com.ait_wifi_lib.data.local.FileBrowserLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * One folder of the camera, which must be in playback mode, in a MediaAdapter grid: a date header,
 * then that date's files, newest first, a page at a time; the footer asks for the next page when
 * it comes into view. Files already in the local folder show as downloaded. A tap opens
 * VideoActivity with the file and the local folder as "dir": it plays the file from the camera and
 * downloads or deletes it.
 */
public class CameraFilesFragment extends Fragment implements MediaAdapter.OnItemClickListener {
    private static final String ARG_FOLDER = "folder";
    private static final String ARG_DIR = "dir";
    /** False when the camera did not enter playback: then nothing is asked of it. */
    public boolean playbackReady;
    public PageHelper pageHelper;
    /** The camera folder (DvrApi.DIR_*) and the local folder its downloads go to. */
    protected String folder;
    protected String dir;
    protected final List<MediaItem> items = new ArrayList<>();
    protected MediaAdapter adapter;
    /**
     * This is the date of the last header added. It carries across pages, so a date split over two
     * pages gets one header. That relies on files arriving newest first.
     */
    private String lastDate;

    public static CameraFilesFragment newInstance(String folder, String dir) {
        return withArgs(new CameraFilesFragment(), folder, dir);
    }

    static <T extends CameraFilesFragment> T withArgs(T fragment, String folder, String dir) {
        Bundle args = new Bundle();
        args.putString(ARG_FOLDER, folder);
        args.putString(ARG_DIR, dir);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        folder = getArguments().getString(ARG_FOLDER);
        dir = getArguments().getString(ARG_DIR);
        pageHelper = new PageHelper("files_" + folder);
        // Registered here and unregistered in onDestroy, so events can arrive while the view is
        // gone. The handlers therefore check adapter for null.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(getContext());
        boolean photos = DvrApi.DIR_PHOTO.equals(folder);
        // Photos three a row, videos two (their rows carry frame size, length and size).
        final int columns = photos ? 3 : 2;
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), columns);
        adapter = new MediaAdapter(items, getContext(), this);
        // Mode 2 is for photos, 1 for videos.
        adapter.setMode(photos ? 2 : 1);
        // Date headers and the footer take a whole row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.getItemViewType(position) == MediaAdapter.TYPE_IMAGE ? 1 : columns;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // The footer is the last item. onScrolled fires repeatedly while it shows, so
                // loadPage relies on pageHelper.start to turn repeat calls away.
                if (layoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1) {
                    loadPage();
                }
            }
        });
        return recyclerView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // In a ViewPager the visible hint can arrive before the view exists. loadPage ignores that
        // early call because adapter is null, and this catches the case where the page was visible
        // first.
        if (getUserVisibleHint()) {
            onPageShown();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            onPageShown();
        }
    }

    /** The page is in front: its first page of files is asked for if it has none yet. */
    public void onPageShown() {
        // Only an empty page loads, so showing the page again keeps what it has.
        if (items.isEmpty()) {
            loadPage();
        }
    }

    protected void loadPage() {
        if (adapter == null || !playbackReady || !pageHelper.start()) {
            return;
        }
        // getContext returns null once the fragment is detached. The application context is taken
        // while attached and outlives the fragment for the parse in onResponse.
        final Context context = getContext().getApplicationContext();
        DvrApi.getInstance().getFileList(context, folder, pageHelper.getNext(), PageHelper.PAGE_SIZE, pageHelper.getTag(), new StringCallback() {
            @Override
            public void onBefore(Request request) {
                DvrApp.isRequestRunning = true;
                // Footer states as used here: 2 is loading, 1 is more to come, 3 is no more.
                adapter.setFooterState(2);
            }

            @Override
            public void onResponse(String response) {
                // A page dropped by pageHelper.reset is asked for again later.
                if (pageHelper.isLoading()) {
                    List<FileBrowser> files = new FileBrowserLoader(context).parseFiles(response);
                    pageHelper.pageLoaded(files.size());
                    addFiles(files);
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                pageHelper.pageFailed();
            }

            @Override
            public void onAfter() {
                DvrApp.isRequestRunning = false;
                // onAfter runs after either onResponse or onError, so the footer always leaves the
                // loading state.
                adapter.setFooterState(pageHelper.hasMore() ? 1 : 3);
            }
        });
    }

    private void addFiles(List<FileBrowser> files) {
        // Locale.US keeps the digits ASCII whatever the device language. The date uses the device
        // time zone, so a file just before midnight UTC can head the next day in UTC+8.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        for (FileBrowser file : files) {
            String date = format.format(new Date(file.createTime));
            if (!date.equals(lastDate)) {
                items.add(new DateItem(date));
                lastDate = date;
            }
            // Null means the file is not in the local folder yet.
            String localPath = FileUtils.findLocalFile(file.fileName, dir);
            if (localPath != null) {
                file.setDownload_status(1);
                // A downloaded photo shows from its local copy; clips keep their camera URL.
                if (DvrApi.DIR_PHOTO.equals(folder)) {
                    file.setFilePath(localPath);
                }
            }
            items.add(file);
        }
    }

    @Override
    public void onItemClick(View v, int position, FileBrowser browser) {
        Intent intent = new Intent(getActivity(), VideoActivity.class);
        intent.putExtra("localMediaFile", browser);
        intent.putExtra("dir", dir);
        startActivity(intent);
    }

    @Subscribe
    public void onFileDeleted(FileDeletedEvent event) {
        Iterator<MediaItem> it = items.iterator();
        while (it.hasNext()) {
            MediaItem item = it.next();
            // Files are matched by name, and every match is removed. pageHelper is told once for
            // each removed item.
            if (item instanceof FileBrowser && ((FileBrowser) item).fileName.equals(event.fileBrowser.fileName)) {
                it.remove();
                pageHelper.fileRemoved();
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onFileDownloaded(FileDownloadedEvent event) {
        for (MediaItem item : items) {
            if (item instanceof FileBrowser && ((FileBrowser) item).fileName.equals(event.fileBrowser.fileName)) {
                ((FileBrowser) item).setDownload_status(1);
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Afterwards isLoading is false, so a page still in flight is ignored in onResponse.
        pageHelper.reset();
        if (adapter != null) {
            adapter.cancelThumbnailTasks();
        }
    }
}
