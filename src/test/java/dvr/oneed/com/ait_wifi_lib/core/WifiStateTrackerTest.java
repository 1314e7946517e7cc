/*
 * Checks under Robolectric that a WifiStateTracker, once startTracking is called, replaces the
 * stored host only when the joined network has a recorder-style name, and leaves it alone after
 * stop. The join helper fakes a Wi-Fi connection by giving the shadow WifiManager an SSID and a
 * DHCP gateway. It then broadcasts the network-state change and drains the main looper, so the
 * receiver has run before the caller asserts.
 */
package dvr.oneed.com.ait_wifi_lib.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WifiStateTrackerTest {

    /** Joining a recorder network stores its gateway as the host every tracker reads; others do not. */
    @Test
    public void trackingStoresTheRecorderGateway() {
        Application app = RuntimeEnvironment.getApplication();
        WifiStateTracker tracker = new WifiStateTracker(app);
        // Seeds a known host so the first join, on a network with no recorder name, can be seen to
        // leave it untouched.
        tracker.setHost("10.0.0.9");
        tracker.startTracking();
        join(app, "\"home\"", 0x0101A8C0);
        // A fresh tracker reads the host, which shows the value is stored where every instance
        // reads it, not only in this object.
        assertEquals("10.0.0.9", new WifiStateTracker(app).getHost());
        join(app, "\"CAM_DVR_01\"", 0x0100007F);
        assertEquals("127.0.0.1", new WifiStateTracker(app).getHost());
        tracker.stop();
        // After stop, even a recorder-style SSID with a different gateway leaves the stored host
        // at 127.0.0.1.
        join(app, "\"X_DVR_02\"", 0x0201A8C0);
        assertEquals("127.0.0.1", new WifiStateTracker(app).getHost());
    }

    private static void join(Application app, String ssid, int gateway) {
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wm).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = gateway;
        shadowOf(wm).setDhcpInfo(dhcp);
        Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        NetworkInfo net = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The SSID, quoted as given, is also put in NetworkInfo's extra info, so the name is
        // present both there and in WifiInfo.
        shadowOf(net).setExtraInfo(ssid);
        intent.putExtra(WifiManager.EXTRA_NETWORK_INFO, net);
        app.sendBroadcast(intent);
        // Delivers the broadcast before join returns, so the assertion that follows sees the
        // receiver's effect.
        ShadowLooper.idleMainLooper();
    }
}
