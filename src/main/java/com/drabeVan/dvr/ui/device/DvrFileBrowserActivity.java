/*
 * Lists the camera's loop and event recordings on two tabs. On entry a loading dialog is shown
 * and, after a delay, the camera is asked for playback mode; the result decides whether the tab
 * fragments may query the camera, and the dialog closes on either outcome. Back records preview
 * mode, sends the exit request without waiting for it, and closes the screen. onPause drops a
 * playback request that has not been sent yet.
 */
package com.drabeVan.dvr.ui.device;

import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.drabeVan.dvr.R;
import com.drabeVan.dvr.ui.widget.LoadingDialogs;
import com.drabeVan.dvr.utils.NetworkHelper;
import com.gyf.immersionbar.ImmersionBar;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import dvr.oneed.com.ait_wifi_lib.api.DvrApi;
import dvr.oneed.com.ait_wifi_lib.config.AppConfig;
import dvr.oneed.com.ait_wifi_lib.core.WifiStateTracker;
import dvr.oneed.com.ait_wifi_lib.i.AppLogger;
import dvr.oneed.com.ait_wifi_lib.i.PrefsStore;
import dvr.oneed.com.ait_wifi_lib.i.WifiUtils;

import okhttp3.Call;

/**
 * The camera's loop (Normal) and event recordings on two tabs. Like CaptureFileBrowserActivity it
 * switches the camera into playback on entry and back to preview on exit, recording the mode in
 * PrefsStore under "c_model"; a tap on a recording opens VideoActivity.
 */
public class DvrFileBrowserActivity extends FragmentActivity implements View.OnClickListener {

    private ViewPager viewPager;
    private SmartTabLayout tabLayout;
    private Dialog loadingDialog;
    /**
     * Created on the main thread, so enterPlaybackTask runs there too.
     */
    private final Handler handler = new Handler();

    /** Asks for playback 3 s after entry, as CaptureFileBrowserActivity does; onPause drops it. */
    private final Runnable enterPlaybackTask = new Runnable() {
        @Override
        public void run() {
            enterPlayback();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on for as long as this window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_dvr_file_browser);
        ImmersionBar.with(this).titleBar(R.id.title_view).statusBarColor(R.color.white).statusBarDarkFont(true).init();
        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.dvr_video_playback));
        findViewById(R.id.fr_tv_left).setOnClickListener(this);
        findViewById(R.id.fr_tv_right).setVisibility(View.INVISIBLE);
        tabLayout = (SmartTabLayout) findViewById(R.id.dvr_tab);
        viewPager = (ViewPager) findViewById(R.id.dvr_viewpager);
        loadingDialog = LoadingDialogs.create(this, getString(R.string.rem_loading), true);
        // The user cannot dismiss it; only onAfter or onPause closes it.
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        // If onPause runs within these 3000 ms, the request is never sent.
        handler.postDelayed(enterPlaybackTask, 3000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (!WifiUtils.isDvrConnected(wifiManager, this)) {
            NetworkHelper.showNotConnected(this);
        }
    }

    private void enterPlayback() {
        // Drops any in-flight request tagged "heartbeat", the tag DvrInitService uses, before the
        // mode change goes out.
        OkHttpUtils.getInstance().cancelTag("heartbeat");
        DvrApi.getInstance().enterPlayback(getApplicationContext(), new StringCallback() {
            @Override
            public void onResponse(String response) {
                // Success means only that the response contains RESPONSE_OK; on failure the pages
                // are still built, but their fragments will not query the camera.
                boolean connected = response.contains(WifiStateTracker.RESPONSE_OK);
                if (connected) {
                    PrefsStore.putString(getApplicationContext(), "c_model", "m_playback");
                }
                setupPages(connected);
            }

            @Override
            public void onError(Call call, Exception e) {
                AppLogger.info("enterPlayback onError -> " + e.getMessage());
                setupPages(false);
            }

            @Override
            public void onAfter() {
                // Runs after both success and error, so the dialog never stays open once the
                // request ends.
                loadingDialog.dismiss();
            }
        });
    }

    private void setupPages(final boolean connected) {
        final String[] titles = {getString(R.string.album_cycle_video), getString(R.string.album_event_video)};
        // The tab titles and count come from titles, so its two entries fix the number of pages.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                CameraFilesFragment fragment = position == 0
                        ? CameraFilesFragment.newInstance(DvrApi.DIR_NORMAL, AppConfig.CYCLE_VIDEO_DIR)
                        : CameraFilesFragment.newInstance(DvrApi.DIR_EVENT, AppConfig.EVENT_VIDEO_DIR);
                // Only set on fragments made here; getItem is not called for a fragment the
                // FragmentManager already holds, and such a fragment keeps its own value.
                fragment.playbackReady = connected;
                return fragment;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }

            @Override
            public int getCount() {
                return titles.length;
            }
        });
        tabLayout.setViewPager(viewPager);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fr_tv_left) {
            onBackPressed();
        }
    }

    /** Leaves at once; the camera is asked to go back to preview. */
    @Override
    public void onBackPressed() {
        // Preview mode is recorded before the camera answers, and the screen closes without
        // waiting for that answer.
        PrefsStore.putString(getApplicationContext(), "c_model", "m_preview");
        OkHttpUtils.getInstance().cancelTag("heartbeat");
        DvrApi.getInstance().exitPlayback(getApplicationContext(), new StringCallback() {
            @Override
            public void onResponse(String response) {
                AppLogger.debug("exitPlayback onResponse -> " + response);
            }

            @Override
            public void onError(Call call, Exception e) {
                AppLogger.debug("exitPlayback onError -> " + e);
            }
        });
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes a pending playback request so it cannot run once the screen is no longer in
        // front.
        handler.removeCallbacks(enterPlaybackTask);
        // Only dismisses a dialog that is still showing, for example when leaving before the
        // playback answer arrives.
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
