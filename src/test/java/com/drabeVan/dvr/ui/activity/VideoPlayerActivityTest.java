/*
 * Robolectric tests for VideoPlayerActivity against a DvrCamera running on a temporary folder and
 * reached at 127.0.0.1. One flow downloads a recording, refuses a second download, fails a delete
 * while the camera is stopped, and then deletes the recording on the camera and on the phone. The
 * FileDownloadedEvent and FileDeletedEvent posts are kept in fields through EventBus subscriptions
 * that last for one test.
 */
package com.drabeVan.dvr.ui.activity;

import static com.drabeVan.dvr.ui.device.TestCamera.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;

import com.drabeVan.dvr.PhoneHost;
import com.drabeVan.dvr.R;
import com.drabeVan.dvr.events.FileDeletedEvent;
import com.drabeVan.dvr.events.FileDownloadedEvent;
import com.drabeVan.dvr.ui.device.TestCamera;

import dvr.oneed.com.ait_wifi_lib.bean.FileBrowser;
import dvr.oneed.com.ait_wifi_lib.config.AppConfig;

import java.io.File;
import java.nio.file.Files;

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
import org.robolectric.shadows.ShadowToast;

import stubs.camera.DvrCamera;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The camera is started in setUp and stopped in tearDown; the test also stops and restarts it
     * to make a delete fail.
     */
    private DvrCamera camera;
    /**
     * Holds the latest download event, or null; the test clears it to detect any second download.
     */
    private FileDownloadedEvent downloaded;
    /**
     * Stays null until a delete succeeds.
     */
    private FileDeletedEvent deleted;

    @Subscribe
    public void on(FileDownloadedEvent event) {
        downloaded = event;
    }

    @Subscribe
    public void on(FileDeletedEvent event) {
        deleted = event;
    }

    @Before
    public void setUp() throws Exception {
        camera = TestCamera.start(tmp.newFolder());
        // The "record" command gives the camera a Normal/FILE0001.MP4, which the test later reads
        // byte by byte.
        TestCamera.command("record");
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // The camera is stopped after unregistering, so no late delete or download reply reaches
        // this instance.
        camera.stop();
    }

    /**
     * The FileBrowser points its file and thumbnail at the camera's HTTP paths under Normal, and
     * the "dir" extra names CYCLE_VIDEO_DIR as the place where the phone copy is expected.
     */
    private VideoPlayerActivity open(String name) {
        FileBrowser file = new FileBrowser();
        file.fileName = name;
        file.filePath = "http://127.0.0.1/SD/Normal/" + name;
        file.thumbPath = "http://127.0.0.1/thumb/Normal/" + name;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .putExtra("localMediaFile", file).putExtra("dir", AppConfig.CYCLE_VIDEO_DIR);
        return Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
    }

    @Test
    public void downloadsOnceThenDeletesOnCameraAndLocally() throws Exception {
        File remote = new File(camera.getMediaDir(), "Normal/FILE0001.MP4");
        File local = new File(AppConfig.CYCLE_VIDEO_DIR, "FILE0001.MP4");
        VideoPlayerActivity activity = open("FILE0001.MP4");
        activity.findViewById(R.id.ib_download).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog must be showing as soon as the download is tapped.
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        await(() -> downloaded != null && !progress.isShowing());
        // The phone copy must equal the camera file byte for byte.
        assertArrayEquals(Files.readAllBytes(remote.toPath()), Files.readAllBytes(local.toPath()));
        assertEquals(local.getAbsolutePath(), downloaded.localPath);

        // After this reset, the assertNull at the end proves that neither the second tap nor the
        // deletes posted a download.
        downloaded = null;
        activity.findViewById(R.id.ib_download).performClick();
        // A file already on the phone is not fetched again; the tap only shows this toast and
        // leaves the progress dialog hidden.
        assertEquals(activity.getString(R.string.rem_video_downloaded), ShadowToast.getTextOfLatestToast());
        assertFalse(progress.isShowing());

        // While the camera does not answer, the delete fails and the copy on the phone stays.
        camera.stop();
        activity.findViewById(R.id.ib_delete).performClick();
        PhoneHost.confirm();
        String notDeleted = activity.getString(R.string.rem_video_delete_fail);
        // The failure arrives as a toast only after the request gives up, so the test waits for
        // it.
        await(() -> notDeleted.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(local.exists());
        assertNull(deleted);
        assertFalse(activity.isFinishing());
        // The camera is back up for the second delete.
        camera.start();

        activity.findViewById(R.id.ib_delete).performClick();
        PhoneHost.confirm();
        await(() -> deleted != null);
        assertEquals("FILE0001.MP4", deleted.fileBrowser.fileName);
        // A successful delete closes the player and removes both the camera file and the phone
        // copy.
        assertTrue(activity.isFinishing());
        assertFalse(remote.exists());
        assertFalse(local.exists());
        assertNull(downloaded);
    }
}
