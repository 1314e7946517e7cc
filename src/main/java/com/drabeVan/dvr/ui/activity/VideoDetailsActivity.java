/*
 * Shows a swipeable pager over a list of media files passed in the launching Intent, titled
 * "current/total", with buttons to publish, share and delete the file on screen. The list, the
 * visible index and the visible file are shared state: onPageScrolled keeps currentPosition and
 * currentFile in step, and the delete, share and publish actions act on currentFile. Deleting
 * either removes a local file directly or first asks the camera through DvrApi, then refreshes the
 * pager, posts a FileDeletedEvent and closes once the list is empty. Share and publish first take
 * the phone out of the camera's playback mode when it is connected to the camera's Wi-Fi.
 */
package com.drabeVan.dvr.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.google.gson.Gson;
import com.drabeVan.dvr.BaseActivity;
import com.drabeVan.dvr.R;
import com.drabeVan.dvr.app.DvrApp;
import com.drabeVan.dvr.events.FileDeletedEvent;
import com.drabeVan.dvr.constant.Constant;
import com.drabeVan.dvr.ui.device.UdpService;
import com.drabeVan.dvr.utils.FileUtils;
import com.drabeVan.dvr.utils.LogUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import dvr.oneed.com.ait_wifi_lib.bean.FileBrowser;
import dvr.oneed.com.ait_wifi_lib.config.AppConfig;
import dvr.oneed.com.ait_wifi_lib.core.WifiStateTracker;
import dvr.oneed.com.ait_wifi_lib.api.DvrApi;
import dvr.oneed.com.ait_wifi_lib.i.PrefsStore;
import dvr.oneed.com.ait_wifi_lib.i.WifiUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.List;

import okhttp3.Call;

public class VideoDetailsActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Backs the pager, the title count and deletions; entries are removed from this list in place,
     * so page indexes shift after a delete.
     */
    private List<FileBrowser> fileList;
    private int initialPosition;
    /**
     * Updated only in onPageScrolled; refreshAfterDelete reuses it as the index to show after a
     * removal.
     */
    private int currentPosition;
    private VideoPagerAdapter pagerAdapter;
    private ViewPager viewPager;

    private ImageButton publishButton, shareButton, deleteButton;

    WifiManager wifiManager;
    /**
     * From the "dir" extra; null means the files are only local, so delete skips the camera
     * request.
     */
    private String directory;
    private FileBrowser currentFile;
    /**
     * Any non-empty value hides the publish button.
     */
    private String fromActivity;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake while this window is showing.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.video_details);
    }

    @Override
    protected void initData() {
        // initView reads fileList and initialPosition set here, so this data has to be loaded
        // before the view is built.
        Intent intent = getIntent();
        fileList = (List<FileBrowser>) intent.getSerializableExtra("localMediaFileList");
        initialPosition = intent.getIntExtra("video_position", 0);
        directory = intent.getStringExtra("dir");
        fromActivity = intent.getStringExtra("fromActivity");
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    @Override
    protected void initView() {
        initTitle(true, "");
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        // ViewPager raises limits below 1 to 1, so neighbouring pages are still created.
        viewPager.setOffscreenPageLimit(0);
        viewPager.setPageMargin(5);
        pagerAdapter = new VideoPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(initialPosition);
        viewPager.addOnPageChangeListener(this);
        viewPager.setEnabled(false);
        // Integer addition runs before string concatenation, e.g. initialPosition 2 with 5 files
        // gives "3/5".
        setTitleText(initialPosition + 1 + "/" + fileList.size());

        publishButton = (ImageButton) findViewById(R.id.ib_publish);
        shareButton = (ImageButton) findViewById(R.id.ib_share);
        deleteButton = (ImageButton) findViewById(R.id.ib_delete);
        if (!TextUtils.isEmpty(fromActivity)) {
            publishButton.setVisibility(View.GONE);
        }
        publishButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_publish:
                publishVideo();
                break;
            case R.id.ib_share:
                shareVideo();
                break;
            case R.id.ib_delete:
                showDeleteDialog();
                break;
            default:
                break;
        }
    }

    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.sure_delete_video));//提示
        builder.setTitle(getString(R.string.prompt));
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Local-only list: the thumbnail and the file are deleted, then the entry is
                // dropped without contacting the camera.
                if (directory == null) {
                    // 删除对应文件的缩略图
                    FileUtils.deleteFile(Constant.VIDEO_THUMBNAILS_DIR + File.separator + currentFile.fileName);
                    // 删除 playback 中对应视频
                    FileUtils.deleteFile(currentFile.filePath);
                    fileList.remove(currentFile);
                    refreshAfterDelete();
                    LogUtils.log("del:" + currentFile.filePath);
                    return;
                }
                // Files from AppConfig.VIDEO_DIR live under the camera's share folder, e.g.
                // "a.mp4" becomes "/SD/Share/a.mp4"; any other directory sends the bare file name.
                String remotePath = AppConfig.VIDEO_DIR.equals(directory) ? "/SD/Share/" + currentFile.fileName : currentFile.fileName;
                DvrApi.getInstance().deleteFile(VideoDetailsActivity.this, remotePath, null, new StringCallback() {
                    // The local copy, its thumbnail and the list entry are removed only when the
                    // camera answered.
                    @Override
                    public void onResponse(String response) {
                        LogUtils.log("delSingleFile onResponse=" + response);
                        // The local copy is rebuilt from directory plus the last path segment of
                        // filePath, so it matches only when the file was stored under that
                        // directory.
                        FileUtils.deleteFile(directory + File.separator + FileUtils.getFileName(currentFile.filePath));
                        // 同时 删除对应文件的缩略图
                        FileUtils.deleteFile(Constant.VIDEO_THUMBNAILS_DIR + File.separator + currentFile.fileName);

                        if (currentFile != null) {
                            fileList.remove(currentFile);
                        }
                        refreshAfterDelete();
                        LogUtils.log("delSingleFile onAfter");
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // On failure nothing is removed locally and the list and pager stay as
                        // they were.
                        showToast(getString(R.string.rem_video_delete_fail));
                    }
                });
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Runs after a file has left fileList; the event still carries the removed FileBrowser because
     * currentFile is not changed here.
     */
    private void refreshAfterDelete() {

        showToast(getString(R.string.rem_video_deleted));
        postDeleteEvent();
        // Because getItemPosition returns POSITION_NONE, every page is rebuilt, so the same index
        // now shows the following file, e.g. deleting index 1 of 3 leaves index 1 showing the old
        // third file and the title "2/2".
        pagerAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(currentPosition);
        setTitleText(currentPosition + 1 + "/" + fileList.size());
        // Closing on an empty list leaves no page for the user to act on.
        if (fileList.size() == 0) {
            showToast(getString(R.string.video_delete_complete));
            finish();
        }
    }

    /**
     * Subscribers on the default EventBus receive the deleted file so they can drop it from their
     * own lists.
     */
    private void postDeleteEvent() {
        FileDeletedEvent event = new FileDeletedEvent();
        event.fileBrowser = currentFile;
        EventBus.getDefault().post(event);
        LogUtils.log("notiEventDelete:" + new Gson().toJson(currentFile));
    }

    private void publishVideo() {
        String filePath = currentFile.filePath;
        // Only acts while the phone is on the camera's Wi-Fi; otherwise nothing happens.
        if (WifiUtils.isDvrConnected(wifiManager, VideoDetailsActivity.this)) {
            // 回切回普通模式
            if (PrefsStore.getString(this, "c_model", "m_preview").equals("m_playback")) {
                // 修改成普通模式
                DvrApi.getInstance().exitPlayback(DvrApp.getInstance().getApplicationContext(), new StringCallback() {
                    @Override
                    public void onResponse(String response) {
                        // The saved mode is set back to preview only when the camera's reply
                        // contains the OK marker.
                        if (response.contains(WifiStateTracker.RESPONSE_OK)) {
                            PrefsStore.putString(VideoDetailsActivity.this, "c_model", "m_preview");
                        }
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        WifiUtils.connectDvrWifi(wifiManager, VideoDetailsActivity.this, false);
                        stopService(new Intent(VideoDetailsActivity.this, UdpService.class));

                    }

                    @Override
                    public void onError(Call call, Exception e) {

                    }
                });
            } else {
                WifiUtils.connectDvrWifi(wifiManager, VideoDetailsActivity.this, false);
                stopService(new Intent(VideoDetailsActivity.this, UdpService.class));
            }

        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Reads the pager's current item instead of the callback's position, which during a drag
        // is the page at the left edge.
        currentPosition = viewPager.getCurrentItem();
        currentFile = fileList.get(currentPosition);
    }

    @Override
    public void onPageSelected(int position) {

        LogUtils.log("currentPage=" + position);
        // Same "n/total" arithmetic as initView, e.g. position 0 of 4 gives "1/4".
        setTitleText(position + 1 + "/" + fileList.size());
    }

    @Override
    public void onPageScrollStateChanged(int state) {


    }

    /**
     * Mirrors publishVideo's mode switch, then opens the share sheet in every case.
     */
    private void shareVideo() {
        if (WifiUtils.isDvrConnected(wifiManager, VideoDetailsActivity.this)) {
            // 回切回普通模式
            if (PrefsStore.getString(this, "c_model", "m_preview").equals("m_playback")) {
                // 修改成普通模式
                DvrApi.getInstance().exitPlayback(this, new StringCallback() {
                    @Override
                    public void onResponse(String response) {
                        if (response.contains(WifiStateTracker.RESPONSE_OK)) {
                            // 修改本地对应的连接模式
                            PrefsStore.putString(VideoDetailsActivity.this, "c_model", "m_preview");
                        }
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        WifiUtils.connectDvrWifi(wifiManager, VideoDetailsActivity.this, false);
                        stopService(new Intent(VideoDetailsActivity.this, UdpService.class));

                    }

                    @Override
                    public void onError(Call call, Exception e) {

                    }
                });
            } else {
                WifiUtils.connectDvrWifi(wifiManager, VideoDetailsActivity.this, false);
                stopService(new Intent(VideoDetailsActivity.this, UdpService.class));
            }

        }
        // 然后在弹出分享
        startShareIntent();
    }

    private void startShareIntent() {
        try {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("video/*");//设置分享内容的类型

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //通过FileProvider创建一个content类型的Uri
                Uri uri = FileProvider.getUriForFile(VideoDetailsActivity.this, "com.drabeVan.dvr.fileprovider", new File(currentFile.filePath));
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                //添加这一句表示对目标应用临时授权该Uri所代表的文件
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(currentFile.filePath)));
            }
            //设置分享列表的标题，并且每次都显示分享列表
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share_to)));
        } catch (Exception e) {
            // Any failure, such as a path outside the provider's configured roots, is only logged
            // and no chooser opens.
            Log.i("VideoDetailsActivity", "initShareVideoIntent: exception---" + e.getMessage());
        }
    }

    /**
     * Pages are plain inflated views with no fragments; each view is also the key handed back to
     * the pager.
     */
    class VideoPagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            FileBrowser fileBrowser = fileList.get(position);

            // Inflated without a parent and then added to the container by hand, which is how
            // PagerAdapter expects pages to be attached.
            View view = LayoutInflater.from(VideoDetailsActivity.this).inflate(R.layout.video_page_view, null);

            try {
                // Any exception from thumbnail creation is caught so an unreadable file still gets
                // a page.
                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(fileBrowser.filePath, MediaStore.Video.Thumbnails.MINI_KIND);
            } catch (Exception e) {
            }
            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            // Gives 0 pages when the Intent carried no list.
            return fileList == null ? 0 : fileList.size();  // num  will be fileList size
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Safe to cast because instantiateItem returns the page view itself as the key.
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Tells the pager no page keeps its position, forcing a full rebuild on each
            // notifyDataSetChanged after a delete.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity check works because the key and the page view are the same object.
            return view == object;
        }
    }

}
