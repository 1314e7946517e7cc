/*
 * Shows one camera video passed in through the intent and lets the user download it to a local
 * folder or delete it from the camera. The FileBrowser and dir extras read in initData drive both
 * actions. startDownload fetches filePath into dir through OkHttp under the "v_download" tag while
 * a progress dialog tracks it. deleteRemoteFile maps dir to a camera folder and sends the delete
 * under "del_tag". Dismissing the progress dialog, whether by its cancel button, by onPause or
 * after the transfer ends, cancels the download tag and calls removeLocalFile, which keeps the
 * file only once downloadFinished is true. Finished downloads and deletions are announced as
 * EventBus events that carry the FileBrowser.
 */
package com.drabeVan.dvr.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.google.gson.Gson;
import com.drabeVan.dvr.BaseActivity;
import com.drabeVan.dvr.R;
import com.drabeVan.dvr.events.FileDeletedEvent;
import com.drabeVan.dvr.events.FileDownloadedEvent;
import com.drabeVan.dvr.constant.Constant;
import com.drabeVan.dvr.utils.FileUtils;
import com.drabeVan.dvr.utils.LogUtils;
import com.drabeVan.dvr.utils.NetworkHelper;
import com.drabeVan.dvr.utils.StorageUtils;
import com.drabeVan.dvr.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import dvr.oneed.com.ait_wifi_lib.api.DvrApi;
import dvr.oneed.com.ait_wifi_lib.bean.FileBrowser;
import dvr.oneed.com.ait_wifi_lib.config.AppConfig;
import dvr.oneed.com.ait_wifi_lib.i.WifiUtils;

import java.io.File;

import okhttp3.Call;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;

public class VideoPlayerActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton downloadButton;
    private ImageButton deleteButton;
    /**
     * Video entry from the intent; when it is null, loadThumbnail shows a toast and finishes the
     * activity.
     */
    private FileBrowser fileBrowser;
    /**
     * Local folder for downloads, and also the key deleteRemoteFile maps to a folder on the
     * camera.
     */
    private String dir;
    private boolean downloading;
    /**
     * Cleared in onBefore and set in onAfter; while it is false, removeLocalFile treats the local
     * copy as a partial download and deletes it.
     */
    private boolean downloadFinished;
    private String localFilePath;
    /**
     * Last percent shown, so the dialog text is only rebuilt when the whole percent changes; it is
     * reset to 0 after each download.
     */
    private int lastProgress;
    private ProgressDialog progressDialog;
    /**
     * True while a delete request is outstanding, so onPause knows to cancel the "del_tag"
     * request.
     */
    private boolean deleting;
    private WifiManager wifiManager;
    //取消监听
    private DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
        // Left empty because clicking a dialog button already dismisses the dialog, and
        // dismissListener does the actual cancelling.
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    };

    //弹窗的dismiss监听
    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // Cancelling the tag stops a running download. removeLocalFile then deletes what was
            // written unless the download had finished, and loadThumbnail re-checks the entry.
            OkHttpUtils.getInstance().cancelTag("v_download");
            removeLocalFile();
            loadThumbnail();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while this window is shown.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        );
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.video_player);
    }

    @SuppressLint("WifiManagerLeak")
    @Override
    protected void onResume() {
        super.onResume();
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Checked on every resume, so coming back while the phone is not on the camera's Wi-Fi
        // shows the not-connected notice.
        if (!WifiUtils.isDvrConnected(wifiManager,this)){
            NetworkHelper.showNotConnected(this);
        }
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if(intent != null){
            // Either extra may be missing: a null fileBrowser is caught by loadThumbnail, and a
            // null dir is passed on unchanged.
            fileBrowser = (FileBrowser) intent.getSerializableExtra("localMediaFile");
            dir = intent.getStringExtra("dir");
        }
    }

    @Override
    protected void initView() {
        initTitle(true, getString(R.string.video_player));
        downloadButton = (ImageButton) findViewById(R.id.ib_download);
        deleteButton = (ImageButton) findViewById(R.id.ib_delete);
        downloadButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        loadThumbnail();
        setupProgressDialog();
    }



    @SuppressWarnings("deprecation")
    private void setupProgressDialog() {
        progressDialog = new ProgressDialog(this);
        // Horizontal, determinate style, so the 0 to 100 values from inProgress fill the bar
        // against the dialog's default maximum of 100.
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage(getString(R.string.rem_video_downloading));
        progressDialog.setProgress(0);
        progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(R.string.cancel), cancelListener);
        progressDialog.setIndeterminate(false);
        // Back and outside touches do not close it, so the negative button or onPause are the ways
        // a download gets stopped.
        progressDialog.setCancelable(false);
        progressDialog.setOnDismissListener(dismissListener);
    }

    private void removeLocalFile() {
        // Looks up the local copy by the name derived from filePath; the copy is only deleted
        // while downloadFinished is false, so a completed download survives a later dismiss.
        String localFile = FileUtils.findLocalFile(FileUtils.getFileName(fileBrowser.filePath), dir);
        if (localFile != null && !downloadFinished) {
            FileUtils.deleteFile(localFile);
        }
    }

    private void loadThumbnail() {
        if(fileBrowser == null) {
            ToastUtils.show(this,getString(R.string.video_Nonexitent),0);
            finish();
            return;
        }
        FileUtils.findLocalFile(FileUtils.getFileName(fileBrowser.filePath), dir);
        // The thumbnail cache is keyed by the same name getFileName derives from filePath.
        String localThumbnailPath = Constant.VIDEO_THUMBNAILS_DIR + File.separator +FileUtils.getFileName(fileBrowser.filePath);
        // Neither branch loads an image; each branch only logs which thumbnail source exists.
        if (FileUtils.exists(localThumbnailPath)) {
            LogUtils.d("localThumbnailPath:" + localThumbnailPath);
        } else{
            if (fileBrowser.thumbPath != null) {
                if (fileBrowser.thumbPath.contains("thumb")) {
                    if (this == null) {
                        finish();
                    }
                    LogUtils.d(fileBrowser.thumbPath);
                }
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_download://单视频下载
                startDownload(fileBrowser.filePath, dir);
                break;
            case R.id.ib_delete:
                showDeleteConfirm();
                break;
        }
    }

    private void startDownload(String fileUrl, String targetDir) {

        // Refuses to start when StorageUtils reports less than 100 available, in whatever unit it
        // uses.
        if (StorageUtils.getAvailableSize() < 100) {
            showToast( getString(R.string.rem_sdcard_memory_not_enough));
            return;
        } else {
            String name = FileUtils.getFileName(fileUrl);
            String localPath = FileUtils.findLocalFile(name, targetDir);
            // A copy already found in targetDir ends the call with a toast, so that video is not
            // downloaded again.
            if (localPath != null) {
                showToast( getString(R.string.rem_video_downloaded));
                return;
            }
            localFilePath = targetDir + File.separator + name;
            //OKhttp下载
            OkHttpUtils.get().url(fileUrl).tag("v_download").build().execute(new FileCallBack(targetDir, name) {
                @Override
                public void onResponse(File response) {
                    // Only a completed transfer is announced; the event carries the entry and the
                    // absolute local path.
                    this.publishDownloaded(response);
                }

                @Override
                public void onBefore(Request request) {
                    super.onBefore(request);
                    // The dialog is shown and downloadFinished cleared before any bytes arrive, so
                    // a cancel from here on treats the local file as partial.
                    progressDialog.setMessage(getString(R.string.rem_video_downloading)); //弹窗显示
                    progressDialog.show();
                    downloadFinished = false;
                }

                @Override
                public void onError(Call call, Exception e) {
                    // On failure downloadFinished is still false, so the partial file is deleted
                    // and the entry is re-checked.
                    removeLocalFile();
                    loadThumbnail();
                }

                public void publishDownloaded(File file) {
                    FileDownloadedEvent event = new FileDownloadedEvent();
                    event.fileBrowser = fileBrowser;
                    event.localPath = file.getAbsolutePath();
                    EventBus.getDefault().post(event);
                }

                @Override
                public void inProgress(float progress, long total) {
                    // progress is a fraction from 0 to 1, so 0.427 becomes 42 percent after
                    // truncation. total is in bytes, so 157286400 becomes 150 MB by integer
                    // division, and a file under 1 MB shows 0.
                    final int currentProgress = (int) (progress * 100);
                    final int totalSize = (int)(total / 1024 / 1024);
                    LogUtils.d(currentProgress  + "%  " + total);
                    // Dialog updates are moved to the UI thread and skipped when the whole percent
                    // has not changed since the last call.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (lastProgress != currentProgress) {
                                String message = String.format(getString(R.string.fmt_video_progress), totalSize);
                                progressDialog.setMessage(message);
                                progressDialog.setProgress(currentProgress);
                            }
                            lastProgress = currentProgress;
                        }
                    });
                    downloading = true;
                }

                @Override
                public void onAfter() {
                    super.onAfter();
                    // Runs after success or failure. Dismissing here fires dismissListener, and
                    // the flags and lastProgress are then reset for the next download.
                    progressDialog.dismiss();
                    downloadFinished = true;
                    downloading = false;
                    lastProgress = 0;
                }
            });
        }
    }


    //弹窗删除
    private void showDeleteConfirm() {
        // The delete is only sent to the camera from the positive button.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage(getString(R.string.sure_delete_video));
        dialogBuilder.setTitle(getString(R.string.prompt));
        dialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                deleteRemoteFile();
            }
        });

        dialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialogBuilder.create().show();

    }

    /**
     * Delete videos on the board
     */
    private  void deleteRemoteFile(){
        String requestPath = null;
        // dir selects the camera folder: VIDEO_DIR maps to /SD/Share/, CYCLE_VIDEO_DIR to
        // /SD/Normal/ and EVENT_VIDEO_DIR to /SD/Event/, each followed by fileName. Any other dir
        // leaves requestPath null, and it is sent as is.
        if (AppConfig.VIDEO_DIR.equals(dir)) {
            requestPath = "/SD/Share/" + fileBrowser.fileName;
        } else if (AppConfig.CYCLE_VIDEO_DIR.equals(dir)) {
            requestPath = "/SD/Normal/" + fileBrowser.fileName;
        } else if (AppConfig.EVENT_VIDEO_DIR.equals(dir)) {
            requestPath = "/SD/Event/" + fileBrowser.fileName;
        }
        // Set before the request so onPause can cancel it by "del_tag".
        deleting = true;
        DvrApi.getInstance().deleteFile(this, requestPath, "del_tag", new StringCallback() {
            public void handleResponse(String response) {
                LogUtils.d("delSingleFile onResponse=" + response);
            }
            @Override
            public void onError(Call call, Exception e) {
                // On failure nothing local is touched and the activity stays open.
                deleting = false;
                showToast(getString(R.string.rem_video_delete_fail));
            }
            // Local cleanup, the deleted event and finish run only when the camera answered the
            // delete.
            @Override
            public void onResponse(String response) {
                handleResponse(response);
                String fileName = FileUtils.getFileName(fileBrowser.filePath);
                // The thumbnail is removed by fileBrowser.fileName, while the local video is
                // looked up by the name derived from filePath.
                FileUtils.deleteFile(Constant.VIDEO_THUMBNAILS_DIR +File.separator +fileBrowser.fileName);
                String localFile = FileUtils.findLocalFile(fileName, dir);
                if (localFile != null) {
                    FileUtils.deleteFile(localFile);
                }
                onFileDeleted();
                // deleting is cleared before finish, so the onPause that finish triggers does not
                // cancel the request that has already completed.
                deleting = false;
                finish();
                Gson gson = new Gson();
                LogUtils.d("deleteVideo:"+ gson.toJson(fileBrowser));
                LogUtils.d("delSingleFile onAfter");
            }
        });
    }


    private void onFileDeleted() {
        // Shows a toast and posts a FileDeletedEvent with the removed entry for EventBus
        // subscribers.
        showToast( getString(R.string.rem_video_deleted));
        FileDeletedEvent event = new FileDeletedEvent();
        event.fileBrowser = fileBrowser;
        EventBus.getDefault().post(event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissing the progress dialog here fires dismissListener, so leaving the screen cancels
        // a running download and deletes its partial file.
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // An unfinished delete is cancelled instead of being left running after the screen is
        // paused.
        if(deleting) {
            OkHttpUtils.getInstance().cancelTag("del_tag");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
