package dvr.oneed.com.ait_wifi_lib.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import dvr.oneed.com.ait_wifi_lib.i.AppLogger;
import dvr.oneed.com.ait_wifi_lib.i.PrefsStore;
import dvr.oneed.com.ait_wifi_lib.i.WifiUtils;

/**
 * Holds the camera's host, the gateway of the camera network, in PrefsStore ("wifi_gateway"), so
 * every instance reads the same one. startTracking follows the Wi-Fi state and stores the new
 * gateway whenever the phone joins a recorder network; stop ends that.
 */
public class WifiStateTracker {
    /** Every camera reply that reports success contains this. */
    public static final String RESPONSE_OK = "OK";
    /** A reply carrying the camera's own properties (product info, stream type) contains this. */
    public static final String PRODUCT_MARKER = "Camera.";
    /**
     * The same key for every instance, so all trackers share one host.
     */
    private static final String KEY_GATEWAY = "wifi_gateway";

    private final Context context;
    private BroadcastReceiver receiver;

    public WifiStateTracker(Context context) {
        // The application context keeps no Activity alive, and register and unregister go through
        // the same context.
        this.context = context.getApplicationContext();
    }

    public void setHost(String host) {
        PrefsStore.putString(context, KEY_GATEWAY, host);
    }

    public String getHost() {
        // Returned until a gateway has been stored.
        return PrefsStore.getString(context, KEY_GATEWAY, "192.72.1.1");
    }

    public void startTracking() {
        // A second call while tracking does nothing, so each instance has at most one receiver.
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                WifiManager wm = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                // Only connected events count; a disconnect keeps the last stored host.
                if (info == null || !info.isConnected() || wm == null) {
                    return;
                }
                String ssid = wm.getConnectionInfo().getSSID();
                DhcpInfo dhcp = wm.getDhcpInfo();
                // The SSID must contain "_DVR_" or "-e-", and a gateway of 0 means DHCP gave none.
                // Any other network leaves the host as it was.
                if (ssid != null && (ssid.contains("_DVR_") || ssid.contains("-e-")) && dhcp != null && dhcp.gateway != 0) {
                    setHost(WifiUtils.intToIp(dhcp.gateway));
                    AppLogger.debug("camera host " + getHost());
                }
            }
        };
        context.registerReceiver(receiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
    }

    /**
     * Without a receiver it does nothing, so stop may come twice or before startTracking. It must
     * be called on the instance that started tracking.
     */
    public void stop() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
