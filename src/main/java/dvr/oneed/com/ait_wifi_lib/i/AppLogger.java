/*
 * Thin wrappers over android.util.Log under the fixed tag "ait_wifi_lib": d and debug log at debug
 * level, info at info level and log at verbose level. logWithTag logs at info level under a tag
 * the caller chooses.
 */
package dvr.oneed.com.ait_wifi_lib.i;

import android.util.Log;

/**
 * The library's log, written to logcat under one tag.
 */
public class AppLogger {
    private static final String TAG = "ait_wifi_lib";

    public static void d(String msg) {
        debug(msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void log(String msg) {
        Log.v(TAG, msg);
    }

    public static void logWithTag(String tag, String msg) {
        Log.i(tag, msg);
    }
}
