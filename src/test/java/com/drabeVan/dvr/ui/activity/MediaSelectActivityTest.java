/*
 * Checks MediaSelectActivity's video list end to end: date-grouped rows with headers per folder, a
 * tap that starts VideoActivity with the file list and position, and deletion through the title
 * bar menu. row() fetches a laid-out item view by adapter position. menu() opens the popup, taps
 * an entry, accepts any dialog, runs pending main-looper work and lays the list out again, so each
 * assertion sees the updated list.
 */
package com.drabeVan.dvr.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;

import com.drabeVan.dvr.PhoneHost;
import com.drabeVan.dvr.R;
import com.drabeVan.dvr.constant.Constant;
import com.drabeVan.dvr.ui.ijk.VideoActivity;

import dvr.oneed.com.ait_wifi_lib.bean.FileBrowser;
import dvr.oneed.com.ait_wifi_lib.config.AppConfig;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MediaSelectActivityTest {
    /**
     * Milliseconds in one day: 24 × 3600 × 1000 = 86,400,000.
     */
    static final long DAY = 24L * 3600 * 1000;
    /**
     * Base timestamp in epoch milliseconds, also read by ImageDetailsActivityTest.
     */
    static final long DAY1 = 1704110400000L;

    private MediaSelectActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        PhoneHost.resetStorage();
    }

    @Test
    public void listsByDateOpensAVideoAndDeletesTheSelection() throws Exception {
        // Two front videos a day apart give two date headers. The track and thumbnail share
        // FILE0002's base name, and the rear video adds a second folder section.
        PhoneHost.file(AppConfig.CYCLE_VIDEO_DIR, "FILE0001.MP4", DAY1);
        File second = PhoneHost.file(AppConfig.CYCLE_VIDEO_DIR, "FILE0002.MP4", DAY1 + DAY);
        File track = PhoneHost.file(AppConfig.NMEA_DIR, "FILE0002.NMEA", DAY1);
        File thumb = PhoneHost.file(Constant.VIDEO_THUMBNAILS_DIR, "FILE0002.MP4", DAY1);
        PhoneHost.file(AppConfig.CYCLE_VIDEO_DIR_REAR, "FILE0003.MP4", DAY1);
        // share_type 3 makes the activity list videos.
        activity = Robolectric.buildActivity(MediaSelectActivity.class,
                new Intent().putExtra("share_type", 3)).setup().get();
        list = (RecyclerView) activity.findViewById(R.id.rv_media);
        PhoneHost.layout(list);

        // day 2 header, FILE0002, day 1 header, FILE0001, then the rear folder: header, FILE0003
        assertEquals(6, list.getAdapter().getItemCount());
        // View type 1 is the header type; position 2 is the day 1 header.
        assertEquals(1, list.getAdapter().getItemViewType(2));
        row(3).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        // The list handed to the player holds all three videos, including the rear one.
        // video_position indexes into it and must land on the tapped FILE0001.
        List<FileBrowser> files = (List<FileBrowser>) play.getSerializableExtra("localMediaFileList");
        assertEquals("FILE0001.MP4", files.get(play.getIntExtra("video_position", -1)).fileName);
        assertEquals(3, files.size());

        // A long press on FILE0002 starts selection mode. The relayout rebinds rows so their
        // selector icons update.
        row(1).performLongClick();
        PhoneHost.layout(list);
        assertEquals(View.VISIBLE, row(3).findViewById(R.id.iv_selector).getVisibility());
        menu(R.id.tv_delete);
        // Deleting a video also removes the NMEA track and the thumbnail that share its base name.
        assertFalse(second.exists() || track.exists() || thumb.exists());
        // The day 2 header disappears along with its only file: 6 rows become 4.
        assertEquals(4, list.getAdapter().getItemCount());

        menu(R.id.tv_select_all);
        menu(R.id.tv_delete);
        assertFalse(new File(AppConfig.CYCLE_VIDEO_DIR, "FILE0001.MP4").exists());
        // After everything is deleted, the activity finishes itself.
        assertTrue(activity.isFinishing());
    }

    private View row(int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Opens the title bar's menu, taps an entry and confirms the dialog it may show. */
    private void menu(int entry) {
        activity.findViewById(R.id.fr_tv_right).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(entry).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Only some entries raise a confirmation, so the positive button is pressed only when a
        // dialog is actually showing.
        if (dialog != null && dialog.isShowing()) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        // Runs work posted to the main thread by the tap or dialog before the list is laid out
        // again.
        ShadowLooper.idleMainLooper();
        PhoneHost.layout(list);
    }
}
