package com.drabeVan.dvr.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

public class StorageUtils {

    /** Free space on the external storage, in MB. */
    public static long getAvailableSize() {
        // Integer division truncates: 1.5 MB free reads as 1.
        return Environment.getExternalStorageDirectory().getUsableSpace() / (1024 * 1024);
    }

    public static boolean isSdCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** The app's version name, empty when the package cannot be read. */
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.error("getAppVersion", e);
            // Empty rather than null, so callers can show it directly.
            return "";
        }
    }
}
