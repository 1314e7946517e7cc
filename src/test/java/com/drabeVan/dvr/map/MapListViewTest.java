/*
 * Renders MapListView into a 100×20 bitmap and checks how many columns its black bar fills for a
 * given count. draw() builds, lays out and paints a fresh view for each call.
 */
package com.drabeVan.dvr.map;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapListViewTest {

    private Bitmap draw(int count) {
        MapListView view = new MapListView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().build());
        // The first argument stays 30 in every draw. Only the count changes between cases.
        view.setData(30, count);
        // Placed away from its parent's origin; it draws on its own canvas.
        view.layout(10, 5, 110, 25);
        // The bitmap matches the view's 100×20 layout size, so pixel coordinates equal view
        // coordinates.
        Bitmap bitmap = Bitmap.createBitmap(100, 20, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void drawsABarCountPixelsWide() {
        Bitmap bar = draw(40);
        // With count 40, columns 0 through 39 are black from top (row 10) to bottom (row 19), and
        // column 40 stays clear.
        assertEquals(Color.BLACK, bar.getPixel(0, 10));
        assertEquals(Color.BLACK, bar.getPixel(39, 19));
        assertEquals(Color.TRANSPARENT, bar.getPixel(40, 10));
        // With count 1, pixel (0,10) stays transparent.
        assertEquals(Color.TRANSPARENT, draw(1).getPixel(0, 10));
    }
}
