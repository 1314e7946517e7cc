/*
 * Checks PhotoGridAdapter: the count of photos it holds, how its mode and each photo's selector
 * flag decide whether the selector and the video badge show, and which position and file its tap
 * and long-press listeners receive.
 */
package com.drabeVan.dvr.adapter;

import static org.junit.Assert.*;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.drabeVan.dvr.R;

import dvr.oneed.com.ait_wifi_lib.bean.FileBrowser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PhotoGridAdapterTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void bindsPhotosAndReportsTapsAndLongPresses() {
        // Slot 0 gets the tapped position and slot 1 the file. pressed starts at -1, so a long
        // press that never arrives fails the check.
        final Object[] tapped = new Object[2];
        final int[] pressed = {-1};
        PhotoGridAdapter adapter = new PhotoGridAdapter(new ArrayList<FileBrowser>(), ctx,
                new PhotoGridAdapter.PhotoClickListener() {
                    @Override
                    public void onItemClick(View v, int position, FileBrowser file) {
                        tapped[0] = position;
                        tapped[1] = file;
                    }
                });
        adapter.setOnItemLongClickListener(new PhotoGridAdapter.PhotoLongClickListener() {
            @Override
            public void onItemLongClick(View view, int position, FileBrowser file) {
                pressed[0] = position;
            }
        });
        FileBrowser plain = new FileBrowser();
        plain.filePath = "/a.jpg";
        FileBrowser selecting = new FileBrowser();
        selecting.filePath = "/b.jpg";
        // Only the second photo has showSelector set, and this matters once the mode is 1.
        selecting.showSelector = true;
        adapter.setItems(Arrays.asList(plain, selecting));
        adapter.setItems(new ArrayList<FileBrowser>()); // ignored: the grid keeps its photos
        assertEquals(2, adapter.getItemCount());

        FrameLayout parent = new FrameLayout(ctx);
        // Every row is created with view type 0.
        RecyclerView.ViewHolder first = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(first, 0);
        // In the starting mode, the plain photo shows neither the selector nor the video badge.
        assertEquals(View.GONE, first.itemView.findViewById(R.id.iv_selector).getVisibility());
        assertEquals(View.GONE, first.itemView.findViewById(R.id.iv_video_flag).getVisibility());

        // After setMode(1), the photo flagged for selection shows both the selector and the video
        // badge. A fresh holder keeps the first row's views unchanged for the long press below.
        adapter.setMode(1);
        RecyclerView.ViewHolder second = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(second, 1);
        assertEquals(View.VISIBLE, second.itemView.findViewById(R.id.iv_selector).getVisibility());
        assertEquals(View.VISIBLE, second.itemView.findViewById(R.id.iv_video_flag).getVisibility());

        // The tap must report the bound position 1 and the same FileBrowser object, and the long
        // press on the first row must report position 0.
        second.itemView.performClick();
        assertEquals(1, tapped[0]);
        assertSame(selecting, tapped[1]);
        first.itemView.performLongClick();
        assertEquals(0, pressed[0]);
    }
}
