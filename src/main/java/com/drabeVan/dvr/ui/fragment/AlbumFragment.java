/*
 * Lists locally stored photos and captured, cycle and event videos as a two-column grid of
 * category covers, and opens a media-selection screen for the tapped category. loadFiles reads
 * front and rear directories into four lists and builds the parallel fileGroups and groupTitles
 * lists, in onCreate and again on each onResume. onActivityCreated hands those lists to the
 * adapter, so onResume refills them in place, refreshes the empty view from countFiles and
 * notifies the adapter.
 */
package com.drabeVan.dvr.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drabeVan.dvr.BaseFragment;
import com.drabeVan.dvr.R;
import com.drabeVan.dvr.adapter.AlbumAdapter;
import com.drabeVan.dvr.constant.Constant;
import com.drabeVan.dvr.ui.activity.MediaSelectActivity;

import dvr.oneed.com.ait_wifi_lib.bean.FileBrowser;
import dvr.oneed.com.ait_wifi_lib.config.AppConfig;
import dvr.oneed.com.ait_wifi_lib.manager.LocalFileManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册本地布局
 */
public class AlbumFragment extends BaseFragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String firstParam;
    private String secondParam;

    private AlbumAdapter albumAdapter;
    private List<List<FileBrowser>> fileGroups;
    private List<String> groupTitles;

    private RecyclerView albumGrid;
    private View emptyView;

    private FragmentInteractionListener listener;

    private ArrayList<FileBrowser> imageFiles;
    private ArrayList<FileBrowser> captureVideoFiles;
    private ArrayList<FileBrowser> cycleVideoFiles;
    private ArrayList<FileBrowser> eventVideoFiles;

    /**
     * Puts both strings in the arguments bundle, which the framework keeps when it recreates the
     * fragment; onCreate reads them back.
     */
    public static AlbumFragment newInstance(String param1, String param2) {
        AlbumFragment fragment = new AlbumFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstParam = getArguments().getString(ARG_PARAM1);
            secondParam = getArguments().getString(ARG_PARAM2);
        }
        // Runs before any view exists so that fileGroups and groupTitles are non-null when
        // onActivityCreated builds the adapter from them.
        loadFiles(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_album, container, false);
        initViews(view);
        return view;
    }

    /**
     * Each category takes its front directory's files, then appends the rear directory's. Only
     * non-empty categories become groups, in a fixed order of images, capture, cycle, event, and
     * each title is added together with its group so the two lists stay index-aligned. For example
     * 3 photos, no capture videos, 5 cycle videos and no event videos give two groups, titled
     * image and cycle video.
     */
    private void loadFiles(boolean update) {
        long startTimeMillis = System.currentTimeMillis();

        imageFiles = LocalFileManager.getInstance().getImageFiles(AppConfig.PHOTO_DIR);
        imageFiles.addAll(LocalFileManager.getInstance().getImageFiles(AppConfig.PHOTO_DIR_REAR));

        captureVideoFiles = LocalFileManager.getInstance().getVideoFiles(AppConfig.VIDEO_DIR);
        captureVideoFiles.addAll(LocalFileManager.getInstance().getVideoFiles(AppConfig.CAPTURE_VIDEO_DIR_REAR));

        cycleVideoFiles = LocalFileManager.getInstance().getVideoFiles(AppConfig.CYCLE_VIDEO_DIR);
        cycleVideoFiles.addAll(LocalFileManager.getInstance().getVideoFiles(AppConfig.CYCLE_VIDEO_DIR_REAR));

        eventVideoFiles = LocalFileManager.getInstance().getVideoFiles(AppConfig.EVENT_VIDEO_DIR);
        eventVideoFiles.addAll(LocalFileManager.getInstance().getVideoFiles(AppConfig.EVENT_VIDEO_DIR_REAR));

        // Clearing in place, rather than allocating, keeps the list objects given to the adapter
        // in onActivityCreated, so notifyDataSetChanged in onResume works on the new contents.
        if (!update) {
            fileGroups = new ArrayList<>();
            groupTitles = new ArrayList<>();
        } else {
            fileGroups.clear();
            groupTitles.clear();
        }

        // Titles come from string resources, so the fragment must be attached here; openCategory
        // later matches taps against these same strings.
        if (imageFiles != null && !imageFiles.isEmpty()) {
            fileGroups.add(imageFiles);
            groupTitles.add(getString(R.string.image));
        }
        if (captureVideoFiles != null && !captureVideoFiles.isEmpty()){
            fileGroups.add(captureVideoFiles);
            groupTitles.add(getString(R.string.album_capture_video));
        }
        if (cycleVideoFiles != null && !cycleVideoFiles.isEmpty()) {
            fileGroups.add(cycleVideoFiles);
            groupTitles.add(getString(R.string.album_cycle_video));
        }
        if (eventVideoFiles != null && !eventVideoFiles.isEmpty()) {
            fileGroups.add(eventVideoFiles);
            groupTitles.add(getString(R.string.album_event_video));
        }

    }

    /**
     * Sums the four category lists, skipping any that is null; 3 photos and 5 cycle videos give 8.
     */
    private int countFiles(){
        int count = 0;
        if (imageFiles != null) {
            count += imageFiles.size();
        }
        if (captureVideoFiles != null) {
            count += captureVideoFiles.size();
        }
        if (cycleVideoFiles != null) {
            count += cycleVideoFiles.size();
        }
        if (eventVideoFiles != null) {
            count += eventVideoFiles.size();
        }
        return count;
    }

    /**
     * updateEmptyView here relies on loadFiles having already run in onCreate.
     */
    private void initViews(View view) {
        initTitleBar(view);
        setBackVisible(false);
        setTitle(getString(R.string.album));
        setSettingButtonVisible(false);

        albumGrid = (RecyclerView) view.findViewById(R.id.rv_album_cover);
        emptyView = view.findViewById(R.id.rv_empty_view);
        updateEmptyView();
    }

    /**
     * The placeholder is visible only when countFiles is zero.
     */
    private void updateEmptyView(){
        if (countFiles() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A tap passes the tapped group's title; position and file are not used here.
        albumAdapter = new AlbumAdapter(getActivity(), fileGroups, groupTitles,
                new AlbumAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, FileBrowser file,
                                    String title) {
                openCategory(title);
            }
        });
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        albumGrid.setLayoutManager(layoutManager);
        albumGrid.setHasFixedSize(true);
        albumGrid.setAdapter(albumAdapter);
    }

    /**
     * Maps a title back to its category by comparing it with the localized strings loadFiles used;
     * a title matching none does nothing.
     */
    private void openCategory(String title) {
        if (getString(R.string.image).equals(title)) {
            startMediaSelect(Constant.SHARE_TYPE_IMAGE, imageFiles);
        } else if (getString(R.string.album_capture_video).equals(title)) {
            startMediaSelect(Constant.SHARE_TYPE_VIDEO, captureVideoFiles);
        } else if (getString(R.string.album_cycle_video).equals(title)) {
            startMediaSelect(Constant.SHARE_TYPE_CYCLE, cycleVideoFiles);
        } else if (getString(R.string.album_event_video).equals(title)) {
            startMediaSelect(Constant.SHARE_TYPE_EVENT, eventVideoFiles);
        }
    }

    /**
     * Starts MediaSelectActivity with the category type under the "share_type" extra, and only
     * while the fragment has an activity.
     */
    private void startMediaSelect(int type, ArrayList<FileBrowser> files) {
        Intent intent = new Intent(getActivity(), MediaSelectActivity.class);
        intent.putExtra("share_type", type);
        if (getActivity() != null) {
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rescans the directories whenever the fragment returns, so files added or deleted
        // meanwhile appear; albumAdapter exists because onActivityCreated precedes onResume.
        loadFiles(true);
        updateEmptyView();
        albumAdapter.notifyDataSetChanged();
    }

    /**
     * Forwards a URI to the hosting activity; does nothing once detached.
     */
    public void deliverUri(Uri uri) {
        if (listener != null) {
            listener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (FragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so deliverUri cannot reach an activity the fragment has left.
        listener = null;
    }
}
