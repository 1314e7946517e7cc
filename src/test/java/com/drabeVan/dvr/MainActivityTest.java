/*
 * Robolectric tests of MainActivity. setUp calls PhoneHost.resetStorage, takes the activity
 * through its setup lifecycle and idles the main looper so that work posted during start-up has
 * run. Each test then acts through clicks, new intents or broadcasts and idles the looper again
 * before asserting. The assertions cover the visible fragment's tag, the latest toast, the next
 * started activity, folders on storage and the connection icon's resource.
 */
package com.drabeVan.dvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.drabeVan.dvr.events.ReconnectEvent;
import com.drabeVan.dvr.events.TabEvent;
import com.drabeVan.dvr.ui.activity.MediaSelectActivity;
import com.drabeVan.dvr.ui.activity.SplashActivity;

import dvr.oneed.com.ait_wifi_lib.config.AppConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The main screen: the start from the launcher, its tabs, the share popup, permissions and Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        PhoneHost.resetStorage();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns the tag of the single non-hidden fragment, or null if none is shown. The
     * assertEquals fails the test as soon as a second visible fragment is found.
     */
    private String shownTab() {
        String shown = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) {
                assertEquals(null, shown);
                shown = f.getTag();
            }
        }
        return shown;
    }

    @Test
    public void splashGoesOnToMainOnTheDeviceTab() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the main looper by 500 ms, so that work the splash posts with a delay of up to
        // that long runs before its started activity is checked.
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The activity is built from the splash's own intent, so any extras it carries take
        // effect.
        main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("device", shownTab());
    }

    /**
     * Records TabEvent and ReconnectEvent deliveries as text in arrival order, so one string
     * comparison checks both their values and their order.
     */
    public static class Heard {
        final List<Object> events = new ArrayList<>();

        @Subscribe
        public void on(TabEvent e) {
            events.add("tab " + e.tab);
        }

        @Subscribe
        public void on(ReconnectEvent e) {
            events.add("reconnect " + e.reconnect);
        }
    }

    @Test
    public void iconLabelOrItemSelectsItsTabAndNewIntentSelectsFragmentNum() {
        main.findViewById(R.id.id_iconfont_me).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("me", shownTab());
        main.findViewById(R.id.id_discover_tv).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("album", shownTab());
        main.findViewById(R.id.item_dvr).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("device", shownTab());

        // Registering only after the clicks means only events from the two new intents are
        // recorded.
        Heard heard = new Heard();
        EventBus.getDefault().register(heard);
        controller.newIntent(new Intent().putExtra("fragment_num", 2));
        ShadowLooper.idleMainLooper();
        assertEquals("me", shownTab());
        // fragment_num 2 alone switches to "me" without posting either event.
        assertTrue(heard.events.isEmpty());
        controller.newIntent(new Intent().putExtra("fragment_num", 0).putExtra("from", "dvr"));
        ShadowLooper.idleMainLooper();
        // Unregistering before the asserts means a failed assertion cannot leave this subscriber
        // on the shared default bus for later tests.
        EventBus.getDefault().unregister(heard);
        assertEquals("device", shownTab());
        // fragment_num 0 with from "dvr" must post TabEvent 1 and then ReconnectEvent true, in
        // that order.
        assertEquals("[tab 1, reconnect true]", heard.events.toString());
    }

    /**
     * Opens the share popup, clicks one of its items and requires the popup to close on that
     * click.
     */
    private void share(int item) {
        main.findViewById(R.id.ib_share_add).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(item).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void sharePopupOpensMediaSelectForTheKindHeldOrSaysNothingToShare() throws Exception {
        // Each kind is checked first with nothing to share, which must give the toast, and then
        // after PhoneHost.file, which must open MediaSelectActivity.
        share(R.id.rl_share_photo);
        assertEquals(main.getString(R.string.ren_no_photo_to_share), ShadowToast.getTextOfLatestToast());
        PhoneHost.file(AppConfig.PHOTO_DIR, "PHOTO0001.JPG", 1000);
        share(R.id.rl_share_photo);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaSelectActivity.class.getName(), intent.getComponent().getClassName());
        // A photo share sends share_type 2 and a video share sends share_type 1. A missing extra
        // would read as 0 and fail.
        assertEquals(2, intent.getIntExtra("share_type", 0));

        share(R.id.rl_share_video);
        assertEquals(main.getString(R.string.ren_no_video_to_share), ShadowToast.getTextOfLatestToast());
        PhoneHost.file(AppConfig.VIDEO_DIR, "SHARE0001.MP4", 1000);
        share(R.id.rl_share_video);
        assertEquals(1, shadowOf(main).getNextStartedActivity().getIntExtra("share_type", 0));
    }

    @Test
    public void grantedPermissionsCreateTheFolders() {
        // After the storage reset in setUp, the folder must not exist until permissions are
        // granted.
        assertFalse(new File(AppConfig.PHOTO_DIR).isDirectory());
        PhoneHost.allowPermissions(main);
        for (String dir : new String[]{AppConfig.PHOTO_DIR, AppConfig.VIDEO_DIR, AppConfig.CACHE_DIR}) {
            assertTrue(dir, new File(dir).isDirectory());
        }
    }

    private int connectIcon() {
        ImageView icon = main.findViewById(R.id.imgConnectState);
        // Checks which resource the drawable was created from, so the icon state is read without
        // comparing bitmaps.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void wifiDisabledOrDisconnectedTurnsTheDeviceIconToUnconnected() {
        ImageView icon = main.findViewById(R.id.imgConnectState);
        // The icon is preset to connected before each case, so only a handler that switches it to
        // unconnected makes the next assert pass.
        icon.setImageResource(R.mipmap.piture_connet);
        main.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        ShadowLooper.idleMainLooper();
        // Wi-Fi being enabled must leave the icon as it was.
        assertEquals(R.mipmap.piture_connet, connectIcon());
        main.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        ShadowLooper.idleMainLooper();
        assertEquals(R.mipmap.piture_unconnet, connectIcon());

        icon.setImageResource(R.mipmap.piture_connet);
        // A Wi-Fi network info (type 1 is TYPE_WIFI) in the DISCONNECTED state, sent as a
        // network-state change, must also switch the icon to unconnected.
        NetworkInfo lost = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, 1, 0, true, NetworkInfo.State.DISCONNECTED);
        main.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, lost));
        ShadowLooper.idleMainLooper();
        assertEquals(R.mipmap.piture_unconnet, connectIcon());
    }
}
