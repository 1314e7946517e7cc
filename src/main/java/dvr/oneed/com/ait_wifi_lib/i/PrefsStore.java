/*
 * Stores string and boolean settings in the app-private SharedPreferences file named by
 * PREFS_NAME. Each call looks the file up again from the given Context, so every Context of the
 * app reads and writes the same values.
 */
package dvr.oneed.com.ait_wifi_lib.i;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The library's settings (camera SSID, password, gateway, mode...) in one SharedPreferences file.
 */
public class PrefsStore {
    private static final String PREFS_NAME = "dvr_wifi_lib";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following getString sees the new value but a disk failure is not reported to the caller.
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * An alias for putString, so string settings land under the same key either way.
     */
    public static void put(Context context, String key, String value) {
        putString(context, key, value);
    }

    public static void put(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }
}
