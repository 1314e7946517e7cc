/*
 * Hosts photo and video tabs for files on the dashcam, switching the camera into playback mode on
 * entry and back to preview on exit. onCreate starts a WifiStateTracker, shows a loading dialog
 * and posts enterPlaybackTask on handler with a 3 s delay. enterPlayback then cancels the
 * "heartbeat" requests, asks the camera to enter playback and builds the ViewPager through
 * setupPages, passing whether the camera answered OK into both fragments. The "c_model" preference
 * records the current mode, m_playback or m_preview, and onDestroy reads it to decide whether to
 * cancel the heartbeat. Leaving through back or the title's left button writes m_preview and sends
 * MSG_EXIT_PLAYBACK, delayed while DvrApp reports a task or request running.
 */
package com.drabeVan.dvr.ui.device;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.gyf.immersionbar.ImmersionBar;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.drabeVan.dvr.R;
import com.drabeVan.dvr.app.DvrApp;
import com.drabeVan.dvr.utils.DisplayUtils;
import com.drabeVan.dvr.utils.NetworkHelper;
import com.drabeVan.dvr.utils.ToastUtils;
import com.drabeVan.dvr.ui.fragment.FragmentInteractionListener;
import com.drabeVan.dvr.ui.widget.LoadingDialogs;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import dvr.oneed.com.ait_wifi_lib.api.DvrApi;
import dvr.oneed.com.ait_wifi_lib.i.AppLogger;
import dvr.oneed.com.ait_wifi_lib.i.PrefsStore;
import dvr.oneed.com.ait_wifi_lib.i.WifiUtils;
import dvr.oneed.com.ait_wifi_lib.core.WifiStateTracker;

import okhttp3.Call;
import okhttp3.Request;

public class CaptureFileBrowserActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, FragmentInteractionListener {

    private SmartTabLayout tabLayout;
    private ViewPager viewPager;
    private TextView titleText;
    private FrameLayout leftLayout;
    private FrameLayout rightLayout;
    private ImageView rightIcon;
    private TextView leftText;
    private Dialog loadingDialog;
    private Dialog exitDialog;
    /**
     * Created once by CapturePagerAdapter.getItem and kept here so onPageSelected can reach them;
     * both are null until the pages are built.
     */
    private CapturePhotoFragment photoFragment;
    private CaptureVideoFragment videoFragment;
    private WifiManager wifiManager;
    /**
     * Replaced on each onResume and stopped in onDestroy.
     */
    private WifiStateTracker deviceConnection;
    /**
     * Message codes for handler; MSG_EXIT_PLAYBACK is sent by onClick and onBackPressed.
     */
    private static final int MSG_EXIT_PLAYBACK = 1;
    private static final int MSG_ENTER_PLAYBACK = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the screen on while this window is shown.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        );
        setContentView(R.layout.activity_dvr_file_browser);
        // Configures the immersion status bar against the title view.
        ImmersionBar.with(this).titleBar(R.id.title_view).statusBarColor(R.color.white).statusBarDarkFont(true).init();
        initWifi();
        initViews();
    }

    protected void initWifi(){
       wifiManager  = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
       // Tracks Wi-Fi state through the application context; onResume stops this instance and
       // starts a new one.
       deviceConnection = new WifiStateTracker(DvrApp.getInstance().getApplicationContext());
        deviceConnection.startTracking();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //监听wifi状态
        deviceConnection.stop();
        // Because onResume follows onCreate, the tracker from initWifi is stopped almost at once
        // and replaced, and the previous tracker is always stopped before its replacement starts.
        deviceConnection = new WifiStateTracker(DvrApp.getInstance().getApplicationContext());
        deviceConnection.startTracking();
        // Shows the not-connected notice on each resume while the phone is not on the camera's
        // Wi-Fi.
        if (!WifiUtils.isDvrConnected(wifiManager, this)) {
            NetworkHelper.showNotConnected(this);
        }
        // Entering playback waits again when onPause dropped the pending request before the pages
        // were built.
        if (viewPager.getAdapter() == null) {
            loadingDialog.show();
            // Removing before posting keeps a single pending task. On the first resume this also
            // restarts the 3 s wait that initViews posted.
            handler.removeCallbacks(enterPlaybackTask);
            handler.postDelayed(enterPlaybackTask, 3000);
        }
    }

    protected void initViews() {
        initTitleBar();
        tabLayout = (SmartTabLayout) findViewById(R.id.dvr_tab);
        viewPager = (ViewPager) findViewById(R.id.dvr_viewpager);
        // The loading dialog stays up from creation until enterPlayback's onAfter dismisses it;
        // exitDialog is the variant onBackPressed shows while work is still running.
        loadingDialog = LoadingDialogs.create(this, getString(R.string.rem_loading), true);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        exitDialog = LoadingDialogs.create(this, getString(R.string.rem_exit_loading), true);
        exitDialog.setCancelable(false);
        // Waits 3 s before asking the DVR to enter playback. onPause removes this task, so leaving
        // early skips the request until onResume posts it again.
        handler.postDelayed(enterPlaybackTask, 3000);
    }

    /**
     * Enter playback mode
     */
    private void enterPlayback() {
        //取消心跳
        OkHttpUtils.getInstance().cancelTag("heartbeat");
        //调用接口
        DvrApi.getInstance().enterPlayback(DvrApp.getInstance().getApplicationContext(), new StringCallback() {
            @Override
            public void onResponse(String response) {
                handleResponse(response);
            }
            public void handleResponse(String response) {
                // A null reply, or one without "OK", still builds the pages with connected false,
                // so the tabs appear either way. Only an OK reply stores m_playback in "c_model".
                if (response != null) {
                    if (response.contains("OK")) {
                        PrefsStore.putString(CaptureFileBrowserActivity.this,"c_model","m_playback");
                        setupPages(true);
                    } else {
                        setupPages(false);
                    }
                } else {
                    setupPages(false);
                }
                AppLogger.info("enterPlayback onResponse -> " + response);
            }
            @Override
            public void onError(Call call, Exception e) {
                AppLogger.info("enterPlayback onError -> " + e.getMessage());
                // A network error also builds the pages with connected false, so the tabs are
                // still shown.
                setupPages(false);
            }
            @Override
            public void onAfter() {
                // onAfter runs after either outcome, so the loading dialog is dismissed whether
                // the call succeeded or failed.
                super.onAfter();
                loadingDialog.dismiss();
            }
        });

    }

    //进入回放模式
    private Runnable enterPlaybackTask = new Runnable() {
        @Override
        public void run() {
            enterPlayback();
        }
    };

    /**
     * Created without a Looper while the activity is constructed, so it runs on the main thread;
     * the delayed enterPlaybackTask and both message cases execute there.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_EXIT_PLAYBACK:
                    //退出回放模式
                    OkHttpUtils.getInstance().cancelTag("heartbeat");
                    // onBefore writes m_preview and finishes the activity as soon as the request
                    // starts, without waiting for the camera. handleResponse writes m_preview
                    // again only when the reply contains RESPONSE_OK.
                    DvrApi.getInstance().exitPlayback(DvrApp.getInstance().getApplicationContext(), new StringCallback() {
                        @Override
                        public void onResponse(String response) {
                            handleResponse(response);
                        }

                        @Override
                        public void onBefore(Request request) {
                            super.onBefore(request);
                            PrefsStore.putString(DvrApp.getInstance().getApplicationContext(), "c_model", "m_preview");
                            CaptureFileBrowserActivity.this.finish();
                        }

                        public void handleResponse(String response) {
                            AppLogger.debug("---onResponse-----exitPlayback----" + response);
                            if (response.contains(WifiStateTracker.RESPONSE_OK)) {
                                PrefsStore.putString(DvrApp.getInstance().getApplicationContext(), "c_model", "m_preview");
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            // Errors are only logged, because the activity has already finished in
                            // onBefore.
                            AppLogger.debug("---onError-----exitPlayback----" + e);
                        }

                        @Override
                        public void onAfter() {
                            super.onAfter();
                            AppLogger.debug("---onAfter-----enterPlayback----");
                        }
                    });
                    break;
                case MSG_ENTER_PLAYBACK:
                    //进入回放模式
                    OkHttpUtils.getInstance().cancelTag("heartbeat");
                    // Unlike the exit case, the activity finishes in onAfter, once the enter
                    // request has completed either way, and m_playback is stored only on a reply
                    // containing RESPONSE_OK.
                    DvrApi.getInstance().enterPlayback(DvrApp.getInstance().getApplicationContext(), new StringCallback() {
                        @Override
                        public void onResponse(String response) {
                            handleResponse(response);
                        }
                        @Override
                        public void onError(Call call, Exception e) {
                            AppLogger.debug("---onError-----enterPlayback----" + e);
                        }

                        public void handleResponse(String response) {
                            AppLogger.debug("---onResponse-----enterPlayback----" + response);
                            if (response.contains(WifiStateTracker.RESPONSE_OK)) {
                                PrefsStore.putString(DvrApp.getInstance().getApplicationContext(),"c_model","m_playback");
                            }
                        }

                        @Override
                        public void onAfter() {
                            super.onAfter();
                            AppLogger.debug("---onAfter-----enterPlayback----");
                            CaptureFileBrowserActivity.this.finish();
                        }
                    });

                    break;

            }
        }
    };

    /**
     * connected reaches each fragment's playbackReady only when getItem first creates that
     * fragment.
     */
    private void setupPages(boolean connected) {
        // With two pages, an offscreen limit of 1 keeps both fragments alive while either one is
        // shown.
        viewPager.setOffscreenPageLimit(1);
        final String[] tabTitles = new String[]{getString(R.string.image), getString(R.string.video)};
        viewPager.setAdapter(new CapturePagerAdapter(getSupportFragmentManager(), tabTitles, connected));
        viewPager.addOnPageChangeListener(this);
        // The tab strip takes its labels from getPageTitle, so the order is image then video.
        tabLayout.setViewPager(viewPager);
    }

    private void initTitleBar() {
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText(getString(R.string.dvr_video_capture));
        leftLayout = (FrameLayout) findViewById(R.id.fr_tv_left);
        rightLayout = (FrameLayout) findViewById(R.id.fr_tv_right);
        leftText = (TextView) findViewById(R.id.tv_left);
        leftLayout.setOnClickListener(this);

        rightIcon = (ImageView) findViewById(R.id.iv_right);
        rightIcon.setImageResource(R.drawable.fengxiang);
        // While rightLayout is invisible it receives no clicks, so the fr_tv_right case in onClick
        // is not triggered from it.
        findViewById(R.id.tv_right).setVisibility(View.INVISIBLE);
        rightLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Showing the video tab resets the photo tab's pageHelper and calls onPageShown on the
        // video fragment; any other position resets the video tab's pageHelper. The null checks
        // cover selections made before getItem has created the fragments.
        if (position == 1 && videoFragment != null) {
            if (photoFragment != null && photoFragment.pageHelper != null) {
                photoFragment.pageHelper.reset();
            }
            videoFragment.onPageShown();
        } else if (videoFragment != null && videoFragment.pageHelper != null) {
            videoFragment.pageHelper.reset();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fr_tv_left:
                // m_preview is written before the exit request. While DvrApp reports a running
                // task or request, the loading dialog is shown and the exit waits 2 s; otherwise
                // it is sent at once.
                PrefsStore.putString(DvrApp.getInstance().getApplicationContext(),"c_model","m_preview");
                if (DvrApp.isTaskRunning || DvrApp.isRequestRunning) {
                    if (loadingDialog != null && !loadingDialog.isShowing()) {
                        loadingDialog.show();
                    }
                    handler.sendEmptyMessageDelayed(MSG_EXIT_PLAYBACK, 2000);
                } else {
                    handler.sendEmptyMessage(MSG_EXIT_PLAYBACK);
                }
                break;
            case R.id.fr_tv_right:
                showCameraMenu();
                break;
            default:
                break;
        }
    }

    private void showCameraMenu() {
        View contentView = getLayoutInflater().inflate(R.layout.switch_camera_menu, null);
        // Focusable popup of 120 by 132 dp; the BitmapDrawable background lets a touch outside
        // dismiss it, and it drops down under rightLayout.
        final PopupWindow popup = new PopupWindow(contentView, DisplayUtils.dpToPx(this, 120), DisplayUtils.dpToPx(this, 132), true);
        popup.setBackgroundDrawable(new BitmapDrawable());
        TextView front = (TextView) contentView.findViewById(R.id.switch_front);
        front.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                switchCamera(true);
            }
        });
        TextView back = (TextView) contentView.findViewById(R.id.switch_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                switchCamera(false);
            }
        });
        popup.showAsDropDown(rightLayout, 0, 0);
    }


    public void switchCamera(boolean isFront) {
        //切换camera
        DvrApi.getInstance().switchCamera(this, isFront, new StringCallback() {
            @Override
            public void onResponse(String response) {
                handleResponse(response);
            }
            public void handleResponse(String response) {
                AppLogger.debug(response + "----this is switch" + " " + " camera");
                // Any reply without RESPONSE_OK counts as a failure, as does a request error; a
                // successful switch shows nothing.
                if (!response.contains(WifiStateTracker.RESPONSE_OK)) {
                    ToastUtils.show(CaptureFileBrowserActivity.this, getString(R.string.dvr_switch_camera_fail), Toast.LENGTH_SHORT);
                }
            }
            @Override
            public void onError(Call call, Exception e) {
                ToastUtils.show(CaptureFileBrowserActivity.this, getString(R.string.dvr_switch_camera_fail), Toast.LENGTH_SHORT);
            }
        });
    }

    @Override
    public void onBackPressed() {
        PrefsStore.putString(DvrApp.getInstance().getApplicationContext(),"c_model","m_preview");
        // Same flow as the title's left button, except that exitDialog is shown and the wait is 4
        // s.
        if (DvrApp.isTaskRunning || DvrApp.isRequestRunning) {
            if (exitDialog != null && !exitDialog.isShowing()) {
                exitDialog.show();
            }
            handler.sendEmptyMessageDelayed(MSG_EXIT_PLAYBACK, 4000);
        } else {
            handler.sendEmptyMessage(MSG_EXIT_PLAYBACK);
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Stops the tracker. The heartbeat tag is then cancelled only when "c_model" holds
        // something other than m_preview, and an unset value counts as m_preview.
        deviceConnection.stop();
        if(PrefsStore.getString(getApplicationContext(),"c_model","m_preview").equals("m_preview")){
            return;
        }
        OkHttpUtils.getInstance().cancelTag("heartbeat");
    }



    @Override
    protected void onPause() {
        super.onPause();
        AppLogger.debug("---this is onPause");
        // Both dialogs are dismissed on pause; onResume shows only loadingDialog again, and only
        // while no adapter has been set.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
        if (enterPlaybackTask != null) {
            handler.removeCallbacks(enterPlaybackTask);
        }
    }

    /**
     * Two-page adapter whose fragments are cached in the activity's photoFragment and
     * videoFragment fields. getCount follows the titles array, and a position other than 0 or 1
     * returns null.
     */
    public class CapturePagerAdapter extends FragmentPagerAdapter {

        String[] titles;
        boolean connected;

        public CapturePagerAdapter(FragmentManager fm, final String[] titles, boolean connected) {
            super(fm);
            this.titles = titles;
            this.connected = connected;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    // Each fragment is built only once, so a later adapter reuses it and its
                    // playbackReady keeps the value from the first build.
                    if (photoFragment == null) {
                        photoFragment = CapturePhotoFragment.newInstance(0);
                        photoFragment.playbackReady = connected;
                    }
                    fragment = photoFragment;
                    break;
                case 1:
                    if (videoFragment == null) {
                        videoFragment = CaptureVideoFragment.newInstance(1);
                        videoFragment.playbackReady = connected;
                    }
                    fragment = videoFragment;
                    break;
            }
            return fragment;
        }
    }
}
