/*
 * Follows a tap from the photo list in MediaSelectActivity into ImageDetailsActivity, then checks
 * the pager position, the "n/total" title, the share intent and deletion. PhoneHost supplies fake
 * storage, layout, image checks and dialog confirmation. Files are created before the list
 * activity starts, so the list reads them at setup.
 */
package com.drabeVan.dvr.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabeVan.dvr.PhoneHost;
import com.drabeVan.dvr.R;

import dvr.oneed.com.ait_wifi_lib.config.AppConfig;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageDetailsActivityTest {

    @Before
    public void setUp() throws Exception {
        // Runs before the test so that only the files created below exist.
        PhoneHost.resetStorage();
    }

    @Test
    public void pagesFromTheTappedPhotoSharesAndDeletesIt() throws Exception {
        // Reuses the list test's base timestamp. The second front photo is 1000 ms newer, so it
        // sorts first within the day.
        long day = MediaSelectActivityTest.DAY1;
        PhoneHost.file(AppConfig.PHOTO_DIR, "IMG0001.JPG", day);
        PhoneHost.file(AppConfig.PHOTO_DIR, "IMG0002.JPG", day + 1000);
        // Only the rear photo is painted red, so the viewer can be checked for showing that exact
        // image.
        File rear = PhoneHost.photo(AppConfig.PHOTO_DIR_REAR, "IMG0003.JPG", day, Color.RED);
        MediaSelectActivity photos = Robolectric.buildActivity(MediaSelectActivity.class,
                new Intent().putExtra("share_type", 2)).setup().get();
        RecyclerView list = (RecyclerView) photos.findViewById(R.id.rv_media);
        PhoneHost.layout(list);
        // header, IMG0002, IMG0001, header (rear folder), IMG0003
        list.findViewHolderForAdapterPosition(4).itemView.performClick();
        Intent open = shadowOf(photos).getNextStartedActivity();

        ImageDetailsActivity viewer = Robolectric.buildActivity(ImageDetailsActivity.class, open).setup().get();
        TextView title = (TextView) viewer.findViewById(R.id.tv_title);
        // The tapped photo is the third of three across both folders, so the title reads 3/3 and
        // the pager sits on item 2.
        assertEquals("3/3", title.getText().toString());
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.vp_image);
        assertEquals(2, pager.getCurrentItem());
        // The tapped photo (the pager's first child) shows, not the placeholder.
        assertTrue(PhoneHost.shows((ImageView) pager.getChildAt(0), Color.RED));

        viewer.findViewById(R.id.ib_share).performClick();
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        // The started activity is a chooser, and the actual share intent travels inside it as
        // EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());
        assertTrue(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("/IMG0003.JPG"));

        viewer.findViewById(R.id.ib_delete).performClick();
        // Deletion waits for the confirmation dialog, which PhoneHost.confirm() accepts.
        PhoneHost.confirm();
        assertFalse(rear.exists());
        assertTrue(new File(AppConfig.PHOTO_DIR, "IMG0001.JPG").exists());
        // Only the rear photo is removed. The front files stay, and the title drops to 2/2.
        assertEquals("2/2", title.getText().toString());
    }
}
