/*
 * Robolectric tests for DvrFileBrowserActivity, with loop recordings on the Normal page and event
 * recordings on the Event page, against a DvrCamera on a temporary folder. The single test starts
 * the camera, records one loop clip, copies it into Event, and records every created MediaPlayer.
 * It then plays and downloads the loop clip and deletes the event clip. The `open` helper taps a
 * page's first row and builds the VideoActivity from the intent that the tap starts.
 */
package com.drabeVan.dvr.ui.device;

import static com.drabeVan.dvr.ui.device.CaptureFileBrowserActivityTest.files;
import static com.drabeVan.dvr.ui.device.CaptureFileBrowserActivityTest.tapFirstFile;
import static com.drabeVan.dvr.ui.device.TestCamera.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v4.app.Fragment;

import com.drabeVan.dvr.PhoneHost;
import com.drabeVan.dvr.R;
import com.drabeVan.dvr.ui.ijk.VideoActivity;

import dvr.oneed.com.ait_wifi_lib.api.DvrApi;
import dvr.oneed.com.ait_wifi_lib.bean.FileBrowser;
import dvr.oneed.com.ait_wifi_lib.config.AppConfig;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubs.camera.DvrCamera;

@RunWith(RobolectricTestRunner.class)
public class DvrFileBrowserActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private DvrCamera camera;
    private DvrFileBrowserActivity activity;

    /**
     * Stops the camera that the test started.
     */
    @After
    public void tearDown() {
        camera.stop();
    }

    private CameraFilesFragment page(String folder) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Pages are told apart by their folder field rather than by pager position.
            if (f instanceof CameraFilesFragment && folder.equals(((CameraFilesFragment) f).folder)) {
                return (CameraFilesFragment) f;
            }
        }
        return null;
    }

    /** Taps the page's first recording and opens what the tap starts. */
    private VideoActivity open(String folder) {
        // tapFirstFile clicks row 1, because row 0 holds the date header.
        tapFirstFile(page(folder));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(VideoActivity.class, next).setup().get();
    }

    @Test
    public void playsDownloadsAndDeletesLoopAndEventRecordings() throws Exception {
        PhoneHost.resetStorage();
        camera = TestCamera.start(tmp.newFolder());
        TestCamera.command("record");
        File media = camera.getMediaDir();
        // The copy gives the Event folder exactly one recording, so both pages show one file.
        Files.copy(new File(media, "Normal/FILE0001.MP4").toPath(), new File(media, "Event/EVENT0002.MP4").toPath());
        List<MediaPlayer> players = new ArrayList<>();
        // Players are kept in creation order, so players.get(0) is the one made for the loop clip.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Every source reports a 10000 ms duration with no preparation delay, so playback can
        // start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        activity = Robolectric.buildActivity(DvrFileBrowserActivity.class).setup().get();
        // Three seconds of looper time let the startup work run before polling.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        await(() -> files(page(DvrApi.DIR_NORMAL)) == 1 && files(page(DvrApi.DIR_EVENT)) == 1);

        VideoActivity loop = open(DvrApi.DIR_NORMAL);
        await(() -> players.get(0).isPlaying());
        assertEquals(DataSource.toDataSource("http://127.0.0.1/SD/Normal/FILE0001.MP4"), shadowOf(players.get(0)).getDataSource());
        loop.findViewById(R.id.ib_download).performClick();
        // Row 1 is the file after the header; its downLoadStatus reaches 1 once the download is
        // done.
        FileBrowser row = (FileBrowser) page(DvrApi.DIR_NORMAL).items.get(1);
        await(() -> row.downLoadStatus == 1);
        // The phone copy in CYCLE_VIDEO_DIR must be as long as the camera file.
        assertEquals(new File(media, "Normal/FILE0001.MP4").length(), new File(AppConfig.CYCLE_VIDEO_DIR, "FILE0001.MP4").length());

        VideoActivity event = open(DvrApi.DIR_EVENT);
        event.findViewById(R.id.ib_delete).performClick();
        PhoneHost.confirm();
        // After the delete, the Event page shows no files and the camera file is gone.
        await(() -> files(page(DvrApi.DIR_EVENT)) == 0);
        assertFalse(new File(media, "Event/EVENT0002.MP4").exists());
    }
}
