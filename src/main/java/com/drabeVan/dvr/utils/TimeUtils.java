package com.drabeVan.dvr.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /** Formats a time in milliseconds as "yyyy-MM-dd HH:mm:ss". */
    public static String formatTime(long time) {
        // A new formatter each call, since SimpleDateFormat is not thread-safe. Uses the default
        // time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(time));
    }
}
