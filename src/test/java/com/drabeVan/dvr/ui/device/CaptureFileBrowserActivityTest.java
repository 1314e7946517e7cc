/*
 * Robolectric tests for CaptureFileBrowserActivity with a DvrCamera on a temporary folder. The
 * browser has a photo page (position 0) and a clip page (position 1). The tests cover paging of
 * the photo list, opening a photo or clip, switching the camera from the popup, the "c_model"
 * preference moving between m_playback and m_preview, the screen's behaviour when the camera
 * refuses playback, and registration of the Wi-Fi state tracker. The static helpers `files`,
 * `tapFirstFile` and `status` are also used by DvrFileBrowserActivityTest and DeviceActivityTest.
 */
package com.drabeVan.dvr.ui.device;

import static com.drabeVan.dvr.ui.device.TestCamera.await;
import static com.drabeVan.dvr.ui.device.TestCamera.command;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.drabeVan.dvr.R;
import com.drabeVan.dvr.ui.activity.ImageDetailsActivity;
import com.drabeVan.dvr.ui.ijk.VideoActivity;

import dvr.oneed.com.ait_wifi_lib.bean.FileBrowser;
import dvr.oneed.com.ait_wifi_lib.bean.MediaItem;
import dvr.oneed.com.ait_wifi_lib.config.AppConfig;
import dvr.oneed.com.ait_wifi_lib.core.WifiStateTracker;
import dvr.oneed.com.ait_wifi_lib.i.PrefsStore;

import java.io.File;
import java.util.concurrent.TimeUnit;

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
import org.robolectric.shadows.ShadowLooper;

import stubs.camera.DvrCamera;

@RunWith(RobolectricTestRunner.class)
public class CaptureFileBrowserActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private DvrCamera camera;
    private CaptureFileBrowserActivity activity;

    @Before
    public void setUp() throws Exception {
        camera = TestCamera.start(tmp.newFolder());
    }

    @After
    public void tearDown() {
        camera.stop();
    }

    private void open() {
        activity = Robolectric.buildActivity(CaptureFileBrowserActivity.class).setup().get();
        // Three seconds of main-looper time let the startup work posted by the screen run before
        // the test starts polling.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    }

    private CameraFilesFragment page(int position) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Position 0 matches the fragment that is a CapturePhotoFragment, and position 1
            // matches any other CameraFilesFragment: the two booleans are equal (true, true) only
            // for the photo page at 0, and (false, false) only for another page at 1.
            if (f instanceof CameraFilesFragment && (position == 0) == (f instanceof CapturePhotoFragment)) {
                return (CameraFilesFragment) f;
            }
        }
        // Null until the pager has added its fragments; `files` counts a null page as 0, so the
        // waits keep polling.
        return null;
    }

    /**
     * Counts only FileBrowser items and skips other MediaItem entries, such as the date header, so
     * the result is the number of file rows.
     */
    static int files(CameraFilesFragment page) {
        int n = 0;
        if (page != null) {
            for (MediaItem item : page.items) {
                n += item instanceof FileBrowser ? 1 : 0;
            }
        }
        return n;
    }

    /** Taps the row of the page's only file (after its date header). */
    static void tapFirstFile(CameraFilesFragment page) {
        RecyclerView list = (RecyclerView) page.getView();
        // Position 0 holds the date header, so the test waits until the first file's row at
        // position 1 is bound before clicking it.
        await(() -> list.findViewHolderForAdapterPosition(1) != null);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
    }

    private String mode() {
        // An empty string is returned when the mode was never stored.
        return PrefsStore.getString(RuntimeEnvironment.getApplication(), "c_model", "");
    }

    @Test
    public void listsPhotosAndClipsPageByPageSwitchesCameraAndLeavesPlayback() throws Exception {
        // The loop runs PAGE_SIZE + 1 times because the bound is inclusive; with a page size of
        // 20, for example, 21 photos leave one for a second page.
        for (int i = 0; i <= PageHelper.PAGE_SIZE; i++) {
            command("photo");
        }
        command("clip");
        open();
        await(() -> files(page(0)) == PageHelper.PAGE_SIZE);
        // Opening the browser puts the camera into playback and records m_playback.
        assertEquals("m_playback", mode());
        RecyclerView photos = (RecyclerView) page(0).getView();
        // Scrolling to the last row makes the page load the next page, which holds the one extra
        // photo.
        photos.scrollToPosition(photos.getAdapter().getItemCount() - 1);
        await(() -> files(page(0)) == PageHelper.PAGE_SIZE + 1);

        ((ViewPager) activity.findViewById(R.id.dvr_viewpager)).setCurrentItem(1);
        await(() -> files(page(1)) == 1);

        // The right title button opens a popup whose switch_back entry changes the camera source,
        // and the camera's status then reports Source=Rear.
        activity.onClick(activity.findViewById(R.id.fr_tv_right));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.switch_back).performClick();
        await(() -> status().contains("Source=Rear"));

        activity.onBackPressed();
        // Leaving the browser returns the camera to video mode and stores m_preview.
        await(() -> activity.isFinishing() && status().contains("mode=Videomode"));
        assertEquals("m_preview", mode());
    }

    @Test
    public void photoOpensAfterDownloadAndClipOpensAsCameraVideo() throws Exception {
        command("photo");
        command("clip");
        open();
        await(() -> files(page(0)) == 1);
        tapFirstFile(page(0));
        // A one-element array lets the lambda keep the started intent, because a local variable
        // captured by a lambda must be effectively final.
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(ImageDetailsActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(AppConfig.PHOTO_DIR, next[0].getStringExtra("dir"));
        // A photo opens only after its download, so the file in PHOTO_DIR must already hold data.
        assertTrue(new File(AppConfig.PHOTO_DIR, "PHOTO0001.JPG").length() > 0);

        ((ViewPager) activity.findViewById(R.id.dvr_viewpager)).setCurrentItem(1);
        await(() -> files(page(1)) == 1);
        tapFirstFile(page(1));
        // A clip opens without a wait and without a download, and the player receives the camera's
        // Share URL with VIDEO_DIR as its folder.
        Intent clip = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), clip.getComponent().getClassName());
        assertEquals(AppConfig.VIDEO_DIR, clip.getStringExtra("dir"));
        assertEquals("http://127.0.0.1/SD/Share/SHARE0001.MP4",
                ((FileBrowser) clip.getSerializableExtra("localMediaFile")).filePath);
    }

    @Test
    public void refusedPlaybackStillBuildsThePagesButAsksForNoFiles() throws Exception {
        command("photo");
        // The camera is stopped before the screen opens, so the switch to playback fails.
        camera.stop();
        open();
        await(() -> page(0) != null && page(0).getView() != null);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertFalse(loading.isShowing());
        assertFalse(page(0).playbackReady);
        // One more second of looper time shows that no file request arrives late.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0, files(page(0)));
        assertFalse("m_playback".equals(mode()));
    }

    /** The phone's Wi-Fi trackers listening now. */
    private static int wifiTrackers() {
        int n = 0;
        for (BroadcastReceiver receiver : shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION))) {
            // Matching by name prefix also counts nested or anonymous classes of WifiStateTracker,
            // such as WifiStateTracker$1.
            n += receiver.getClass().getName().startsWith(WifiStateTracker.class.getName()) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void everyReturnKeepsOneWifiTrackerAndLeavingStopsIt() {
        ActivityController<CaptureFileBrowserActivity> screen = Robolectric.buildActivity(CaptureFileBrowserActivity.class).setup();
        // After a pause and a resume there must be exactly one tracker, so returning to the screen
        // must not add a second one.
        screen.pause().resume();
        assertEquals(1, wifiTrackers());
        screen.pause().stop().destroy();
        assertEquals(0, wifiTrackers());
    }

    static String status() {
        // A command that fails while the camera is down yields an empty string, so a poll on the
        // status is simply false instead of throwing.
        try {
            return command("status");
        } catch (Exception e) {
            return "";
        }
    }
}
