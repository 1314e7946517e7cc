/*
 * Full-screen player for one dashcam video, opened either from the local media list or from a
 * remote camera listing; the intent extras choose the file, the folder and which action buttons
 * show. onCreate stores the chosen FileBrowser in mediaFile and playingFile. The player options
 * and every button handler read these fields afterwards, so onCreate must run first. Download
 * streams the file with OkHttpUtils under the tag "v_download" into dir, behind a progress dialog
 * whose dismissal cancels that tag, then posts a FileDownloadedEvent. Delete either removes local
 * files directly or asks the camera through DvrApi and then posts a FileDeletedEvent.
 */
package com.drabeVan.dvr.ui.ijk;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.gson.Gson;
import com.shuyu.gsyvideoplayer.GSYBaseActivityDetail;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;
import com.drabeVan.dvr.R;
import com.drabeVan.dvr.events.FileDeletedEvent;
import com.drabeVan.dvr.events.FileDownloadedEvent;
import com.drabeVan.dvr.constant.Constant;
import com.drabeVan.dvr.utils.FileUtils;
import com.drabeVan.dvr.utils.LogUtils;
import com.drabeVan.dvr.utils.StorageUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import dvr.oneed.com.ait_wifi_lib.bean.FileBrowser;
import dvr.oneed.com.ait_wifi_lib.config.AppConfig;
import dvr.oneed.com.ait_wifi_lib.api.DvrApi;

import java.io.File;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 视频播放界面
 */

public class VideoActivity extends GSYBaseActivityDetail implements View.OnClickListener {
    private final static String TAG = "VideoActivity";


    //文件对象
    private FileBrowser mediaFile;

    //正在播放的文件
    private FileBrowser playingFile;

    //本地视频列表
    private List<FileBrowser> mediaFileList;

    //列表位置
    private int videoPosition;

    /**
     * Local folder downloads go into and are looked up in. It is also compared against the
     * AppConfig folders to choose the camera-side path for remote delete.
     */
    private String dir;
    /**
     * "MediaSelectActivity" marks local mode; any other value, or none, is treated as remote.
     */
    private String fromActivity;

    /**
     * Last percent shown in the dialog, so the message is only rewritten when the whole percent
     * changes.
     */
    private int lastProgress;
    private ProgressDialog progressDialog;


    private ImageButton downloadButton;//下载

    private ImageButton deleteButton;//删除
    private ImageButton shareButton;//分享
    private ImageButton backButton;//返回

    private StandardGSYVideoPlayer videoPlayer;//播放器


    private DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // 按钮会关闭对话框，由 dismissListener 取消下载
        }
    };

    /**
     * Runs on every dismissal: both the cancel button and the dismiss in onAfter at the end of a
     * download call cancelTag on the download tag.
     */
    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            OkHttpUtils.getInstance().cancelTag("v_download");
        }
    };

    /**
     * Returns the same player instance as getVideoPlayer().
     */
    @Override
    public GSYBaseVideoPlayer r() {
        return getVideoPlayer();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        // Buttons are bound and the progress dialog is built before the intent is read, so both
        // exist before any click can reach onClick.
        downloadButton = (ImageButton) findViewById(R.id.ib_download);
        shareButton = (ImageButton) findViewById(R.id.ib_share);
        deleteButton = (ImageButton) findViewById(R.id.ib_delete);
        backButton = (ImageButton) findViewById(R.id.vlc_fanhui);

        downloadButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        initProgressDialog();

        Intent intent = getIntent();
        if (intent != null) {
            mediaFile = (FileBrowser) intent.getSerializableExtra("localMediaFile");
            dir = intent.getStringExtra("dir");
            mediaFileList = (List<FileBrowser>) intent.getSerializableExtra("localMediaFileList");
            videoPosition = intent.getIntExtra("video_position", 0);
            dir = intent.getStringExtra("dir");
            fromActivity = intent.getStringExtra("fromActivity");
        }

        videoPlayer = (StandardGSYVideoPlayer) findViewById(R.id.video_view);
        videoPlayer.getTitleTextView().setText(getResources().getString(R.string.me));


        //判断是不是在本地文件界面打开的
        if (!TextUtils.isEmpty(fromActivity) && fromActivity.equals("MediaSelectActivity")) {
            Log.i(TAG, "onCreate: 播放地址1---" + mediaFileList.get(videoPosition).filePath);
            mediaFile = mediaFileList.get(videoPosition);
            playingFile = mediaFile;
            //只能删除
            downloadButton.setVisibility(View.GONE);
        } else {
            Log.i(TAG, "onCreate: 播放地址2---" + mediaFile.filePath);
            playingFile = mediaFile;
            shareButton.setVisibility(View.GONE);
        }

        // An "isLocalVideo" extra of "1" overrides the choice above, always showing share and
        // hiding download.
        if ("1".equals(intent.getStringExtra("isLocalVideo"))) {
            shareButton.setVisibility(View.VISIBLE);
            downloadButton.setVisibility(View.GONE);
        }

        g();
        videoPlayer.s();
        videoPlayer.setLooping(true); //循环播放

        // The player's own back button also closes the screen, the same as the vlc_fanhui button.
        videoPlayer.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public StandardGSYVideoPlayer getVideoPlayer() {
        return videoPlayer;
    }

    @Override
    public boolean t() {
        return true;
    }

    /**
     * Builds the player options from mediaFile.filePath, which in local mode is the list entry
     * picked in onCreate.
     */
    @Override
    public com.shuyu.gsyvideoplayer.a.a s() {
        return new com.shuyu.gsyvideoplayer.a.a()
                .b(mediaFile.filePath)
                .m(true)
                .c(" ")
                .h(true)
                .d(false)
                .e(false)
                .b(false)
                .q(true)
                .b(1.0F);
    }

    @Override
    public void i() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vlc_fanhui:
                finish();
                break;
            case R.id.ib_download://下载按钮
                // Downloads from the remote path into dir.
                downloadVideo(mediaFile.filePath, dir);
                break;

            case R.id.ib_share://分享按钮
                shareVideo();
                break;

            case R.id.ib_delete://删除按钮
                showDeleteConfirm();
                break;
            default:
                break;
        }
    }

    /**
     * Refuses when StorageUtils reports less than 100 available. It also stops, with a toast, when
     * a file of the same name already exists in dir, so a video is fetched only once.
     */
    private void downloadVideo(String filePath, final String dir) {
        if (StorageUtils.getAvailableSize() < 100) {
            showToast(getString(R.string.rem_sdcard_memory_not_enough));
            return;
        }

        final String fileName = FileUtils.getFileName(filePath);
        String existingFile = FileUtils.findLocalFile(fileName, dir);
        if (existingFile != null) {
            showToast(getString(R.string.rem_video_downloaded));
            return;
        }
        // The same path FileCallBack writes to (dir plus name), kept so that onError can remove
        // the partial file.
        final String localFilePath = dir + File.separator + fileName;

        OkHttpUtils
                .get()
                .url(filePath)
                .tag("v_download")
                .build()
                .execute(new FileCallBack(dir, fileName) {
                    @Override
                    public void onResponse(File response) {
                        handleDownloaded(response);
                    }

                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                        progressDialog.setMessage(getString(R.string.rem_video_downloading));
                        progressDialog.show();
                    }

                    // The event carries both the camera-side FileBrowser and the absolute local
                    // path, so listeners can match the two.
                    public void handleDownloaded(File downloadedFile) {
                        FileDownloadedEvent event = new FileDownloadedEvent();
                        event.fileBrowser = mediaFile;
                        event.localPath = downloadedFile.getAbsolutePath();
                        org.greenrobot.eventbus.EventBus.getDefault().post(event);

                    }

                    @Override
                    public void inProgress(float progress, long total) {
                        // progress is a fraction and total is in bytes, both reduced by integer
                        // truncation. For example, 0.423 of 157286400 bytes shows 42% of 150 MB.
                        final int percent = (int) (progress * 100);
                        final int totalMB = (int) (total / 1024 / 1024);
                        LogUtils.log(percent + "%  " + total);
                        // Dialog updates go through runOnUiThread so they run on the UI thread
                        // whichever thread delivers the callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (lastProgress != percent) {
                                    String msg = String.format(getString(R.string.fmt_video_progress), totalMB);
                                    progressDialog.setMessage(msg);
                                    progressDialog.setProgress(percent);
                                }
                                lastProgress = percent;
                            }
                        });
                    }

                    // A failed or cancelled download leaves no partial file behind, so the video
                    // can be fetched again.
                    @Override
                    public void onError(Call call, Exception e) {
                        FileUtils.deleteFile(localFilePath);
                        showToast(getString(R.string.rem_video_download_fail));
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        progressDialog.dismiss();
                        // Reset so that the next download starts counting from zero.
                        lastProgress = 0;
                    }

                });
    }

    private void showDeleteConfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.sure_delete_video));

        builder.setTitle(getString(R.string.prompt));

        builder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Local delete removes the thumbnail, named by fileName in the thumbnail
                        // folder, and the video itself, then closes without posting any event.
                        if (!TextUtils.isEmpty(fromActivity) && fromActivity.equals("MediaSelectActivity")) {//本地删除
                            // 删除缩略图
                            FileUtils.deleteFile(Constant.VIDEO_THUMBNAILS_DIR + File.separator + playingFile.fileName);
                            FileUtils.deleteFile(playingFile.filePath);
                            Log.i(TAG, "onClick: 删除的文件---" + playingFile.filePath);
                            finish();
                        } else {//远程删除
                            deleteRemoteVideo();
                        }
                    }
                });

        builder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.create().show();
    }

    private void deleteRemoteVideo() {
        // Maps the local folder to the camera's folder: VIDEO_DIR goes to /SD/Share/,
        // CYCLE_VIDEO_DIR to /SD/Normal/ and EVENT_VIDEO_DIR to /SD/Event/, each followed by the
        // file name. Any other dir leaves remotePath null.
        String fileName = mediaFile.fileName;
        String remotePath = null;
        if (AppConfig.VIDEO_DIR.equals(dir)) {
            remotePath = "/SD/Share/" + fileName;
        } else if (AppConfig.CYCLE_VIDEO_DIR.equals(dir)) {
            remotePath = "/SD/Normal/" + fileName;
        } else if (AppConfig.EVENT_VIDEO_DIR.equals(dir)) {
            remotePath = "/SD/Event/" + fileName;
        }

        DvrApi.getInstance().deleteFile(this, remotePath, "del_tag", new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                showToast(getString(R.string.rem_video_delete_fail));
            }

            public void logResponse(String response) {
                LogUtils.log("delSingleFile onResponse=" + response);
            }

            // Only when the camera answered are the thumbnail and any downloaded copy removed and
            // FileDeletedEvent posted.
            @Override
            public void onResponse(String response) {
                logResponse(response);
                // The local copy is looked up by the name taken from filePath, while the thumbnail
                // uses fileName.
                String localVideoFileName = FileUtils.getFileName(mediaFile.filePath);
                //删除本地视频如果存在的话
                FileUtils.deleteFile(Constant.VIDEO_THUMBNAILS_DIR + File.separator + mediaFile.fileName);
                String localFile = FileUtils.findLocalFile(localVideoFileName, dir);
                if (localFile != null) {
                    FileUtils.deleteFile(localFile);
                }
                notifyVideoDeleted();
                // finish only schedules closing, so the log lines after it still run.
                finish();
                LogUtils.log("deleteVideo:" + new Gson().toJson(mediaFile));
                LogUtils.log("delSingleFile onAfter");
            }
        });
    }

    /**
     * The toast is shown before the event is posted; listeners receive the same FileBrowser this
     * screen played.
     */
    private void notifyVideoDeleted() {
        Toast.makeText(this, this.getString(R.string.rem_video_deleted), Toast.LENGTH_SHORT).show();
        FileDeletedEvent event = new FileDeletedEvent();
        event.fileBrowser = mediaFile;
        org.greenrobot.eventbus.EventBus.getDefault().post(event);
    }

    private void initProgressDialog() {
        progressDialog = new ProgressDialog(this);
        // Horizontal, determinate bar driven by whole percents from inProgress.
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage(getString(R.string.rem_video_downloading));
        progressDialog.setProgress(0);
        progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(R.string.cancel), cancelListener);
        progressDialog.setIndeterminate(false); // 对话框是否不确定
        // Back and outside touches do not close the dialog, so the cancel button is the only way
        // to abort a download.
        progressDialog.setCancelable(false);
        progressDialog.setOnDismissListener(dismissListener);
    }

    private void shareImage() {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            // Android 7.0 及以上需通过 FileProvider 共享文件，避免 FileUriExposedException
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.drabeVan.dvr.fileprovider", new File(playingFile.filePath)));
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(playingFile.filePath)));
            }

            startActivity(Intent.createChooser(shareIntent, getString(R.string.share_to)));
        } catch (Exception e) {
            Log.i("ImageDetailsActivity", "initShareImageIntent: exception---" + e.getMessage());
        }
    }


    /**
     * Shares playingFile as a video through the system chooser. Any exception, such as a path
     * outside the FileProvider's configured roots, is only logged, and the user sees nothing.
     */
    private void shareVideo() {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("video/*");
            // Android 7.0 及以上需通过 FileProvider 共享文件，避免 FileUriExposedException
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The authority string must match the FileProvider declared for the app, or
                // getUriForFile throws.
                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.drabeVan.dvr.fileprovider", new File(playingFile.filePath)));
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(playingFile.filePath)));
            }
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share_to)));
        } catch (Exception e) {
            Log.i("ImageDetailsActivity", "initShareImageIntent: exception---" + e.getMessage());
        }
    }

    private void showToast(String toast) {
        Toast.makeText(this, toast, Toast.LENGTH_SHORT).show();
    }

}
