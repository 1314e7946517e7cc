/*
 * Shows a toast with the given text and a duration such as Toast.LENGTH_SHORT.
 */
package com.drabeVan.dvr.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void show(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }
}
