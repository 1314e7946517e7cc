/*
 * Robolectric tests for the live view, DeviceActivity, run against a DvrCamera in a temporary
 * "camera" folder. setUp puts the phone on the camera's network through PhoneHost and stores the
 * SSID and product info. `openLiveView` starts the screen as the device tab does and waits until
 * capture is ready and the camera has recorded one Normal file. The tests then drive capture,
 * sharing, the camera's lock event, the camera switch, stream restart and failure, the firmware
 * check, settings, the two file browsers, back navigation and the heartbeat. PhoneHost.runUntil
 * with a condition that is always false serves as a fixed wait.
 */
package com.drabeVan.dvr.ui.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drabeVan.dvr.MainActivity;
import com.drabeVan.dvr.PhoneHost;
import com.drabeVan.dvr.R;
import com.drabeVan.dvr.constant.Constant;
import com.drabeVan.dvr.ui.activity.ImageDetailsActivity;
import com.drabeVan.dvr.ui.activity.VideoDetailsActivity;

import dvr.oneed.com.ait_wifi_lib.config.AppConfig;
import dvr.oneed.com.ait_wifi_lib.i.PrefsStore;

import java.io.File;
import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubs.camera.DvrCamera;

/** The live view: stream, capture, share, lock, camera switch, firmware, settings, browsers, back. */
@RunWith(RobolectricTestRunner.class)
public class DeviceActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The same application object is used for preferences, system services and PhoneHost calls.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private DvrCamera camera;
    private ActivityController<DeviceActivity> screen;
    private DeviceActivity live;

    @Before
    public void setUp() throws Exception {
        // Storage is cleared so that downloaded files and firmware .bin files from an earlier test
        // cannot affect this one.
        PhoneHost.resetStorage();
        camera = new DvrCamera(tmp.newFolder("camera"));
        camera.start();
        PhoneHost.joinCamera(app);
        PhoneHost.registerMedia(app);
        // The stored SSID is the same PhoneHost.SSID that the intent passes, so the activity sees
        // the phone on the camera's network.
        PrefsStore.putString(app, "wifi_ssid", PhoneHost.SSID);
        // The last colon field, 1.0, is the camera firmware version; it is compared with .bin
        // files named DV100_A1_B2_<version>.bin.
        PrefsStore.putString(app, "product_info", "DVR01:DV100:A1:B2:1.0");
    }

    @After
    public void tearDown() {
        // Services are stopped before the camera, so none keep calling a closed camera.
        PhoneHost.stopServices();
        camera.stop();
    }

    /**
     * Lists a folder under the camera's media directory, such as "Normal", "Photo" or "Share".
     */
    private File[] cameraFiles(String dir) {
        return new File(camera.getMediaDir(), dir).listFiles();
    }

    /** Opens the live view as the device tab does and runs it until capture is ready. */
    private void openLiveView() throws Exception {
        Intent intent = new Intent(app, DeviceActivity.class).putExtra("gateway", "127.0.0.1")
                .putExtra("wifi_ssid", PhoneHost.SSID).putExtra("ip", "127.0.0.1").putExtra("rtspUrl", PhoneHost.STREAM);
        screen = Robolectric.buildActivity(DeviceActivity.class, intent).setup();
        live = screen.get();
        // A visible capture pager together with exactly one Normal file means the stream is up and
        // the camera is recording.
        assertTrue(PhoneHost.runUntil(app, () -> live.findViewById(R.id.capture_base_viewpager).getVisibility() == View.VISIBLE
                && cameraFiles("Normal").length == 1));
    }

    /**
     * Pager page 0 takes a photo and page 1 takes a clip; each page has its own capture button.
     */
    private void capture(int page) {
        ViewPager pager = live.findViewById(R.id.capture_base_viewpager);
        pager.getChildAt(page).findViewById(R.id.device_catch_iv).performClick();
    }

    /**
     * The share bar appears once a capture has been downloaded to the phone.
     */
    private boolean shareShown() {
        return live.findViewById(R.id.minute_share_parent).getVisibility() == View.VISIBLE;
    }

    /**
     * Returns null when no activity was started, so the assertion shows a clear mismatch.
     */
    private String next() {
        Intent intent = shadowOf(live).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void theStreamPlaysAndCaptureGetsReadyWithTheCameraRecording() throws Exception {
        openLiveView();
        assertTrue(live.player.isPlaying());
        assertEquals(View.INVISIBLE, live.findViewById(R.id.start_play_preview).getVisibility());
        assertEquals(View.INVISIBLE, live.findViewById(R.id.capture_base_disable).getVisibility());
    }

    @Test
    public void aPhotoClicksIsDownloadedAndSharedInThePhotoViewer() throws Exception {
        openLiveView();
        capture(0);
        assertTrue(PhoneHost.runUntil(app, this::shareShown));
        // A photo plays the shutter sound, while a clip plays record_short.
        assertEquals(R.raw.shutter, shadowOf(live.shutterPlayer).getSourceResId());
        assertEquals(live.getString(R.string.dvr_jpg_downLoad_ok), ShadowToast.getTextOfLatestToast());
        // The phone copy keeps the name of the camera's photo.
        assertTrue(new File(AppConfig.PHOTO_DIR, cameraFiles("Photo")[0].getName()).isFile());
        live.findViewById(R.id.minute_share).performClick();
        Intent intent = shadowOf(live).getNextStartedActivity();
        assertEquals(ImageDetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(AppConfig.PHOTO_DIR, intent.getStringExtra("dir"));
    }

    @Test
    public void aClipBeepsWaitsBehindTheDialogIsDownloadedAndSharedInTheVideoViewer() throws Exception {
        openLiveView();
        capture(1);
        // A clip first shows a waiting dialog, which must be hidden again by the time the share
        // bar appears.
        assertTrue(PhoneHost.runUntil(app, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        assertEquals(R.raw.record_short, shadowOf(live.shutterPlayer).getSourceResId());
        assertTrue(PhoneHost.runUntil(app, this::shareShown));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(new File(AppConfig.VIDEO_DIR, cameraFiles("Share")[0].getName()).isFile());
        live.findViewById(R.id.minute_share).performClick();
        assertEquals(VideoDetailsActivity.class.getName(), next());
    }

    @Test
    public void theCamerasLockEventShowsItsToast() throws Exception {
        openLiveView();
        camera.lock();
        String done = live.getString(R.string.dvr_lock_video_done);
        assertTrue(PhoneHost.runUntil(app, () -> done.equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void switchingTheCameraFlipsOnlyWhenTheCameraSaysOk() throws Exception {
        openLiveView();
        camera.stop();
        live.findViewById(R.id.switch_camera).performClick();
        // Twenty rounds with a condition that never holds give the refused switch time to come
        // back; the camera must stay on the front camera.
        PhoneHost.runUntil(app, 20, () -> false);
        assertTrue(live.frontCamera);
        camera.start();
        live.findViewById(R.id.switch_camera).performClick();
        // With the camera answering, the switch succeeds and frontCamera turns false.
        assertTrue(PhoneHost.runUntil(app, () -> !live.frontCamera));
    }

    @Test
    public void thePlayButtonStartsAStoppedStreamAgain() throws Exception {
        openLiveView();
        // Releasing the player stops the stream, so the play button has to start it again.
        live.player.release();
        live.findViewById(R.id.start_play_preview).performClick();
        assertTrue(PhoneHost.runUntil(app, () -> live.player.isPlaying()));
    }

    @Test
    public void aNewerFirmwareShowsTheUpdateIconAndSettingsShowTheCamerasSettings() throws Exception {
        // Version 1.10 is newer than the camera's 1.9.
        PrefsStore.putString(app, "product_info", "DVR01:DV100:A1:B2:1.9");
        File bin = PhoneHost.file(Constant.BASE_DIR, "DV100_A1_B2_1.10.bin", 1000);
        openLiveView();
        assertEquals(View.VISIBLE, live.findViewById(R.id.iv_show_dvr_update).getVisibility());
        live.findViewById(R.id.fr_tv_right).performClick();
        // peek leaves the intent in the queue so that the next line can take it.
        assertTrue(PhoneHost.runUntil(app, () -> shadowOf(live).peekNextStartedActivity() != null));
        Intent intent = shadowOf(live).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra(Constant.IntentParameter.PARAM_NEW_DVR, false));
        // The settings screen is built from the same intent, which carries the new-firmware flag.
        DvrSettingActivity settings = Robolectric.buildActivity(DvrSettingActivity.class, intent).setup().get();
        ListView list = settings.findViewById(R.id.lv_dvr_setting);
        assertTrue(PhoneHost.runUntil(app, () -> list.getCount() > 0));
        // The actual row is passed as the failure message so that a wrong value is shown.
        assertTrue(list.getItemAtPosition(1).toString(), "Camera.Menu.VideoRes=1080P".equals(list.getItemAtPosition(1)));
        assertTrue(((TextView) settings.findViewById(R.id.tv_new_dvr)).getText().toString().contains(bin.getName()));
    }

    @Test
    public void theBrowsersKeepTheCameraInPlaybackUntilBackAndBackFromTheLiveViewGoesToTheDeviceTab() throws Exception {
        openLiveView();
        // Parallel arrays: button i opens browser i.
        int[] buttons = {R.id.tv_video_playback, R.id.get_capture_folder};
        Class<?>[] browsers = {DvrFileBrowserActivity.class, CaptureFileBrowserActivity.class};
        for (int i = 0; i < 2; i++) {
            live.findViewById(buttons[i]).performClick();
            Intent intent = shadowOf(live).getNextStartedActivity();
            assertEquals(browsers[i].getName(), intent.getComponent().getClassName());
            // The live view is paused and stopped as Android would do when the browser covers it.
            screen.pause().stop();
            // asSubclass turns the Class<?> into an Activity class that buildActivity accepts.
            ActivityController<? extends Activity> browser = Robolectric.buildActivity(browsers[i].asSubclass(Activity.class), intent).setup();
            // Opening either browser moves the camera to idle mode.
            assertTrue(PhoneHost.runUntil(app, () -> CaptureFileBrowserActivityTest.status().contains("mode=Idlemode")));
            // The extra wait shows that the stopped live view neither restarts the stream nor
            // changes the stored mode.
            PhoneHost.runUntil(app, 40, () -> false);
            // The live view behind the browser stays stopped and leaves the camera in playback.
            assertFalse(live.player.isPlaying());
            assertEquals("m_playback", PrefsStore.getString(app, "c_model", ""));
            browser.get().onBackPressed();
            assertTrue(PhoneHost.runUntil(app, () -> browser.get().isFinishing()));
            browser.pause().stop().destroy();
            // Back on the live view, the stream plays again and the camera records again.
            screen.restart().resume();
            assertTrue(PhoneHost.runUntil(app, () -> live.player.isPlaying()
                    && CaptureFileBrowserActivityTest.status().contains("record=Recording")));
        }
        live.onBackPressed();
        Intent intent = shadowOf(live).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // Back from the live view opens MainActivity on fragment 0 with "dvr" as "from".
        assertEquals(0, intent.getIntExtra("fragment_num", -1));
        assertEquals("dvr", intent.getStringExtra("from"));
        assertTrue(live.isFinishing());
    }

    /** The camera's answers to the heartbeat so far. */
    private int heartbeats() {
        int n = 0;
        // Each log line under the ait_wifi_lib tag that starts with "heartbeat OK" counts as one
        // answered beat.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ait_wifi_lib")) {
            n += item.msg.startsWith("heartbeat OK") ? 1 : 0;
        }
        return n;
    }

    @Test
    public void theHeartbeatGoesOnWhileThePhoneIsOnTheCameraNetworkOnly() throws Exception {
        openLiveView();
        int beats = heartbeats();
        PhoneHost.runUntil(app, 200, () -> false);
        // Over 200 rounds at least two more beats must be answered.
        assertTrue(heartbeats() >= beats + 2);
        live.onBackPressed();
        screen.pause().stop().destroy();
        // The phone is off the camera's Wi-Fi once the app dropped it; a beat on its way lands.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Ten rounds let a beat already on its way land before the new baseline is taken.
        PhoneHost.runUntil(app, 10, () -> false);
        beats = heartbeats();
        PhoneHost.runUntil(app, 200, () -> false);
        // From then on no new beat may be answered.
        assertEquals(beats, heartbeats());
    }

    @Test
    public void aStreamThatFailsBringsThePlayButtonBack() throws Exception {
        // ShadowMediaPlayer throws this IOException when the stream's data source is set.
        ShadowMediaPlayer.addException(DataSource.toDataSource(PhoneHost.STREAM), new IOException("no stream"));
        Intent intent = new Intent(app, DeviceActivity.class).putExtra("gateway", "127.0.0.1")
                .putExtra("wifi_ssid", PhoneHost.SSID).putExtra("rtspUrl", PhoneHost.STREAM);
        live = Robolectric.buildActivity(DeviceActivity.class, intent).setup().get();
        // The button is hidden first, so becoming visible proves that the failure path showed it
        // again.
        live.findViewById(R.id.start_play_preview).setVisibility(View.INVISIBLE);
        assertTrue(PhoneHost.runUntil(app, 100, () -> live.findViewById(R.id.start_play_preview).getVisibility() == View.VISIBLE
                && live.findViewById(R.id.start_play_preview).getBackground() == null));
        assertFalse(live.player.isPlaying());
    }

    @Test
    public void aPhotoTapWithTheStreamStoppedIsRefused() throws Exception {
        openLiveView();
        live.player.release();
        capture(0);
        PhoneHost.runUntil(app, 20, () -> false);
        assertEquals(live.getString(R.string.dvr_capture_init_fail), ShadowToast.getTextOfLatestToast());
        // The refused capture leaves no photo on the camera.
        assertEquals(0, cameraFiles("Photo").length);
    }

    @Test
    public void aFirmwareFileNoNewerThanTheCameraIsDeleted() throws Exception {
        // The version 1.0 equals the camera's, so the file is deleted and the update icon stays
        // gone.
        File bin = PhoneHost.file(Constant.BASE_DIR, "DV100_A1_B2_1.0.bin", 1000);
        openLiveView();
        assertFalse(bin.exists());
        assertEquals(View.GONE, live.findViewById(R.id.iv_show_dvr_update).getVisibility());
    }
}
