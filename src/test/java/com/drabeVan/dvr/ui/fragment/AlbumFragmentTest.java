/*
 * Checks the album tab's cover grid against media files written into the phone's storage. Host
 * mounts AlbumMainFragment as a main screen would. setUp empties storage through PhoneHost so each
 * test starts with no files. The test places files after the screen is built and drives a pause
 * and resume so the tab reads them. It then checks the empty view, the number of groups, the
 * pixels of a photo cover, a group's title and count, and the intent that tapping a group sends.
 */
package com.drabeVan.dvr.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabeVan.dvr.PhoneHost;
import com.drabeVan.dvr.R;
import com.drabeVan.dvr.ui.activity.MediaSelectActivity;

import dvr.oneed.com.ait_wifi_lib.config.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumFragmentTest {

    /** A screen holding the album tab, as MainActivity does. */
    public static class Host extends FragmentActivity implements FragmentInteractionListener {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // commitNow makes the fragment's views exist by the time setup() returns and the test
            // looks them up.
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, AlbumMainFragment.newInstance("", ""), "album").commitNow();
        }

        @Override
        public void onFragmentInteraction(Uri uri) {
        }
    }

    @Before
    public void setUp() throws Exception {
        PhoneHost.resetStorage();
    }

    @Test
    public void showsOneGroupPerNonEmptyKindAndOpensItsList() throws Exception {
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
        Host host = controller.get();
        // Storage was just reset, so the tab has no groups and shows its empty view.
        assertEquals(View.VISIBLE, host.findViewById(R.id.rv_empty_view).getVisibility());

        // Four files in four directories, yet three groups are expected below: the rear event
        // directory and EVENT_VIDEO_DIR form one event group whose count is 2.
        PhoneHost.photo(AppConfig.PHOTO_DIR_REAR, "IMG0001.JPG", 1000, Color.RED);
        PhoneHost.file(AppConfig.CYCLE_VIDEO_DIR, "FILE0001.MP4", 1000);
        PhoneHost.file(AppConfig.EVENT_VIDEO_DIR_REAR, "EVENT0001.MP4", 1000);
        PhoneHost.file(AppConfig.EVENT_VIDEO_DIR, "EVENT0002.MP4", 2000);
        // The files were written after the tab was built, so the pause and resume is what makes it
        // load them.
        controller.pause().resume();

        assertEquals(View.GONE, host.findViewById(R.id.rv_empty_view).getVisibility());
        RecyclerView grid = (RecyclerView) host.findViewById(R.id.rv_album_cover);
        // The grid is laid out so that view holders exist for the adapter positions read below.
        PhoneHost.layout(grid);
        assertEquals(3, grid.getAdapter().getItemCount());
        // The photos' cover is the photo, not the placeholder.
        assertTrue(PhoneHost.shows((ImageView) grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_album_cover), Color.RED));
        View events = grid.findViewHolderForAdapterPosition(2).itemView;
        assertEquals(host.getString(R.string.album_event_video),
                ((TextView) events.findViewById(R.id.tv_album_title)).getText().toString());
        assertEquals("2", ((TextView) events.findViewById(R.id.tv_album_count)).getText().toString());

        // Tapping the event group opens MediaSelectActivity with share_type 4; a missing extra
        // would read as the default 0 and fail the check.
        events.performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(MediaSelectActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(4, next.getIntExtra("share_type", 0));
    }
}
