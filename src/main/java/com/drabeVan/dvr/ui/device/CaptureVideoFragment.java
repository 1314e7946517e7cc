package com.drabeVan.dvr.ui.device;

import dvr.oneed.com.ait_wifi_lib.api.DvrApi;
import dvr.oneed.com.ait_wifi_lib.config.AppConfig;

/**
 * The clips captured on the camera (its Share folder), the second page of
 * CaptureFileBrowserActivity; they are asked for when the page is first shown. A tap plays the
 * clip from the camera in VideoActivity, with VIDEO_DIR as the folder its download goes to.
 */
public class CaptureVideoFragment extends CameraFilesFragment {

    /** page: the fragment's position in the pager. */
    public static CaptureVideoFragment newInstance(int page) {
        // Clips from the Share folder download to VIDEO_DIR. Paging and the VideoActivity tap both
        // come from CameraFilesFragment.
        return withArgs(new CaptureVideoFragment(), DvrApi.DIR_SHARE, AppConfig.VIDEO_DIR);
    }
}
