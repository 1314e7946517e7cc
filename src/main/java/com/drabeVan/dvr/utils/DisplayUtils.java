/*
 * Converts dp to pixels with the screen density, rounded to the nearest pixel.
 */
package com.drabeVan.dvr.utils;

import android.content.Context;

public class DisplayUtils {

    public static int dpToPx(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
