/*
 * Checks that MediaAdapter fetches the thumbnails of a photo and a clip from a DvrCamera into the
 * app's thumbnail folder and marks each item as having one, with no second fetch for an item
 * already cached. It then checks the footer row: one state shows the no-more-data text with the
 * progress bar gone, and another hides the row. TestCamera starts the camera, and the photo and
 * the clip are made through its commands. The camera is stopped after the test.
 */
package com.drabeVan.dvr.adapter;

import static com.drabeVan.dvr.ui.device.TestCamera.await;
import static com.drabeVan.dvr.ui.device.TestCamera.command;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.drabeVan.dvr.R;
import com.drabeVan.dvr.constant.Constant;
import com.drabeVan.dvr.ui.device.TestCamera;

import dvr.oneed.com.ait_wifi_lib.bean.DateItem;
import dvr.oneed.com.ait_wifi_lib.bean.FileBrowser;
import dvr.oneed.com.ait_wifi_lib.bean.MediaItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.camera.DvrCamera;

@RunWith(RobolectricTestRunner.class)
public class MediaAdapterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private DvrCamera camera;

    @After
    public void tearDown() {
        camera.stop();
    }

    /**
     * The name is the part after the first slash, so "Photo/PHOTO0001.JPG" gives "PHOTO0001.JPG".
     * The file and thumbnail URLs point at the camera on the loopback address.
     */
    private static FileBrowser file(String path) {
        FileBrowser file = new FileBrowser();
        file.fileName = path.substring(path.indexOf('/') + 1);
        file.filePath = "http://127.0.0.1/SD/" + path;
        file.thumbPath = "http://127.0.0.1/thumb/" + path;
        return file;
    }

    @Test
    public void photoAndClipThumbnailsAreFetchedOnceIntoTheCacheAndFooterStatesShow() throws Exception {
        camera = TestCamera.start(tmp.newFolder());
        command("photo");
        command("clip");
        Application app = RuntimeEnvironment.getApplication();
        FileBrowser photo = file("Photo/PHOTO0001.JPG");
        FileBrowser clip = file("Share/SHARE0001.MP4");
        // The date header sits at position 0, so the photo is at 1 and the clip at 2. Position 3,
        // one past the three items, is asked for as the footer.
        List<MediaItem> items = new ArrayList<>(Arrays.asList(new DateItem("2026-01-01"), photo, clip));
        MediaAdapter adapter = new MediaAdapter(items, app, null);
        // Nothing cached or pending from earlier screens.
        adapter.cancelThumbnailTasks();
        // Deleting any cached copies forces the binds below to download, so the file lengths
        // checked later come from this run.
        new File(Constant.VIDEO_THUMBNAILS_DIR, photo.fileName).delete();
        new File(Constant.VIDEO_THUMBNAILS_DIR, clip.fileName).delete();
        FrameLayout parent = new FrameLayout(app);
        // One holder, created with the photo's view type, serves both items. Binding the clip
        // twice sends a second request for the same item.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(parent, adapter.getItemViewType(1));
        adapter.onBindViewHolder(row, 1);
        adapter.onBindViewHolder(row, 2);
        adapter.onBindViewHolder(row, 2);
        // Waits until the adapter reports no thumbnail tasks left.
        await(() -> !adapter.hasThumbnailTasks());
        assertTrue(photo.hadThumbnail && clip.hadThumbnail);
        assertTrue(new File(Constant.VIDEO_THUMBNAILS_DIR, "PHOTO0001.JPG").length() > 0);
        assertTrue(new File(Constant.VIDEO_THUMBNAILS_DIR, "SHARE0001.MP4").length() > 0);
        // With the thumbnail now cached, binding the photo again must not queue another fetch.
        adapter.onBindViewHolder(row, 1);
        assertFalse(adapter.hasThumbnailTasks());

        RecyclerView.ViewHolder footer = adapter.onCreateViewHolder(parent, adapter.getItemViewType(3));
        // Footer state 3 must show the no-more-data string with the progress bar gone.
        adapter.setFooterState(3);
        adapter.onBindViewHolder(footer, 3);
        assertEquals(app.getString(R.string.pull_up_load_no_more_data),
                ((TextView) footer.itemView.findViewById(R.id.tv_load_more_tip)).getText().toString());
        assertEquals(View.GONE, footer.itemView.findViewById(R.id.progressBar).getVisibility());
        // State 0 must hide the whole footer row.
        adapter.setFooterState(0);
        adapter.onBindViewHolder(footer, 3);
        assertEquals(View.GONE, footer.itemView.getVisibility());
    }
}
