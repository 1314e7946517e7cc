package com.drabeVan.dvr.utils;

import android.content.Context;

import dvr.oneed.com.ait_wifi_lib.i.PrefsStore;

public class VideoModeUtils {

    /** The recorder's video key mode kept under "video_mode": 1 locks the current clip, 0 captures a new one. */
    public static int getVideoMode(Context context) {
        // Stored as a string. A missing value reads as 0, and a non-number throws
        // NumberFormatException.
        return Integer.parseInt(PrefsStore.getString(context, "video_mode", "0"));
    }
}
