/*
 * Shows locally saved photos, or one category of saved videos, in a three-column grid. Tapping a
 * file opens it in an image or video viewer screen, and the user can select files and delete them.
 * The category comes from the "share_type" extra and decides the title, the two folders read, the
 * adapter mode and the viewer. Every onResume calls refreshList, which refills mediaList in place
 * because the adapter holds that same list, and closes the screen when nothing is found. The
 * click, long-click and menu handlers share selectMode and selectedList, which refreshList resets
 * before reloading the items.
 */
package com.drabeVan.dvr.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drabeVan.dvr.BaseActivity;
import com.drabeVan.dvr.R;
import com.drabeVan.dvr.adapter.MediaListAdapter;
import com.drabeVan.dvr.constant.Constant;
import com.drabeVan.dvr.ui.ijk.VideoActivity;
import com.drabeVan.dvr.utils.DisplayUtils;
import com.drabeVan.dvr.utils.FileUtils;
import com.drabeVan.dvr.utils.LogUtils;

import dvr.oneed.com.ait_wifi_lib.bean.FileBrowser;
import dvr.oneed.com.ait_wifi_lib.bean.MediaItem;
import dvr.oneed.com.ait_wifi_lib.config.AppConfig;
import dvr.oneed.com.ait_wifi_lib.manager.LocalFileManager;

import java.io.File;
import java.util.ArrayList;

/**
 * 图片选择，视频选择
 */
public class MediaSelectActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Backing list handed to the adapter. refreshList clears and refills this same object rather
     * than replacing it, so the adapter keeps seeing current data. Only its FileBrowser entries
     * are files, and every loop here skips other MediaItem types.
     */
    private ArrayList<MediaItem> mediaList;
    /**
     * Read once from the "share_type" extra and 0 when absent. A value matching none of the four
     * SHARE_TYPE constants sets no title and loads no files, so refreshList finishes the screen.
     */
    private int shareType;
    private RecyclerView recyclerView;
    private MediaListAdapter adapter;
    /**
     * Files currently ticked, kept in step with each item's selector flag by the tap and
     * long-press handlers. selectAll and refreshList clear it.
     */
    private ArrayList<FileBrowser> selectedList = new ArrayList<>();
    /**
     * While true, a tap toggles an item's selection instead of opening it.
     */
    private boolean selectMode = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_media_select);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // Created here because the adapter built in initView wraps this exact list object.
        mediaList = new ArrayList<>();
        if (intent != null) {
            shareType = intent.getIntExtra("share_type", 0);
        }

        WifiManager wifiManager;
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    @Override
    protected void initView() {
        showBack(true);
        initTitleBar();
        if (shareType == Constant.SHARE_TYPE_IMAGE) {
            setTitleText(getString(R.string.image));
        } else if (shareType == Constant.SHARE_TYPE_VIDEO) {
            setTitleText(getString(R.string.album_capture_video));
        } else if (shareType == Constant.SHARE_TYPE_CYCLE) {
            setTitleText(getString(R.string.album_cycle_video));
        } else if (shareType == Constant.SHARE_TYPE_EVENT) {
            setTitleText(getString(R.string.album_event_video));
        }
        setRightButton(R.drawable.fengxiang, true, this);

        recyclerView = (RecyclerView) findViewById(R.id.rv_media);
        adapter = new MediaListAdapter(mediaList, this, new MediaListAdapter.ListItemClickListener() {
            @Override
            public void onItemClick(View view, int position, FileBrowser fileBrowser) {
                // In selection mode a tap flips the item's selector, redraws only that row, and
                // adds the item to selectedList or removes it.
                if (selectMode) {//若是在选择模式中
                    fileBrowser.selector = !fileBrowser.selector;
                    adapter.notifyItemChanged(position);
                    if (fileBrowser.selector) {
                        selectedList.add(fileBrowser);
                    } else {
                        selectedList.remove(fileBrowser);
                    }

                    // Deselecting the last file by tap leaves selection mode: refreshList sets
                    // selectMode false and reloads the items from disk.
                    if (selectedList.size() == 0) {//退出选择模式
                        refreshList();
                        return;
                    }
                } else {//点击播放
                    // Image taps pass only the file's index to the image screen. Video taps also
                    // pass the file list that getBrowserIndex fills.
                    if (shareType == Constant.SHARE_TYPE_IMAGE) {
                        ArrayList<FileBrowser> files = new ArrayList<>();
                        int fileIndex = getBrowserIndex(files, fileBrowser);
                        Intent intent = new Intent(MediaSelectActivity.this, ImageDetailsActivity.class);
                        intent.putExtra("image_position", fileIndex);
                        startActivity(intent);
                    } else {
                        if (shareType == Constant.SHARE_TYPE_VIDEO) {
                            ArrayList<FileBrowser> files = new ArrayList<>();
                            int fileIndex = getBrowserIndex(files, fileBrowser);
                            Intent intent = new Intent(MediaSelectActivity.this, VideoActivity.class);
                            intent.putExtra("localMediaFileList", files);
                            intent.putExtra("video_position", fileIndex);
                            intent.putExtra("fromActivity", "MediaSelectActivity");
                            startActivity(intent);
                        } else {
                            // Cycle and event videos take the same path as captured videos.
                            ArrayList<FileBrowser> files = new ArrayList<>();
                            int fileIndex = getBrowserIndex(files, fileBrowser);
                            Intent intent = new Intent(MediaSelectActivity.this, VideoActivity.class);
                            intent.putExtra("localMediaFileList", files);
                            intent.putExtra("fromActivity", "MediaSelectActivity");
                            intent.putExtra("video_position", fileIndex);
                            startActivity(intent);
                        }
                    }
                }
            }
        });
        // Mode 2 is set for photos and mode 1 for every video type; the adapter decides what each
        // mode means.
        if (shareType == Constant.SHARE_TYPE_IMAGE) {
            adapter.setMode(2);
        } else {
            adapter.setMode(1);
        }
        adapter.setOnItemLongClickListener(new MediaListAdapter.ListItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, int position, FileBrowser fileBrowser) {
                // A long press always enters selection mode and then toggles the pressed file as a
                // tap would. Unlike a tap, removing the last selection this way stays in selection
                // mode.
                enterSelectMode();
                fileBrowser.selector = !fileBrowser.selector;
                adapter.notifyItemChanged(position);
                if (fileBrowser.selector) {
                    selectedList.add(fileBrowser);
                } else {
                    selectedList.remove(fileBrowser);
                }
            }
        });
        // Three columns: items whose view type is 1 take all three spans, a full row, while type 2
        // and any other type take one cell.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter.getItemViewType(position) == 2) {
                    return 1;
                } else if (adapter.getItemViewType(position) == 1) {
                    return 3;
                } else {
                    return 1;
                }
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Appends every FileBrowser in mediaList to files, then returns the index whose
     * filePath matches, or -1 if none does. The caller passes an empty list and reuses it as the
     * playlist.
     */
    private int getBrowserIndex(ArrayList<FileBrowser> files, FileBrowser fileBrowser) {

        for (MediaItem item : mediaList)
            if (item instanceof FileBrowser) {
                files.add((FileBrowser) item);
            }
        // The returned position counts only FileBrowser entries, so it can differ from the adapter
        // position. For example, with mediaList [X, a, b] where X is not a FileBrowser, tapping b
        // yields 1, not 2.
        for (int i = 0; i < files.size(); i++) {
            if (files.get(i).filePath.equals(fileBrowser.filePath)) {
                return i;
            }
        }
        return -1;
    }

    private void showAlbumMenu() {
        View view = getLayoutInflater().inflate(R.layout.album_menu, null);
        // The popup is 120 by 132 dp. The true argument makes it focusable, and together with the
        // non-null background set next it closes on a touch outside.
        final PopupWindow popupWindow = new PopupWindow(view, DisplayUtils.dpToPx(this, 120), DisplayUtils.dpToPx(this, 132), true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        TextView select = (TextView) view.findViewById(R.id.tv_select);
        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each menu action dismisses the popup before acting.
                popupWindow.dismiss();
                enterSelectMode();
            }
        });

        TextView selectAll = (TextView) view.findViewById(R.id.tv_select_all);
        selectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                selectAll();
            }
        });

        TextView deleteSelectButton = (TextView) view.findViewById(R.id.tv_delete);
        deleteSelectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                deleteSelected();
            }
        });

        TextView cancelSelect = (TextView) view.findViewById(R.id.tv_cancel_select);
        cancelSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Cancel reuses refreshList to drop every selection and leave selection mode.
                refreshList();
            }
        });

        // Anchored directly under the title bar with no offset.
        popupWindow.showAsDropDown(titleBar, 0, 0);
    }

    @Override
    public void onClick(View v) {
        // Only the title bar's right button, which initView registers with this listener, is
        // handled.
        switch (v.getId()) {
            case R.id.fr_tv_right:
                showAlbumMenu();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading happens here rather than in initData or initView, so the list is reread from
        // disk every time this screen returns to the foreground.
        refreshList();
    }

    /**
     * Resets selection state, then reads the current type's folder and its _REAR counterpart into
     * mediaList. Type code 1 is used for photos and 2 for videos.
     */
    private void refreshList() {
        selectMode = false;
        mediaList.clear();
        selectedList.clear();
        if (shareType == Constant.SHARE_TYPE_IMAGE) {
            LocalFileManager.getInstance().loadMediaFiles(AppConfig.PHOTO_DIR, 1, mediaList);
            LocalFileManager.getInstance().loadMediaFiles(AppConfig.PHOTO_DIR_REAR, 1, mediaList);
        } else {
            if (shareType == Constant.SHARE_TYPE_VIDEO) {
                LocalFileManager.getInstance().loadMediaFiles(AppConfig.VIDEO_DIR, 2, mediaList);
                LocalFileManager.getInstance().loadMediaFiles(AppConfig.CAPTURE_VIDEO_DIR_REAR, 2, mediaList);
            } else if (shareType == Constant.SHARE_TYPE_CYCLE) {
                LocalFileManager.getInstance().loadMediaFiles(AppConfig.CYCLE_VIDEO_DIR, 2, mediaList);
                LocalFileManager.getInstance().loadMediaFiles(AppConfig.CYCLE_VIDEO_DIR_REAR, 2, mediaList);
            } else if (shareType == Constant.SHARE_TYPE_EVENT) {
                LocalFileManager.getInstance().loadMediaFiles(AppConfig.EVENT_VIDEO_DIR, 2, mediaList);
                LocalFileManager.getInstance().loadMediaFiles(AppConfig.EVENT_VIDEO_DIR_REAR, 2, mediaList);
            }
        }
        // An empty result, including the one after every file was deleted, closes the screen
        // instead of showing an empty grid.
        if (mediaList.size() == 0) {
            finish();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Turns on the selection marker for every file without changing what is selected.
     */
    private void enterSelectMode() {
        selectMode = true;
        for (MediaItem item : mediaList) {
            if (item instanceof FileBrowser) {
                ((FileBrowser) item).showSelector = true;
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void selectAll() {
        // Cleared first so that files already ticked are not added twice.
        selectedList.clear();
        selectMode = true;
        for (MediaItem item : mediaList) {
            if (item instanceof FileBrowser) {
                FileBrowser fileBrowser = (FileBrowser) item;
                fileBrowser.showSelector = true;
                fileBrowser.selector = true;
                selectedList.add(fileBrowser);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void deleteSelected() {
        // Does nothing when no file is selected, so the dialog never asks about zero files.
        if (selectedList.size() == 0) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(shareType == Constant.SHARE_TYPE_IMAGE ? R.string.sure_delete_photo : R.string.sure_delete_video));
        builder.setTitle(getString(R.string.prompt));
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Removed from the in-memory list first; refreshList below rebuilds it from disk
                // anyway.
                mediaList.removeAll(selectedList);
                StringBuilder stringBuilder = new StringBuilder();
                for (FileBrowser fileBrowser : selectedList) {
                    FileUtils.deleteFile(fileBrowser.filePath);
                    // The NMEA companion is located by swapping ".MP4" in the name for ".NMEA"
                    // under NMEA_DIR, so "A.MP4" gives NMEA_DIR/A.NMEA. The match is
                    // case-sensitive, and a photo name has no ".MP4", so a photo's name is used
                    // unchanged.
                    String nmea = AppConfig.NMEA_DIR+ File.separator+fileBrowser.fileName.replace(".MP4",".NMEA");
                    LogUtils.d("this is nmea----"+nmea);
                    FileUtils.deleteFile(nmea);
                    // One builder is reused across files, so it is emptied at the start of each
                    // one.
                    stringBuilder.setLength(0);
                    // The thumbnail is deleted at VIDEO_THUMBNAILS_DIR joined with the media
                    // file's own name.
                    stringBuilder.append(Constant.VIDEO_THUMBNAILS_DIR).append(File.separator).append(fileBrowser.fileName);
                    LogUtils.info(stringBuilder.toString());
                    FileUtils.deleteFile(stringBuilder.toString());
                }
                // Rereads the disk, clears the selection, leaves selection mode, and closes the
                // screen if no files remain.
                refreshList();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(true);
        builder.create().show();
    }
}
