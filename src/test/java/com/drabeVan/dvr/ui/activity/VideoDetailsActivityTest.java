/*
 * Tests VideoDetailsActivity deleting and sharing local videos, and deleting through a stub DVR
 * camera when a dir extra is given. The test class subscribes to EventBus for FileDeletedEvent and
 * collects each deleted FileBrowser, which the assertions and the camera test's wait rely on.
 * open() builds the intent from the files currently in VIDEO_DIR, so files must exist before it is
 * called.
 */
package com.drabeVan.dvr.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.drabeVan.dvr.PhoneHost;
import com.drabeVan.dvr.R;
import com.drabeVan.dvr.events.FileDeletedEvent;

import dvr.oneed.com.ait_wifi_lib.bean.FileBrowser;
import dvr.oneed.com.ait_wifi_lib.config.AppConfig;
import dvr.oneed.com.ait_wifi_lib.manager.LocalFileManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.camera.DvrCamera;

@RunWith(RobolectricTestRunner.class)
public class VideoDetailsActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Collects the file of every FileDeletedEvent posted while this test is registered.
     */
    private final ArrayList<FileBrowser> deleted = new ArrayList<>();

    @Subscribe
    public void on(FileDeletedEvent event) {
        deleted.add(event.fileBrowser);
    }

    @Before
    public void setUp() throws Exception {
        PhoneHost.resetStorage();
        // Registering in setUp and unregistering in tearDown limits delivery to the current test.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    private VideoDetailsActivity open(String dir) {
        // Position 0 with the current VIDEO_DIR listing. A null dir makes the viewer work on local
        // files only.
        Intent intent = new Intent().putExtra("localMediaFileList", LocalFileManager.getInstance().getVideoFiles(AppConfig.VIDEO_DIR))
                .putExtra("video_position", 0).putExtra("dir", dir);
        return Robolectric.buildActivity(VideoDetailsActivity.class, intent).setup().get();
    }

    @Test
    public void localVideoIsSharedAndDeleted() throws Exception {
        PhoneHost.file(AppConfig.VIDEO_DIR, "SHARE0001.MP4", 1000);
        File second = PhoneHost.file(AppConfig.VIDEO_DIR, "SHARE0002.MP4", 2000);
        VideoDetailsActivity activity = open(null);
        TextView title = (TextView) activity.findViewById(R.id.tv_title);
        // Position 0 of two files shows as 1/2.
        assertEquals("1/2", title.getText().toString());

        activity.findViewById(R.id.ib_share).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Position 0 is SHARE0002.MP4, the file with the later timestamp.
        assertTrue(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("/SHARE0002.MP4"));

        activity.findViewById(R.id.ib_delete).performClick();
        PhoneHost.confirm();
        assertFalse(second.exists());
        // The deleted file is announced on EventBus, and the title then shrinks to 1/1.
        assertEquals("SHARE0002.MP4", deleted.get(0).fileName);
        assertEquals("1/1", title.getText().toString());
    }

    @Test
    public void deletesOnTheCameraWhenADirIsGiven() throws Exception {
        // A stub camera serving a temporary folder. It is stopped in the finally block even if an
        // assertion fails.
        DvrCamera camera = new DvrCamera(tmp.newFolder("camera"));
        camera.start();
        try {
            File onCamera = new File(camera.getMediaDir(), "Share/SHARE0001.MP4");
            Files.write(onCamera.toPath(), new byte[10]);
            File local = PhoneHost.file(AppConfig.VIDEO_DIR, "SHARE0001.MP4", 1000);
            // Connects the app to the stub camera before the viewer opens.
            PhoneHost.joinCamera(RuntimeEnvironment.getApplication());
            // Passing a dir makes delete also remove the file on the camera.
            VideoDetailsActivity activity = open(AppConfig.VIDEO_DIR);

            activity.findViewById(R.id.ib_delete).performClick();
            PhoneHost.confirm();
            // Deletion through the camera completes only after the event arrives, so the test
            // idles until then.
            PhoneHost.idleUntil(() -> !deleted.isEmpty());
            // Both the camera copy and the local copy are gone, and the viewer closes because no
            // video is left.
            assertFalse(onCamera.exists() || local.exists());
            assertTrue(activity.isFinishing());
        } finally {
            camera.stop();
        }
    }
}
