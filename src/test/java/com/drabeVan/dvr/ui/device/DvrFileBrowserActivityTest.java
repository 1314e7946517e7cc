package com.drabeVan.dvr.ui.device;

import static com.drabeVan.dvr.ui.device.CaptureFileBrowserActivityTest.files;
import static com.drabeVan.dvr.ui.device.CaptureFileBrowserActivityTest.tapFirstFile;
import static com.drabeVan.dvr.ui.device.TestCamera.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.drabeVan.dvr.ui.activity.VideoPlayerActivity;

import dvr.oneed.com.ait_wifi_lib.api.DvrApi;
import dvr.oneed.com.ait_wifi_lib.bean.FileBrowser;
import dvr.oneed.com.ait_wifi_lib.config.AppConfig;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubs.camera.DvrCamera;

@RunWith(RobolectricTestRunner.class)
public class DvrFileBrowserActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private DvrCamera camera;
    private DvrFileBrowserActivity activity;

    @After
    public void tearDown() {
        camera.stop();
    }

    private CameraFilesFragment page(String folder) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof CameraFilesFragment && folder.equals(((CameraFilesFragment) f).folder)) {
                return (CameraFilesFragment) f;
            }
        }
        return null;
    }

    @Test
    public void listsLoopAndEventRecordingsAndOpensOneInVideoPlayer() throws Exception {
        camera = TestCamera.start(tmp.newFolder());
        TestCamera.command("record");
        File media = camera.getMediaDir();
        Files.copy(new File(media, "Normal/FILE0001.MP4").toPath(), new File(media, "Event/EVENT0002.MP4").toPath());
        activity = Robolectric.buildActivity(DvrFileBrowserActivity.class).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        await(() -> files(page(DvrApi.DIR_NORMAL)) == 1 && files(page(DvrApi.DIR_EVENT)) == 1);

        tapFirstFile(page(DvrApi.DIR_NORMAL));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(AppConfig.CYCLE_VIDEO_DIR, next.getStringExtra("dir"));
        assertEquals("FILE0001.MP4", ((FileBrowser) next.getSerializableExtra("localMediaFile")).fileName);
    }
}
