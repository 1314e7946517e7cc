package com.drabeVan.dvr.utils;

import android.content.Context;
import android.net.wifi.WifiManager;

public class DeviceUtils {

    /** Starts a Wi-Fi scan, so the list of recorder networks in range is refreshed. */
    public static boolean startDiscovery(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // False when there is no WifiManager or the scan is refused. Results arrive later through
        // the system, not from this call.
        return wifiManager != null && wifiManager.startScan();
    }
}
