/*
 * Runs the live-preview and capture screen for a recorder reached over a Wi-Fi link, with HTTP
 * commands sent through DvrApi and file events received through UdpService callbacks. On resume,
 * after checking the SSID, it posts a chain of delayed messages: MSG_PREVIEW_RESUME, then
 * MSG_PLAY_STREAM, then the player's onPlaying, then MSG_PREVIEW_STARTED and finally
 * MSG_CHECK_RECORDING, which enables the capture controls. Capture taps post MSG_TAKE_PHOTO or
 * MSG_TAKE_VIDEO, and the device later reports the saved file through onCapturePic or
 * onCaptureVideo. downloadFile then fetches that file and shows a share panel. The handler and the
 * callbacks share the flags captureReady, captureIdle, navigatingAway, shareType and
 * selectedFiles. Every screen change first removes the pending messages so that no stale step of
 * the chain runs later.
 */
package com.drabeVan.dvr.ui.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gyf.immersionbar.ImmersionBar;
import com.drabeVan.dvr.BaseActivity;
import com.drabeVan.dvr.MainActivity;
import com.drabeVan.dvr.R;
import com.drabeVan.dvr.app.DvrApp;
import com.drabeVan.dvr.constant.Constant;
import com.drabeVan.dvr.ui.activity.ImageDetailsActivity;
import com.drabeVan.dvr.ui.activity.VideoDetailsActivity;
import com.drabeVan.dvr.ui.widget.ConfirmDialog;
import com.drabeVan.dvr.ui.widget.IjkPlayerView;
import com.drabeVan.dvr.utils.FileUtils;
import com.drabeVan.dvr.utils.NetworkHelper;
import com.drabeVan.dvr.utils.StorageUtils;
import com.drabeVan.dvr.utils.ToastUtils;
import com.drabeVan.dvr.utils.VideoModeUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import dvr.oneed.com.ait_wifi_lib.api.DvrApi;
import dvr.oneed.com.ait_wifi_lib.api.DvrDownloader;
import dvr.oneed.com.ait_wifi_lib.bean.FileBrowser;
import dvr.oneed.com.ait_wifi_lib.config.AppConfig;
import dvr.oneed.com.ait_wifi_lib.core.WifiStateTracker;
import dvr.oneed.com.ait_wifi_lib.data.local.FileBrowserLoader;
import dvr.oneed.com.ait_wifi_lib.i.AppLogger;
import dvr.oneed.com.ait_wifi_lib.i.PrefsStore;
import dvr.oneed.com.ait_wifi_lib.i.WifiUtils;
import dvr.oneed.com.ait_wifi_lib.net.WifiConnector;

import java.io.File;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;

/**
 * Is the page listener for the two-page photo/video pager and the click target for its views, and
 * receives UDP events from UdpService and the results of connectDialog.
 */
public class DeviceActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
        View.OnClickListener, UdpService.UdpListener, ConfirmDialog.ConfirmDialogListener {

    private static final String TAG = "DeviceActivity";

    /**
     * Codes for messages handled by the handler below; because they double as ids, removeMessages
     * with the same code cancels a pending delayed step before it runs.
     */
    private static final int MSG_SETUP_RETRY = 0x01;
    private static final int MSG_PREVIEW_RESUME = 0x02;
    private static final int MSG_PHOTO_DONE = 0x03;
    private static final int MSG_TAKE_PHOTO = 0x04;
    private static final int MSG_TAKE_VIDEO = 0x05;
    private static final int MSG_PREVIEW_STARTED = 0x06;
    private static final int MSG_PREVIEW_FAILED = 0x07;
    private static final int MSG_HIDE_VIDEO_DIALOG = 0x08;
    private static final int CAPTURE_TIMEOUT_CODE = 0x50;
    private static final int MSG_HIDE_SHARE_LATER = 0x09;
    private static final int MSG_PLAY_STREAM = 0x0a;
    private static final int MSG_HIDE_SHARE = 0x0b;
    private static final int MSG_CHECK_RECORDING = 0x0c;
    private static final int MSG_SHOW_DEBUG = 0x0d;
    private static final int MSG_NO_SDCARD = 0x0e;
    private static final int MSG_MEMORY_LOW = 0x0f;
    private static final int MSG_LOCK_RESULT = 0x10;
    private static final int MSG_RESET_CAPTURE = 0x11;

    private static final String RECORDING_TAG = "Recording";

    /**
     * Time in ms after a video capture is accepted before MSG_HIDE_VIDEO_DIALOG closes the loading
     * dialog; a finished video download reposts that message at 10 ms, so the 23 s only applies
     * when no download completes.
     */
    private static final int SHARE_TIMEOUT_MS = 23000;
    /**
     * Time in ms after a photo is accepted before CAPTURE_TIMEOUT_CODE clears captureIdle and, if
     * a photo was downloaded meanwhile, shows the share panel.
     */
    private static final int CAPTURE_DELAY_MS = 3000;

    /**
     * Values for exitMode; onConfirm only acts when exitMode is MODE_PHOTO, and onCancel sets it
     * back to that value.
     */
    private static final int MODE_PHOTO = 0x01;
    private static final int MODE_VIDEO = 0x02;

    /**
     * Cleared in onStop.
     */
    public boolean isActive = false;
    /**
     * Camera the device is believed to show; it flips only after the device answers a switch
     * request with the OK marker.
     */
    boolean frontCamera = true;

    // Firmware update related fields
    private String productCode = "";
    /**
     * Prefix a firmware .bin file name must start with to be considered in onResume; taken from
     * the second ':'-separated field of the "product_info" preference.
     */
    private String firmwarePrefix = "";
    /**
     * Compared with the second '_'-separated field of a firmware file name; the next field is
     * compared with the third.
     */
    private String hardwareType = "";
    private String hardwareVariant = "";
    /**
     * Installed version, a dot-separated string compared number by number with the version in a
     * firmware file name.
     */
    private String currentVersion = "";
    /**
     * Reset on every resume and set only when a newer matching firmware file is found; passed to
     * the settings screen.
     */
    private boolean hasNewFirmware = false;
    /**
     * Absolute path of the first .bin file in BASE_DIR whose name starts with firmwarePrefix; it
     * is set before the version comparison.
     */
    private String firmwarePath = "";

    /**
     * Stream address from the "rtspUrl" extra, played by MSG_PLAY_STREAM.
     */
    String rtspUrl;
    IjkPlayerView player;
    private FrameLayout playerSurfaceFrame;
    ImageView startPreviewButton;
    LinearLayout captureDisableLayout;
    ImageView captureDisableIcon;
    private TextView captureFolderView;
    private TextView videoTitle;
    private TextView picTitle;
    private TextView playbackTitle;
    ViewPager captureViewPager;
    String wifiSsid;
    String wifiPassword;
    String deviceIp;
    /**
     * Default device host, replaced in initData by a non-empty "gateway" extra; it becomes the
     * host of dvrClient, and every capture URL is built from dvrClient.getHost().
     */
    String gatewayIp = "192.72.1.1";
    WifiManager wifiManager;
    RelativeLayout shareParent;
    ImageView shareThumb;
    TextView shareButton;
    RelativeLayout greenParent;
    /**
     * True while moving to another screen of this flow; onStop then keeps the device network and
     * UdpService running. onResume clears it.
     */
    boolean navigatingAway = false;
    /**
     * Gates the capture buttons and the page title taps; set by MSG_CHECK_RECORDING and dropped
     * when a start-recording request fails or the settings screen opens.
     */
    private boolean captureReady = false;
    WifiStateTracker dvrClient;
    WifiConnector dvrConnection;
    ConfirmDialog connectDialog;
    ConfirmDialog loadingDialog;
    MediaPlayer shutterPlayer;
    ImageView updateIcon;
    ImageView switchCameraButton;
    private CapturePagerAdapter pagerAdapter;

    /**
     * Holds at most one downloaded file, because downloadFile clears it before each add; the share
     * button sends it to the detail screens.
     */
    private ArrayList<FileBrowser> selectedFiles;
    private ArrayList<FileBrowser> fileList;
    /**
     * Kind of the file in selectedFiles: 0 before any download, 1 for a video, 2 for a photo; it
     * decides which detail screen the share button opens.
     */
    private int shareType = 0;
    private static int exitMode = MODE_PHOTO;
    /**
     * Counts preview-status replies whose mode is not Idlemode; the first two retry the preview,
     * and from the third on the debug banner is shown.
     */
    private int switchRetryCount = 0;
    /**
     * Value from VideoModeUtils; 1 switches the video title and the loading text to the lock
     * wording.
     */
    private int lockMode = 0;
    /**
     * False while a photo request is in flight, so the photo button ignores taps; errors,
     * MSG_RESET_CAPTURE, CAPTURE_TIMEOUT_CODE and onCapturePic set it back to true.
     */
    private boolean captureIdle = true;
    FileBrowserLoader fileLoader;
    private ImageView captureButton;
    /**
     * Built with the no-argument Handler constructor, so messages run on the looper of the thread
     * that created the activity; callbacks post here to delay and order the steps of the preview
     * and capture flow.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Enables capture at once, then asks the device for its preview status so that
                // recording can be started if the device is idle.
                case MSG_CHECK_RECORDING:
                    captureReady = true;
                    captureDisableLayout.setVisibility(View.INVISIBLE);
                    captureViewPager.setVisibility(View.VISIBLE);
                    DvrApi.getInstance().getPreviewStatus(DeviceActivity.this, new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                        }

                        @Override
                        public void onResponse(String response) {
                            AppLogger.d(response + "-----setting");
                            if (response.contains(WifiStateTracker.RESPONSE_OK)) {
                                String record = "";
                                // Takes the text after the record key up to the line end; for
                                // example "...status.record=Standby" followed by a newline gives
                                // "Standby". If the key is missing, record stays empty and the
                                // else branch keeps captureReady true.
                                String[] keyParts = response.split("Camera.Preview.MJPEG.status.record=");
                                if (keyParts.length > 1) {
                                    String[] lines = keyParts[1].split(System.getProperty("line.separator"));
                                    if (lines.length > 0) {
                                        record = lines[0];
                                    }
                                }
                                // Only a Standby status starts recording; captureReady was already
                                // set above and becomes false again only if that request fails.
                                if (record.contains("Standby")) {
                                    DvrApi.getInstance().startRecording(DeviceActivity.this, new StringCallback() {
                                        @Override
                                        public void onError(Call call, Exception e) {
                                            captureReady = false;
                                        }

                                        @Override
                                        public void onResponse(String response) {
                                            if (response.contains(WifiStateTracker.RESPONSE_OK)) {
                                                captureReady = true;
                                            }
                                        }
                                    });
                                } else {
                                    captureReady = true;
                                }
                            }
                        }
                    });
                    break;
                // Frees the photo button after a photo request; posted 3 s after the request ends
                // if the button is still busy.
                case MSG_RESET_CAPTURE:
                    captureIdle = true;
                    break;
                case MSG_PLAY_STREAM:
                    if (player != null) {
                        player.play(rtspUrl);
                    }
                    break;
                case MSG_PREVIEW_RESUME:
                    showLoadingAndPlay();
                    break;
                // Refuses a photo when the player exists but is not playing, and frees the button
                // again so the next tap is accepted.
                case MSG_TAKE_PHOTO:
                    if (player != null && !player.isPlaying()) {
                        ToastUtils.show(DeviceActivity.this, getString(R.string.dvr_capture_init_fail), Toast.LENGTH_SHORT);
                        captureIdle = true;
                        break;
                    }
                    playShutterSound();
                    // The okhttp-utils callback runs onBefore, then onResponse or onError, then
                    // onAfter; onBefore marks the button busy before the request goes out.
                    DvrApi.getInstance().takePhoto(dvrClient, new StringCallback() {
                        @Override
                        public void onBefore(Request request) {
                            super.onBefore(request);
                            captureIdle = false;
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            AppLogger.d(e + "------getPhotoShot");
                            ToastUtils.show(DeviceActivity.this, getString(R.string.dvr_catch_pic_fail), Toast.LENGTH_SHORT);
                            captureIdle = true;
                        }

                        @Override
                        public void onResponse(String response) {
                            if (response.contains(WifiStateTracker.RESPONSE_OK)) {
                                // Restarts the 3 s timer so that only the latest accepted photo
                                // decides when the button frees and whether the share panel
                                // appears.
                                handler.removeMessages(CAPTURE_TIMEOUT_CODE);
                                handler.sendEmptyMessageDelayed(CAPTURE_TIMEOUT_CODE, CAPTURE_DELAY_MS);
                                AppLogger.d("capture------ok");
                                captureIdle = false;
                            } else {
                                ToastUtils.show(DeviceActivity.this, getString(R.string.dvr_catch_pic_fail), Toast.LENGTH_SHORT);
                                captureIdle = true;
                            }
                        }

                        @Override
                        public void onAfter() {
                            super.onAfter();
                            // When the request succeeded, the button is still busy here, and
                            // MSG_RESET_CAPTURE frees it 3000 ms later if nothing else has done
                            // so.
                            if (!captureIdle) {
                                handler.removeMessages(MSG_RESET_CAPTURE);
                                handler.sendEmptyMessageDelayed(MSG_RESET_CAPTURE, 3000);
                            }
                        }
                    });
                    break;
                // Unlike a photo, a video capture is not gated by captureIdle, so repeated taps
                // each send a request.
                case MSG_TAKE_VIDEO:
                    if (player != null && !player.isPlaying()) {
                        ToastUtils.show(DeviceActivity.this, getString(R.string.dvr_capture_init_fail), Toast.LENGTH_SHORT);
                        break;
                    }
                    playRecordSound();
                    DvrApi.getInstance().captureVideo(dvrClient, new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            ToastUtils.show(DeviceActivity.this, getString(R.string.dvr_catch_video_fail), Toast.LENGTH_SHORT);
                            AppLogger.d(e + "------getVideoShot");
                        }

                        @Override
                        public void onResponse(String response) {
                            AppLogger.d(response + "------getVideoShot");
                            if (response.contains(WifiStateTracker.RESPONSE_OK)) {
                                // Arms the 23 s fallback that closes the dialog if the device
                                // never reports the clip.
                                handler.removeMessages(MSG_HIDE_VIDEO_DIALOG);
                                handler.sendEmptyMessageDelayed(MSG_HIDE_VIDEO_DIALOG, SHARE_TIMEOUT_MS);
                                // The message is chosen only when the dialog is not already
                                // visible, so a dialog opened earlier keeps its current text.
                                if (loadingDialog != null && !loadingDialog.isShowing()) {
                                    if (lockMode == 1) {
                                        loadingDialog.setMessage(getString(R.string.dvr_lock_video_doing));
                                    } else {
                                        loadingDialog.setMessage(getString(R.string.dvr_catch_video_do_1));
                                    }
                                }
                                loadingDialog.show();
                            } else {
                                ToastUtils.show(DeviceActivity.this, getString(R.string.dvr_catch_video_fail), Toast.LENGTH_SHORT);
                            }
                        }
                    });
                    break;
                // Runs 1 s after the first frame: it marks the app mode as preview in preferences,
                // hides the green banner and schedules the recording check 1.5 s later, about 2.5
                // s after the first frame.
                case MSG_PREVIEW_STARTED:
                    WifiUtils.stopImageAnimation(startPreviewButton, R.mipmap.dvr_preview_play);
                    startPreviewButton.setVisibility(View.INVISIBLE);
                    PrefsStore.putString(DvrApp.getInstance().getApplicationContext(), "c_model", "m_preview");
                    greenParent.setVisibility(View.GONE);
                    handler.sendEmptyMessageDelayed(MSG_CHECK_RECORDING, 1500);
                    break;
                // Shows the play button again so the user can retry the preview.
                case MSG_PREVIEW_FAILED:
                    startPreviewButton.setVisibility(View.VISIBLE);
                    WifiUtils.stopImageAnimation(startPreviewButton, R.mipmap.dvr_preview_play);
                    break;
                // Closes the capture dialog; only when a video was downloaded (shareType 1) is the
                // share panel shown, and it hides itself after 5 s.
                case MSG_HIDE_VIDEO_DIALOG:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    if (selectedFiles.size() > 0 && shareType == 1) {
                        shareParent.setVisibility(View.VISIBLE);
                        handler.removeMessages(MSG_HIDE_SHARE);
                        handler.sendEmptyMessageDelayed(MSG_HIDE_SHARE, 5000);
                    }
                    break;
                case MSG_HIDE_SHARE:
                    shareParent.setVisibility(View.INVISIBLE);
                    break;
                // Shown after three preview attempts that found the device outside Idlemode.
                case MSG_SHOW_DEBUG:
                    greenParent.setVisibility(View.VISIBLE);
                    TextView greenParentTitle = (TextView) findViewById(R.id.green_parent_title);
                    greenParentTitle.setText(R.string.dvr_preview_debug);
                    break;
                case MSG_NO_SDCARD:
                    ToastUtils.show(DeviceActivity.this, getString(R.string.rem_sdcard_exist), Toast.LENGTH_SHORT);
                    break;
                case MSG_MEMORY_LOW:
                    ToastUtils.show(DeviceActivity.this, getString(R.string.rem_sdcard_memory_not_enough), Toast.LENGTH_SHORT);
                    break;
                // arg2 carries the lock result from onLockVideo: 0 shows the done text, any other
                // value shows the alternative text.
                case MSG_LOCK_RESULT:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    if (msg.arg2 == 0) {
                        ToastUtils.show(DeviceActivity.this, getString(R.string.dvr_lock_video_done), Toast.LENGTH_SHORT);
                    } else {
                        ToastUtils.show(DeviceActivity.this, getString(R.string.dvr_lock_video_been), Toast.LENGTH_SHORT);
                    }
                    break;
                // Ends the busy state of a photo; the share panel appears only if a photo download
                // (shareType 2) finished within the 3 s.
                case CAPTURE_TIMEOUT_CODE:
                    captureIdle = true;
                    if (selectedFiles.size() > 0 && shareType == 2) {
                        shareParent.setVisibility(View.VISIBLE);
                        handler.removeMessages(MSG_HIDE_SHARE);
                        handler.sendEmptyMessageDelayed(MSG_HIDE_SHARE, 5000);
                    }
                    break;
            }
        }
    };

    /**
     * Keeps the screen on for as long as this window is visible, and wires the title bar buttons.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        initTitle(true, wifiSsid);

        // Cancels the pending preview steps so that none of them fires against the activity as it
        // finishes.
        setLeftButton(0, null, true, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.removeMessages(MSG_PREVIEW_RESUME);
                handler.removeMessages(MSG_CHECK_RECORDING);
                handler.removeMessages(MSG_PREVIEW_STARTED);
                exitToMain();
            }
        });
        // Opens settings only if the device answers the settings request with the OK marker;
        // navigatingAway is set first so that onStop keeps the Wi-Fi link, and captureReady is
        // dropped until the preview chain runs again.
        setRightButton(R.drawable.shezhi, true, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!WifiUtils.isDvrConnected(wifiManager, DeviceActivity.this)) {
                    NetworkHelper.showNotConnected(DeviceActivity.this);
                    return;
                }
                Log.i(TAG, "onClick: 210");
                handler.removeMessages(MSG_PREVIEW_RESUME);
                handler.removeMessages(MSG_CHECK_RECORDING);
                handler.removeMessages(MSG_PREVIEW_STARTED);
                //拉取dvr底层设置
                DvrApi.getInstance().getSettings(DeviceActivity.this, new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Log.i(TAG, "onError: setting---"+e.getMessage());
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.i(TAG, "onResponse: setting---"+response);
                        if (response.contains(WifiStateTracker.RESPONSE_OK)) {
                            captureReady = false;
                            navigatingAway = true;
                            Intent intent = new Intent(DeviceActivity.this, DvrSettingActivity.class);
                            intent.putExtra(Constant.IntentParameter.PARAM_NEW_DVR, hasNewFirmware);
                            intent.putExtra(Constant.IntentParameter.PARAM_NEW_DVR_PATH, firmwarePath);
                            startActivity(intent);
                        }
                    }
                });
            }
        });
    }

    /**
     * Releases both media players and detaches this activity from UdpService, marking the service
     * as not running.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.release();
            player = null;
        }
        if (shutterPlayer != null) {
            shutterPlayer.release();
            shutterPlayer = null;
        }
        handler.removeMessages(MSG_PREVIEW_RESUME);
        UdpService.setUdpListener(null);
        UdpService.setRunning(false);
    }

    /**
     * Always unregisters the connection listener. Unless another screen of this flow was opened,
     * it also drops the device network, reconnects to the first available network, turns Bluetooth
     * back on if the "bt_status" preference is set, and stops UdpService.
     */
    @Override
    protected void onStop() {
        if (dvrConnection != null) {
            dvrConnection.unregister();
        }
        if (dvrConnection != null && dvrConnection.listener != null) {
            dvrConnection.setListener(null);
        }

        // Stays -1 when the SSID has no saved configuration, and is passed to disableNetwork as it
        // is.
        int networkId = -1;
        if (!navigatingAway) {
            if (WifiUtils.findConfiguredNetwork(wifiSsid, wifiManager) != null) {
                networkId = WifiUtils.findConfiguredNetwork(wifiSsid, wifiManager).networkId;
            }
            wifiManager.disableNetwork(networkId);
            wifiManager.disconnect();

            WifiUtils.connectFirstAvailable(wifiManager);
            boolean isEnableBT = PrefsStore.getBoolean(this, "bt_status", false);
            if (isEnableBT)
                WifiUtils.enableBluetooth();

            Intent intent = new Intent(this, UdpService.class);
            stopService(intent);
        }

        // Drops every pending preview and capture step so that nothing runs after the activity is
        // hidden.
        handler.removeMessages(MSG_PLAY_STREAM);
        handler.removeMessages(1002);
        handler.removeMessages(MSG_PREVIEW_RESUME);
        handler.removeMessages(MSG_CHECK_RECORDING);
        handler.removeMessages(CAPTURE_TIMEOUT_CODE);
        isActive = false;
        super.onStop();
    }

    /**
     * Only releases the stream; the player field is kept so that onResume can restart playback
     * through MSG_PREVIEW_RESUME.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
            player.release();
        }
    }

    /**
     * Resets the per-visit flags, restarts the preview chain when the phone is on the device SSID,
     * then checks for a newer firmware file.
     */
    @Override
    protected void onResume() {
        super.onResume();
        hasNewFirmware = false;
        navigatingAway = false;
        captureIdle = true;
        if (WifiUtils.isConnectedToSsid(wifiManager, this, wifiSsid)) {
            DvrApp.playbackMode = false;
            DvrApp.captureBrowseMode = false;
            DvrApp.settingMode = false;
            PrefsStore.putString(DvrApp.getInstance().getApplicationContext(), "c_model", "m_preview");
            if (!UdpService.isRunning) {
                // Start the UDP service
                Intent intent = new Intent(this, UdpService.class);
                startService(intent);
            }
            // Capture stays disabled until MSG_CHECK_RECORDING runs; the disabled icon matches the
            // page currently shown.
            captureDisableLayout.setVisibility(View.VISIBLE);
            captureViewPager.setVisibility(View.INVISIBLE);
            if (captureViewPager.getCurrentItem() == 0) {
                captureDisableIcon.setImageResource(R.drawable.photogragh_unabled);
            } else {
                captureDisableIcon.setImageResource(R.drawable.video_unabled);
            }
            UdpService.setUdpListener(this);

            if (player != null && player.isPlaying()) {
                startPreviewButton.setVisibility(View.GONE);
            }
            if (dvrConnection != null) {
                dvrConnection.register();
            }
            greenParent.setVisibility(View.INVISIBLE);
            handler.removeMessages(MSG_PREVIEW_RESUME);
            // Playback starts about 1.6 s later: 1000 ms until MSG_PREVIEW_RESUME, then 600 ms in
            // showLoadingAndPlay.
            handler.sendEmptyMessageDelayed(MSG_PREVIEW_RESUME, 1000);
        } else {
            NetworkHelper.showNotConnected(this);
        }

        // Only a value with exactly five ':'-separated fields is used, for example "A:B:C:D:1.2";
        // any other value leaves the previous fields unchanged.
        String info = PrefsStore.getString(this, "product_info", "").trim();
        try {
            if (!TextUtils.isEmpty(info)) {
                String[] infos = info.split(":");
                if (infos.length == 5) {
                    productCode = infos[0];
                    firmwarePrefix = infos[1];
                    hardwareType = infos[2];
                    hardwareVariant = infos[3];
                    currentVersion = infos[4];
                }
            }
        } catch (Exception ignored) {
        }
        // Only the first .bin file whose name starts with firmwarePrefix is examined, since every
        // path through it ends the loop. A name like "P_H_V_1.10.bin" gives the fields P, H, V and
        // 1.10. Any exception, such as a missing folder or a non-numeric version, is swallowed.
        File dir = new File(Constant.BASE_DIR);
        try {
            for (File file : dir.listFiles()) {
                if (file.getName().endsWith(".bin")) {
                    if (file.getName().startsWith(firmwarePrefix)) {
                        String fileName = file.getName();
                        firmwarePath = file.getAbsolutePath();
                        fileName = fileName.replace(".bin", "");
                        String[] nameParts = fileName.split("_");
                        if (hardwareType.equals(nameParts[1]) && hardwareVariant.equals(nameParts[2])) {
                            // Versions compare part by part as whole numbers, so 1.10 is newer
                            // than 1.9.
                            String[] currentParts = currentVersion.split("\\.");
                            // The version fields are compared with missing ones counted as 0:
                            // "1.9" against "1.10" gives 1 equal to 1, then 10 greater than 9, so
                            // the file is newer; "1.2" against "1.2.0" is equal, so the file is
                            // deleted.
                            String[] fileParts = nameParts[3].split("\\.");
                            int newer = 0;
                            for (int i = 0; newer == 0 && i < Math.max(currentParts.length, fileParts.length); i++) {
                                newer = Integer.compare(i < fileParts.length ? Integer.parseInt(fileParts[i]) : 0, i < currentParts.length ? Integer.parseInt(currentParts[i]) : 0);
                            }
                            if (newer > 0) {
                                updateIcon.setVisibility(View.VISIBLE);
                                hasNewFirmware = true;
                                break;
                            } else {
                                //delete old file
                                file.delete();
                                break;
                            }
                        }
                        break;
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    @SuppressLint("WifiManagerLeak")
    @Override
    protected void initData() {
        // Reads the launch extras and creates the HTTP client for the device host before
        // DvrInitService starts.
        fileLoader = new FileBrowserLoader(this);
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        selectedFiles = new ArrayList<>();

        lockMode = VideoModeUtils.getVideoMode(this);

        Bundle bundle = getIntent().getExtras();
        // The bundle is null-checked only for the gateway; the next three extras are read from it
        // unconditionally.
        if (bundle != null && !TextUtils.isEmpty(bundle.getString("gateway"))) {
            gatewayIp = bundle.getString("gateway");
        }
        wifiSsid = bundle.getString("wifi_ssid");
        deviceIp = bundle.getString("ip");
        rtspUrl = bundle.getString("rtspUrl");
        // The password comes from the "wifi_pwd" preference, with a built-in default when none is
        // stored.
        wifiPassword = PrefsStore.getString(this, "wifi_pwd", "1234567890");
        dvrClient = new WifiStateTracker(this);
        dvrClient.setHost(gatewayIp);
        Intent intent = new Intent(this, DvrInitService.class);
        startService(intent);
    }

    /**
     * Hides the action bar and gives the status bar a white background with dark icons.
     */
    @Override
    protected void initLayout() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.hide();
        setContentView(R.layout.activity_device_02);
        ImmersionBar.with(this).titleBar(R.id.title_view).statusBarColor(R.color.white).statusBarDarkFont(true).init();
    }

    @Override
    protected void initView() {
        playbackTitle = (TextView) findViewById(R.id.tv_video_playback);
        playbackTitle.setOnClickListener(this);

        playerSurfaceFrame = (FrameLayout) findViewById(R.id.player_surface_frame);

        startPreviewButton = (ImageView) findViewById(R.id.start_play_preview);
        startPreviewButton.setOnClickListener(this);

        switchCameraButton = (ImageView) findViewById(R.id.switch_camera);
        switchCameraButton.setOnClickListener(this);

        captureViewPager = (ViewPager) findViewById(R.id.capture_base_viewpager);
        // With only two pages, an offscreen limit of 2 keeps both capture pages instantiated.
        captureViewPager.setOffscreenPageLimit(2);
        captureViewPager.setPageMargin(10);
        pagerAdapter = new CapturePagerAdapter();
        captureViewPager.setAdapter(pagerAdapter);
        captureViewPager.setCurrentItem(0);
        captureViewPager.addOnPageChangeListener(this);
        captureDisableLayout = (LinearLayout) findViewById(R.id.capture_base_disable);
        captureDisableLayout.setVisibility(View.VISIBLE);
        captureDisableIcon = (ImageView) findViewById(R.id.device_catch_disable);
        // connectDialog reports back to this activity through onConfirm and onCancel, while
        // loadingDialog has no listener and only shows capture progress.
        connectDialog = new ConfirmDialog(this, null,
                getResources().getString(R.string.dvr_cut_connect),
                1, DeviceActivity.this);
        loadingDialog = new ConfirmDialog(this, null,
                getResources().getString(R.string.dvr_catch_loading),
                5, null);

        captureFolderView = (TextView) findViewById(R.id.get_capture_folder);
        captureFolderView.setOnClickListener(this);
        videoTitle = (TextView) findViewById(R.id.dvr_catch_video_title);
        if (lockMode == 1) {
            videoTitle.setText(getString(R.string.dvr_lock_video));
        } else {
            videoTitle.setText(getString(R.string.dvr_catch_video_title));
        }
        videoTitle.setOnClickListener(this);
        picTitle = (TextView) findViewById(R.id.dvr_catch_pic_title);
        picTitle.setOnClickListener(this);

        player = (IjkPlayerView) findViewById(R.id.surface_view);
        // Both player events go through the handler: the first frame starts MSG_PREVIEW_STARTED 1
        // s later, and a play error shows the play button again after 200 ms.
        player.setPlayListener(new IjkPlayerView.PlayListener() {
            @Override
            public void onPlaying() {
                AppLogger.d("this is onPlaying-------");
                greenParent.setVisibility(View.VISIBLE);

                handler.sendEmptyMessageDelayed(MSG_PREVIEW_STARTED, 1000);

                TextView greenParentTitle = (TextView) findViewById(R.id.green_parent_title);
                greenParentTitle.setText(R.string.dvr_green_preview);
            }

            @Override
            public void onPlayError() {
                handler.sendEmptyMessageDelayed(MSG_PREVIEW_FAILED, 200);
            }
        });

        shareParent = (RelativeLayout) findViewById(R.id.minute_share_parent);
        shareThumb = (ImageView) findViewById(R.id.thumb_share);
        shareButton = (TextView) findViewById(R.id.minute_share);
        updateIcon = (ImageView)findViewById(R.id.iv_show_dvr_update);
        shareButton.setOnClickListener(this);
        greenParent = (RelativeLayout) findViewById(R.id.minute_green_parent);
    }

    /**
     * Starts the spinner on the play button and plays the stream 600 ms later, but only while a
     * player exists.
     */
    private void showLoadingAndPlay() {
        WifiUtils.playImageAnimation(startPreviewButton, R.drawable.progress_large_loading, true);

        if (player != null) {
            player.setKeepScreenOn(true);
            handler.sendEmptyMessageDelayed(MSG_PLAY_STREAM, 600);
        }
    }

    /**
     * Downloads a file just reported by the device into downloadPath and offers it for sharing. It
     * stops early with a toast when the SD card is missing or StorageUtils reports less than 100
     * available. The photo or video branch is chosen by comparing downloadPath with
     * AppConfig.PHOTO_DIR.
     */
    public void downloadFile(final String downloadPath, final FileBrowser mediaFile) {
        if (!StorageUtils.isSdCardMounted()) {
            handler.sendEmptyMessage(MSG_NO_SDCARD);
            return;
        }
        if (StorageUtils.getAvailableSize() < 100) {
            handler.sendEmptyMessage(MSG_MEMORY_LOW);
            return;
        }
        // Cleared before the request, so the share button ignores the previous file while this
        // download runs.
        selectedFiles.clear();
        final String fileName = mediaFile.getFileName();

        DvrDownloader.getInstance().download(mediaFile, new FileCallBack(downloadPath, fileName) {

            @Override
            public void inProgress(float progress, long total) {
            }

            @Override
            public void onError(Call call, Exception e) {
                shareParent.setVisibility(View.INVISIBLE);
                // Deletes the partial file and hides the share panel, so no half-downloaded file
                // can be shared.
                FileUtils.deleteFile(downloadPath + File.separator + fileName);
                handler.removeMessages(MSG_HIDE_SHARE);
                selectedFiles.clear();
                AppLogger.d("-----" + e);
            }

            @Override
            public void onResponse(File response) {
                if (!response.isFile()) {
                    selectedFiles.clear();
                    shareParent.setVisibility(View.INVISIBLE);
                    handler.removeMessages(MSG_HIDE_SHARE);
                    return;
                }
                selectedFiles.clear();
                mediaFile.setDownload_status(1);
                mediaFile.setFilePath(response.getPath());
                // For a photo, the capture timeout and the video dialog fallback are cancelled,
                // and the panel is shown directly for 5 s.
                if (downloadPath.equals(AppConfig.PHOTO_DIR)) {
                    shareType = 2;
                    handler.removeMessages(MSG_HIDE_VIDEO_DIALOG);
                    handler.removeMessages(CAPTURE_TIMEOUT_CODE);
                    selectedFiles.add(mediaFile);
                    ToastUtils.show(DeviceActivity.this, getString(R.string.dvr_jpg_downLoad_ok), Toast.LENGTH_SHORT);
                    shareParent.setVisibility(View.VISIBLE);
                    handler.removeMessages(MSG_HIDE_SHARE);
                    handler.sendEmptyMessageDelayed(MSG_HIDE_SHARE, 5000);
                } else {
                    // For a video, MSG_HIDE_VIDEO_DIALOG is posted almost immediately; it closes
                    // the loading dialog and shows the share panel because shareType is now 1.
                    shareType = 1;
                    handler.removeMessages(MSG_HIDE_VIDEO_DIALOG);
                    handler.sendEmptyMessageDelayed(MSG_HIDE_VIDEO_DIALOG, 10);
                    selectedFiles.add(mediaFile);
                }
            }

            @Override
            public void onAfter() {
                super.onAfter();
            }
        });
    }

    /**
     * Every UDP message schedules a preview restart 200 ms later; earlier pending restarts are not
     * removed here.
     */
    @Override
    public void onResponse(String text, String event, String des, String address) {
        handler.sendEmptyMessageDelayed(MSG_PREVIEW_RESUME, 200);
        AppLogger.d("devcie-onResponse-" + text);
    }

    @Override
    public void onError(int errorCode, String message) {
        AppLogger.d("devcie-onError-" + message);
    }

    /**
     * Returns whatever the file loader builds.
     */
    private ArrayList<FileBrowser> getFileList() {
        return this.fileLoader.loadFiles();
    }

    /**
     * Colours the titles from the pager's current item rather than from the scroll position, so
     * the highlight changes only once the page has settled.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (captureViewPager.getCurrentItem() == 0) {
            picTitle.setTextColor(Color.parseColor("#45E6C6"));
            videoTitle.setTextColor(Color.parseColor("#474747"));
        } else if (captureViewPager.getCurrentItem() == 1) {
            picTitle.setTextColor(Color.parseColor("#474747"));
            videoTitle.setTextColor(Color.parseColor("#45E6C6"));
        }
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Routes each tappable view; each branch that leaves the screen first checks the device Wi-Fi
     * and cancels the pending preview steps.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start_play_preview:
                // Does nothing while the stream is already playing.
                if (!player.isPlaying()) {
                    if (!WifiUtils.isConnectedToSsid(wifiManager, this, wifiSsid)) {
                        NetworkHelper.showNotConnected(this);
                        return;
                    }
                    handler.removeMessages(MSG_PREVIEW_RESUME);
                    handler.removeMessages(MSG_PREVIEW_STARTED);
                    WifiUtils.playImageAnimation(startPreviewButton, R.drawable.progress_large_loading, true);
                    // Asks the device for its preview mode before retrying the stream. A reply
                    // without the OK marker posts nothing, so the spinner keeps running.
                    DvrApi.getInstance().getPreviewStatus(this, new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            // The spinner gives way to the play button again, so the user can retry.
                            handler.sendEmptyMessage(MSG_PREVIEW_FAILED);
                        }

                        @Override
                        public void onResponse(String response) {
                            AppLogger.d(response + "-----setting");
                            if (response.contains(WifiStateTracker.RESPONSE_OK)) {
                                String mode = "";
                                String[] keyParts = response.split("Camera.Preview.MJPEG.status.mode=");
                                if (keyParts.length > 1) {
                                    String[] lines = keyParts[1].split(System.getProperty("line.separator"));
                                    if (lines.length > 0) {
                                        mode = lines[0];
                                    }
                                }
                                // Idlemode means the device must first leave playback; the preview
                                // restarts 200 ms after it confirms.
                                if (mode.contains("Idlemode")) {
                                    DvrApi.getInstance().exitPlayback(DeviceActivity.this, new StringCallback() {
                                        @Override
                                        public void onError(Call call, Exception e) {
                                            AppLogger.d("this is deviceActivit-----exitPlayback-onError--" + e);
                                        }

                                        @Override
                                        public void onResponse(String response) {
                                            if (response.contains(WifiStateTracker.RESPONSE_OK)) {
                                                handler.removeMessages(MSG_PREVIEW_RESUME);
                                                handler.sendEmptyMessageDelayed(MSG_PREVIEW_RESUME, 200);
                                            }
                                            AppLogger.d("this is deviceActivit-----exitPlayback---" + response);
                                        }
                                    });
                                } else {
                                    // Trace: the first non-idle reply raises the count to 1 and
                                    // retries, the second to 2 and retries, and the third, at 3,
                                    // shows the debug banner instead.
                                    switchRetryCount++;
                                    if (switchRetryCount < 3) {
                                        handler.removeMessages(MSG_PREVIEW_RESUME);
                                        handler.sendEmptyMessageDelayed(MSG_PREVIEW_RESUME, 200);
                                    } else {
                                        handler.removeMessages(MSG_PREVIEW_RESUME);
                                        handler.removeMessages(MSG_SHOW_DEBUG);
                                        handler.sendEmptyMessage(MSG_SHOW_DEBUG);
                                    }
                                }
                            }
                        }
                    });
                }
                break;
            case R.id.minute_share:
                // Set before the empty check, so even an empty share tap keeps the Wi-Fi link when
                // the activity stops.
                navigatingAway = true;
                if (selectedFiles.size() == 0) {
                    shareParent.setVisibility(View.INVISIBLE);
                    handler.removeMessages(MSG_PREVIEW_RESUME);
                    handler.removeMessages(MSG_CHECK_RECORDING);
                    handler.removeMessages(MSG_PREVIEW_STARTED);
                    return;
                }
                // A photo opens the image viewer with its folder, and a video opens the video
                // viewer; both start at index 0 of the one-item list.
                if (shareType == 2) {
                    shareParent.setVisibility(View.INVISIBLE);
                    handler.removeMessages(MSG_PREVIEW_RESUME);
                    handler.removeMessages(MSG_CHECK_RECORDING);
                    handler.removeMessages(MSG_PREVIEW_STARTED);
                    Intent intent = new Intent(this, ImageDetailsActivity.class);
                    intent.putExtra("localMediaFileList", selectedFiles);
                    intent.putExtra("image_position", 0);
                    intent.putExtra("dir", AppConfig.PHOTO_DIR);
                    startActivity(intent);
                } else if (shareType == 1) {
                    handler.removeMessages(MSG_PREVIEW_RESUME);
                    handler.removeMessages(MSG_CHECK_RECORDING);
                    handler.removeMessages(MSG_PREVIEW_STARTED);
                    shareParent.setVisibility(View.INVISIBLE);
                    Intent intent = new Intent(this, VideoDetailsActivity.class);
                    intent.putExtra("localMediaFileList", selectedFiles);
                    intent.putExtra("video_position", 0);
                    startActivity(intent);
                }
                break;
            case R.id.tv_video_playback:
                //点击先判断wifi是否连接上dvr
                if (!WifiUtils.isConnectedToSsid(wifiManager, this, wifiSsid)) {
                    NetworkHelper.showNotConnected(this);
                    return;
                }
                if (player != null) {
                    // The player is released before leaving, and onResume restarts the stream when
                    // the user returns.
                    player.release();
                }
                handler.removeMessages(MSG_PREVIEW_RESUME);
                handler.removeMessages(MSG_CHECK_RECORDING);
                handler.removeMessages(MSG_PREVIEW_STARTED);
                handler.removeMessages(MSG_HIDE_SHARE);
                shareParent.setVisibility(View.INVISIBLE);
                openDvrFileBrowser();
                break;
            case R.id.get_capture_folder:
                if (!WifiUtils.isConnectedToSsid(wifiManager, this, wifiSsid)) {
                    NetworkHelper.showNotConnected(this);
                    return;
                }
                if (player != null) {
                    player.release();
                }
                handler.removeMessages(MSG_PREVIEW_RESUME);
                handler.removeMessages(MSG_CHECK_RECORDING);
                handler.removeMessages(MSG_PREVIEW_STARTED);
                handler.removeMessages(MSG_HIDE_SHARE);
                shareParent.setVisibility(View.INVISIBLE);
                openCaptureFileBrowser();
                break;
            // Page title taps switch pages only after MSG_CHECK_RECORDING has made capture ready.
            case R.id.dvr_catch_pic_title:
                if (captureReady) {
                    captureViewPager.setCurrentItem(0, true);
                }
                break;
            case R.id.dvr_catch_video_title:
                if (captureReady) {
                    captureViewPager.setCurrentItem(1, true);
                }
                break;
            case R.id.switch_camera:
                // The target camera is computed from the current state, and the field changes only
                // after the OK marker; a failed request leaves it as it was, so the next tap asks
                // for the same camera.
                final boolean frontCameraNext = !frontCamera;
                DvrApi.getInstance().switchCamera(this, frontCameraNext, new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {

                    }

                    @Override
                    public void onResponse(String response) {
                        AppLogger.d(response + "----this is switch  camera");
                        if (response.contains(WifiStateTracker.RESPONSE_OK)) {
                            frontCamera = frontCameraNext;
                        }
                    }
                });
                break;
            default:
        }
    }

    /**
     * Sets navigatingAway so that onStop keeps the device connection while the file browser is
     * open.
     */
    private void openDvrFileBrowser() {
        navigatingAway = true;
        Intent intent = new Intent(this, DvrFileBrowserActivity.class);
        startActivity(intent);
    }

    private void openCaptureFileBrowser() {
        navigatingAway = true;
        Intent intent = new Intent(this, CaptureFileBrowserActivity.class);
        startActivity(intent);
    }

    /**
     * Back acts like the title bar's left button and returns to the main screen.
     */
    @Override
    public void onBackPressed() {
        exitToMain();
    }

    @Override
    public void onCapturePic(String url) {
        if (!TextUtils.isEmpty(url)) {
            AppLogger.d(url + "-----------onCapturePic");
            String fileUrl = "";
            String thumb = "";

            if (url.indexOf("SD\\") < 0) {
                thumb = "http://" + dvrClient.getHost() + "/thumb/" + url;
            } else {
                thumb = "http://" + dvrClient.getHost() + "/thumb/" + url.substring(url.lastIndexOf("SD") + 3);
            }
            FileBrowser capturedFile = new FileBrowser();
            capturedFile.setFileType("JPG");
            fileUrl = "http://" + dvrClient.getHost() + File.separator + url.replace("\\", "/");
            capturedFile.setFilePath(fileUrl);
            thumb = thumb.replace("\\", "/");
            capturedFile.setThumbPath(thumb);
            String path = url.replace("\\", "/");
            String[] parts = path.split("/");
            if (parts.length > 0) {
                String fileName = parts[parts.length - 1];
                capturedFile.setFileName(fileName);
            }
            downloadFile(AppConfig.PHOTO_DIR, capturedFile);
            // Frees the photo button as soon as the device reports the file, without waiting for
            // the 3 s timeout.
            captureIdle = true;
        }
    }

    /**
     * Does the same URL work as onCapturePic but for a clip of type MP4. It updates the loading
     * dialog text through runOnUiThread and waits 2500 ms on the calling thread before the
     * download starts.
     */
    @Override
    public void onCaptureVideo(String url) {
        if (!TextUtils.isEmpty(url)) {
            DeviceActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.setMessage(getString(R.string.dvr_catch_video_do_2));
                    }
                }
            });
            AppLogger.d(url + "-----------onCaptureVideo");
            String fileUrl = "";
            String thumb = "";
            if (url.indexOf("SD\\") < 0) {
                thumb = "http://" + dvrClient.getHost() + "/thumb/" + url;
            } else {
                thumb = "http://" + dvrClient.getHost() + "/thumb/" + url.substring(url.lastIndexOf("SD") + 3);
            }
            FileBrowser capturedFile = new FileBrowser();
            capturedFile.setFileType("MP4");
            fileUrl = "http://" + dvrClient.getHost() + File.separator + url.replace("\\", "/");
            capturedFile.setFilePath(fileUrl);
            thumb = thumb.replace("\\", "/");
            capturedFile.setThumbPath(thumb);
            String path = url.replace("\\", "/");
            String[] parts = path.split("/");
            if (parts.length > 0) {
                String fileName = parts[parts.length - 1];
                capturedFile.setFileName(fileName);
            }
            try {
                Thread.sleep(2500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            downloadFile(AppConfig.VIDEO_DIR, capturedFile);
        }
    }

    /**
     * Reports the lock result 3 s later as MSG_LOCK_RESULT, with arg2 0 when result is true and 1
     * otherwise; a newer report replaces one that is still pending.
     */
    @Override
    public void onLockVideo(final String url, final boolean result) {
        if (!TextUtils.isEmpty(url)) {
            handler.removeMessages(MSG_LOCK_RESULT);
            if (result) {
                Message msg = handler.obtainMessage();
                msg.what = MSG_LOCK_RESULT;
                msg.arg2 = 0;
                handler.sendMessageDelayed(msg, 3000);
            } else {
                Message msg = handler.obtainMessage();
                msg.what = MSG_LOCK_RESULT;
                msg.arg2 = 1;
                handler.sendMessageDelayed(msg, 3000);
            }
        }
    }

    /**
     * Called by connectDialog; it leaves for the main screen only when exitMode is MODE_PHOTO,
     * otherwise it does nothing.
     */
    @Override
    public void onConfirm() {
        if (exitMode == MODE_PHOTO) {
            handler.removeMessages(MSG_PLAY_STREAM);
            handler.removeMessages(1002);
            handler.removeMessages(MSG_PREVIEW_RESUME);
            handler.removeMessages(MSG_CHECK_RECORDING);
            handler.removeMessages(CAPTURE_TIMEOUT_CODE);
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("fragment_num", 0);
            intent.putExtra("from", "dvr");
            startActivity(intent);
            finish();
        }
    }

    /**
     * Cancels the pending preview and capture steps, opens MainActivity on fragment 0 with the
     * "from" extra set to "dvr", and finishes this activity.
     */
    private void exitToMain() {
        handler.removeMessages(MSG_PLAY_STREAM);
        handler.removeMessages(1002);
        handler.removeMessages(MSG_PREVIEW_RESUME);
        handler.removeMessages(MSG_CHECK_RECORDING);
        handler.removeMessages(CAPTURE_TIMEOUT_CODE);
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("fragment_num", 0);
        intent.putExtra("from", "dvr");
        startActivity(intent);
        finish();
    }

    /**
     * Closes the connection dialog and sets exitMode back to MODE_PHOTO for the next confirmation.
     */
    @Override
    public void onCancel() {
        if (connectDialog != null && connectDialog.isShowing()) {
            connectDialog.dismiss();
        }
        exitMode = MODE_PHOTO;
    }

    /**
     * 设置底部照相按钮
     * mode = 0 : pic
     * mode = 1 : video
     */
    public void setupCaptureButton(int mode) {
        // Binds a listener to whatever view captureButton points to at call time. A photo tap
        // needs both captureReady and captureIdle, while a video tap needs only captureReady.
        // Removing the pending message before posting it with a 500 ms delay merges rapid taps
        // into one capture.
        if (mode == 0) {
            captureButton.setImageResource(R.drawable.dvr_capture_bt);
            captureButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!WifiUtils.isConnectedToSsid(wifiManager, DeviceActivity.this, wifiSsid)) {
                        NetworkHelper.showNotConnected(DeviceActivity.this);
                        return;
                    }
                    AppLogger.d(captureReady + "----isCaptureOk-----" + captureIdle);
                    if (captureReady && captureIdle) {
                        handler.removeMessages(MSG_HIDE_SHARE);
                        shareParent.setVisibility(View.INVISIBLE);
                        handler.removeMessages(MSG_TAKE_PHOTO);
                        handler.sendEmptyMessageDelayed(MSG_TAKE_PHOTO, 500);
                    }
                }
            });
        } else {
            captureButton.setImageResource(R.drawable.dvr_capture_video_bt);
            captureButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!WifiUtils.isConnectedToSsid(wifiManager, DeviceActivity.this, wifiSsid)) {
                        NetworkHelper.showNotConnected(DeviceActivity.this);
                        return;
                    }
                    if (captureReady) {
                        handler.removeMessages(MSG_HIDE_SHARE);
                        shareParent.setVisibility(View.INVISIBLE);
                        handler.removeMessages(MSG_TAKE_VIDEO);
                        handler.sendEmptyMessageDelayed(MSG_TAKE_VIDEO, 500);
                    }
                }
            });
        }
    }

    /**
     * Supplies the two capture pages: position 0 for photos and position 1 for videos.
     */
    class CapturePagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // captureButton is repointed to each newly inflated page; the listener attached by
            // setupCaptureButton stays on that page's own view.
            View view = LayoutInflater.from(DeviceActivity.this).inflate(R.layout.dvr_switch_capture_item, null);
            captureButton = (ImageView) view.findViewById(R.id.device_catch_iv);
            if (position == 0) {
                setupCaptureButton(0);
            } else if (position == 1) {
                setupCaptureButton(1);
            }
            container.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return 2;
        }

        /**
         * Identity check, because instantiateItem returns the page view itself as its key.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Photo and record sounds share the one shutterPlayer field, so the previous sound is released
     * before a new player is created; onDestroy releases the last one.
     */
    private void playShutterSound() {
        if (shutterPlayer != null) {
            shutterPlayer.release();
        }
        shutterPlayer = MediaPlayer.create(DeviceActivity.this, R.raw.shutter);
        shutterPlayer.start();
    }

    private void playRecordSound() {
        if (shutterPlayer != null) {
            shutterPlayer.release();
        }
        shutterPlayer = MediaPlayer.create(DeviceActivity.this, R.raw.record_short);
        shutterPlayer.start();
    }
}
