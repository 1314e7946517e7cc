package com.drabeVan.dvr.utils;

import android.app.Activity;
import android.widget.Toast;

import com.drabeVan.dvr.R;

public class NetworkHelper {

    /** Tells the user that the phone is not on the recorder's Wi-Fi. */
    public static void showNotConnected(Activity activity) {
        // The text comes from the activity's resources; the toast is short.
        ToastUtils.show(activity, activity.getString(R.string.dvr_wifi_not_connected), Toast.LENGTH_SHORT);
    }
}
