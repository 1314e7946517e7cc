/*
 * Writes log lines under the tag "DVR" at debug, verbose, info and error levels, with one info
 * variant that takes its own tag, and shows long toasts.
 */
package com.drabeVan.dvr.utils;

import android.util.Log;
import android.widget.Toast;

import com.drabeVan.dvr.app.DvrApp;

public class LogUtils {

    private static final String TAG = "DVR";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void log(String msg) {
        Log.v(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String msg, Throwable e) {
        Log.e(TAG, msg, e);
    }

    /** Shows the message in a toast; the calling thread must have a Looper. */
    public static void showMessage(String msg) {
        // Uses the application as context, so the toast holds no activity.
        Toast.makeText(DvrApp.getInstance(), msg, Toast.LENGTH_LONG).show();
    }
}
