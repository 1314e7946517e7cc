/*
 * Opens a tapped camera photo locally, downloading it first if needed. A photo already marked
 * downloaded opens straight away; otherwise one download runs per photo, its progress drives the
 * grid, and on success the photo opens. The photo's flags and DvrApp.isTaskRunning are set before
 * the download and cleared in onAfter.
 */
package com.drabeVan.dvr.ui.device;

import android.content.Intent;
import android.view.View;

import com.drabeVan.dvr.app.DvrApp;
import com.drabeVan.dvr.ui.activity.ImageDetailsActivity;
import com.drabeVan.dvr.utils.FileUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import dvr.oneed.com.ait_wifi_lib.api.DvrApi;
import dvr.oneed.com.ait_wifi_lib.api.DvrDownloader;
import dvr.oneed.com.ait_wifi_lib.bean.FileBrowser;
import dvr.oneed.com.ait_wifi_lib.config.AppConfig;

import java.io.File;
import java.util.ArrayList;

import okhttp3.Call;

/**
 * The camera's photos, the first page of CaptureFileBrowserActivity. A tap downloads the photo to
 * PHOTO_DIR, unless it is there already, and then opens it in ImageDetailsActivity.
 */
public class CapturePhotoFragment extends CameraFilesFragment {

    /** page: the fragment's position in the pager. */
    public static CapturePhotoFragment newInstance(int page) {
        // page is not used; every instance gets the same folder pair.
        return withArgs(new CapturePhotoFragment(), DvrApi.DIR_PHOTO, AppConfig.PHOTO_DIR);
    }

    @Override
    public void onItemClick(View v, int position, final FileBrowser browser) {
        // Status 1 is the downloaded mark that addFiles and onResponse set.
        if (browser.downLoadStatus == 1) {
            openPhoto(browser);
            return;
        }
        // A second tap during a download is ignored, so the same file is never fetched twice at
        // once.
        if (browser.isDownloading) {
            return;
        }
        browser.isDownloading = true;
        DvrApp.isTaskRunning = true;
        adapter.notifyDataSetChanged();
        // Writes into dir under the camera's file name, the same path that localPath in
        // ImageDetailsActivity later rebuilds.
        DvrDownloader.getInstance().download(browser, new FileCallBack(dir, browser.getFileName()) {
            @Override
            public void inProgress(float progress, long total) {
                // Library progress runs from 0 to 1 and is stored as a percentage; for example
                // 0.37 becomes 37.
                browser.progress = (int) (progress * 100);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Call call, Exception e) {
                // Removes the partial file, so findLocalFile in addFiles will not later report it
                // as downloaded.
                FileUtils.deleteFile(dir + File.separator + browser.getFileName());
            }

            @Override
            public void onResponse(File response) {
                browser.setDownload_status(1);
                browser.setFilePath(response.getPath());
                // The download can finish after the fragment is detached, and startActivity needs
                // an attached fragment.
                if (isAdded()) {
                    openPhoto(browser);
                }
            }

            @Override
            public void onAfter() {
                // onAfter runs after both success and error, so the flags and the grid reset
                // either way.
                browser.isDownloading = false;
                browser.progress = 0;
                DvrApp.isTaskRunning = false;
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void openPhoto(FileBrowser browser) {
        ArrayList<FileBrowser> files = new ArrayList<>();
        files.add(browser);
        Intent intent = new Intent(getActivity(), ImageDetailsActivity.class);
        intent.putExtra("localMediaFileList", files);
        // The list holds only this photo; passing dir makes the viewer read it from the local
        // folder.
        intent.putExtra("image_position", 0);
        intent.putExtra("dir", dir);
        startActivity(intent);
    }
}
