/*
 * Exercises VideoActivity's share, download and delete buttons for a video on the phone and for
 * one on the camera. The test class subscribes to EventBus and records FileDownloadedEvent and
 * FileDeletedEvent in arrival order, so each test can check what the activity announced.
 * ShadowMediaPlayer is given media info for any source so the player can be set up without real
 * media. A local video offers share but not download. A camera video offers download but not
 * share, is saved only once, and is deleted only while the camera answers. A download cut off
 * partway must leave no file and post no event.
 */
package com.drabeVan.dvr.ui.ijk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.drabeVan.dvr.PhoneHost;
import com.drabeVan.dvr.R;
import com.drabeVan.dvr.constant.Constant;
import com.drabeVan.dvr.events.FileDeletedEvent;
import com.drabeVan.dvr.events.FileDownloadedEvent;
import com.sun.net.httpserver.HttpServer;

import dvr.oneed.com.ait_wifi_lib.bean.FileBrowser;
import dvr.oneed.com.ait_wifi_lib.config.AppConfig;
import dvr.oneed.com.ait_wifi_lib.manager.LocalFileManager;

import java.io.File;
import java.net.InetSocketAddress;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import stubs.camera.DvrCamera;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Filled by the subscriber methods below in arrival order; the camera test reads index 0 as
     * the download and index 1 as the delete.
     */
    private final ArrayList<Object> events = new ArrayList<>();

    @Subscribe
    public void on(FileDownloadedEvent event) {
        events.add(event);
    }

    @Subscribe
    public void on(FileDeletedEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() throws Exception {
        PhoneHost.resetStorage();
        // The phone's media framework plays whatever it is given.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        // Registered for each test and unregistered in tearDown, so events from one test never
        // land in another test's list.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void localVideoIsSharedAndDeleted() throws Exception {
        PhoneHost.file(AppConfig.VIDEO_DIR, "SHARE0001.MP4", 1000);
        // The assertions below expect position 0 of getVideoFiles to be SHARE0002, and its
        // thumbnail has the same name in the thumbnails directory.
        File video = PhoneHost.file(AppConfig.VIDEO_DIR, "SHARE0002.MP4", 2000);
        File thumb = PhoneHost.file(Constant.VIDEO_THUMBNAILS_DIR, "SHARE0002.MP4", 2000);
        Intent intent = new Intent().putExtra("localMediaFileList", LocalFileManager.getInstance().getVideoFiles(AppConfig.VIDEO_DIR))
                .putExtra("video_position", 0).putExtra("fromActivity", "MediaSelectActivity");
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        // Opened from MediaSelectActivity with a local list, there is nothing to download.
        assertEquals(View.GONE, activity.findViewById(R.id.ib_download).getVisibility());

        activity.findViewById(R.id.ib_share).performClick();
        // The share button starts a chooser; the share intent itself is carried in its
        // EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", share.getType());
        assertTrue(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("/SHARE0002.MP4"));

        activity.findViewById(R.id.ib_delete).performClick();
        // The delete takes effect only after confirmation: the video and its thumbnail go, the
        // other video stays, and the activity finishes.
        PhoneHost.confirm();
        assertFalse(video.exists() || thumb.exists());
        assertTrue(new File(AppConfig.VIDEO_DIR, "SHARE0001.MP4").exists());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cameraVideoIsDownloadedThenDeletedOnTheCamera() throws Exception {
        DvrCamera camera = new DvrCamera(tmp.newFolder("camera"));
        camera.start();
        try {
            File onCamera = new File(camera.getMediaDir(), "Normal/FILE0001.MP4");
            // 3 << 20 is 3 × 1,048,576 = 3,145,728 zero bytes, so the length check after the
            // download compares a real size.
            Files.write(onCamera.toPath(), new byte[3 << 20]);
            PhoneHost.joinCamera(RuntimeEnvironment.getApplication());
            FileBrowser file = new FileBrowser();
            file.setFileName("FILE0001.MP4");
            // The URL has no port, so the http default is used against the camera on 127.0.0.1.
            file.setFilePath("http://127.0.0.1/SD/Normal/FILE0001.MP4");
            VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, new Intent()
                    .putExtra("localMediaFile", file).putExtra("dir", AppConfig.CYCLE_VIDEO_DIR)).setup().get();
            assertEquals(View.GONE, activity.findViewById(R.id.ib_share).getVisibility());

            activity.findViewById(R.id.ib_download).performClick();
            ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
            // The download runs in the background, so the test waits until the first event is
            // posted.
            PhoneHost.idleUntil(() -> !events.isEmpty());
            File local = new File(AppConfig.CYCLE_VIDEO_DIR, "FILE0001.MP4");
            assertEquals(onCamera.length(), local.length());
            assertEquals(local.getAbsolutePath(), ((FileDownloadedEvent) events.get(0)).localPath);
            // Progress ends at 100 and the dialog closes once the file is saved.
            assertEquals(100, progress.getProgress());
            assertFalse(progress.isShowing());
            // A copy already in dir is reported, not fetched again.
            activity.findViewById(R.id.ib_download).performClick();
            assertEquals(activity.getString(R.string.rem_video_downloaded), ShadowToast.getTextOfLatestToast());
            assertFalse(progress.isShowing());

            // While the camera does not answer, the delete fails and the copy on the phone stays.
            camera.stop();
            activity.findViewById(R.id.ib_delete).performClick();
            PhoneHost.confirm();
            String notDeleted = activity.getString(R.string.rem_video_delete_fail);
            PhoneHost.idleUntil(() -> notDeleted.equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(notDeleted, ShadowToast.getTextOfLatestToast());
            assertTrue(local.exists());
            // Still only the download event: the failed delete posts no FileDeletedEvent and
            // leaves the activity open.
            assertEquals(1, events.size());
            assertFalse(activity.isFinishing());
            // Started again on the same media folder, so the file is there to delete.
            camera.start();

            activity.findViewById(R.id.ib_delete).performClick();
            PhoneHost.confirm();
            // The successful delete removes both the camera's file and the local copy, then
            // finishes the activity.
            PhoneHost.idleUntil(() -> events.size() == 2);
            assertEquals("FILE0001.MP4", ((FileDeletedEvent) events.get(1)).fileBrowser.fileName);
            assertFalse(onCamera.exists() || local.exists());
            assertTrue(activity.isFinishing());
        } finally {
            // Stopping in finally releases the camera's port even when an assertion fails.
            camera.stop();
        }
    }

    @Test
    public void aDownloadCutOffLeavesNoPartOfTheVideoAndSaysSo() throws Exception {
        // The camera sends a part of the clip, then the connection drops.
        HttpServer camera = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler declares a 3 MiB body but writes only 1000 bytes and closes, so the client
        // sees the stream end early.
        camera.createContext("/", ex -> {
            ex.sendResponseHeaders(200, 3 << 20);
            ex.getResponseBody().write(new byte[1000]);
            ex.getResponseBody().flush();
            ex.close();
        });
        camera.start();
        try {
            FileBrowser file = new FileBrowser();
            file.setFileName("FILE0002.MP4");
            // The server was bound to port 0, so the system picked the port and the URL has to
            // name it.
            file.setFilePath("http://127.0.0.1:" + camera.getAddress().getPort() + "/SD/Normal/FILE0002.MP4");
            VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, new Intent()
                    .putExtra("localMediaFile", file).putExtra("dir", AppConfig.CYCLE_VIDEO_DIR)).setup().get();
            activity.findViewById(R.id.ib_download).performClick();
            String failed = activity.getString(R.string.rem_video_download_fail);
            PhoneHost.idleUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(failed, ShadowToast.getTextOfLatestToast());
            // No partial file may remain in dir, and no download event may have been posted.
            assertFalse(new File(AppConfig.CYCLE_VIDEO_DIR, "FILE0002.MP4").exists());
            assertTrue(events.isEmpty());
        } finally {
            // stop(0) closes the server at once, without waiting for open exchanges.
            camera.stop(0);
        }
    }
}
