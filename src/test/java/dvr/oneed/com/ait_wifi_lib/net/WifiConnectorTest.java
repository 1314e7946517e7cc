/*
 * Drives WifiConnector under Robolectric with a main-looper Handler, faking the recorder network
 * in the shadow WifiManager and ConnectivityManager. The tests cover three cases. A connect
 * completes only once the network-state broadcast arrives; the listener then gets gateway, own IP,
 * SSID and password, which are also saved in PrefsStore. A quiet connect while already on the
 * network reports at once. Without the network, the error callback fires only once
 * CONNECT_TIMEOUT_MS has passed.
 */
package dvr.oneed.com.ait_wifi_lib.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import dvr.oneed.com.ait_wifi_lib.i.PrefsStore;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/** The camera network is the host's Wi-Fi state: SSID CAM_DVR_01, DHCP gateway 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WifiConnectorTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * With the Handler on the main looper, timers and posted work run only when a test idles that
     * looper, which makes the timeout test exact.
     */
    private final WifiConnector connector = new WifiConnector(context, new Handler(Looper.getMainLooper()));
    /**
     * Counted down by onConnected, so a test can wait a bounded time for success.
     */
    private final CountDownLatch connected = new CountDownLatch(1);
    private final String[] result = new String[1];

    @After
    public void tearDown() {
        // Runs after every test, failed ones included, so each connector is unregistered.
        connector.unregister();
    }

    private void listen() {
        connector.setListener(new WifiConnector.Listener() {
            @Override
            public void onConnected(String gateway, String ip, String ssid, String password) {
                // All four values are joined with spaces, so one assertion checks them together.
                result[0] = gateway + " " + ip + " " + ssid + " " + password;
                connected.countDown();
            }

            @Override
            public void onConnectError(int code, String message) {
                // Only the code is kept; a later success would overwrite it, so tests read result
                // at the moments that matter.
                result[0] = "error " + code;
            }
        });
    }

    /**
     * The phone is on the recorder network. Its NetworkInfo carries no extra info, as on newer
     * phones, so the network's name is only in WifiInfo.
     */
    private NetworkInfo onRecorderNetwork() {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("CAM_DVR_01");
        shadowOf(wm).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007F; // 127.0.0.1
        dhcp.ipAddress = 0x0200007F; // 127.0.0.2
        shadowOf(wm).setDhcpInfo(dhcp);
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network);
        shadowOf(cm).setActiveNetworkInfo(network);
        return network;
    }

    /** The phone joins the recorder network and the system announces it. */
    private void joinRecorderNetwork() {
        context.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, onRecorderNetwork()));
        // Idling delivers the broadcast to the connector before this method returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void connectedEventReportsTheCameraAndStoresIt() throws Exception {
        listen();
        connector.connect(context, "CAM_DVR_01", "pass1234");
        // Nothing is reported before the network-state broadcast, even though connect has been
        // called.
        assertNull(result[0]);

        joinRecorderNetwork();

        assertTrue(connected.await(5, TimeUnit.SECONDS));
        assertEquals("127.0.0.1 127.0.0.2 CAM_DVR_01 pass1234", result[0]);
        // The preferences may be written after onConnected, so the test polls up to 100 times at
        // 20 ms, about two seconds, before checking them.
        for (int i = 0; i < 100 && PrefsStore.getString(context, "wifi_gateway", "").isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertEquals("127.0.0.1", PrefsStore.getString(context, "wifi_gateway", ""));
        assertEquals("CAM_DVR_01", PrefsStore.getString(context, "wifi_ssid", ""));
        assertEquals("pass1234", PrefsStore.getString(context, "wifi_pwd", ""));
    }

    @Test
    public void aQuietConnectOnTheRecorderNetworkReportsItConnectedAndNoErrorAfter() {
        listen();
        onRecorderNetwork();
        connector.connectQuietly(context, "CAM_DVR_01", "pass1234");
        // The report arrives before any idling, and it carries 1234567890 as the password rather
        // than the pass1234 passed in.
        assertEquals("127.0.0.1 127.0.0.2 CAM_DVR_01 1234567890", result[0]);
        // Three seconds of idling lets any pending timer run; the unchanged result shows no error
        // callback follows the success.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("127.0.0.1 127.0.0.2 CAM_DVR_01 1234567890", result[0]);
    }

    @Test
    public void timeoutWithoutNetworkCallsTheErrorCallback() {
        listen();
        connector.connect(context, "CAM_DVR_02", "pass1234");
        connector.hideDialog();

        // At one second short of CONNECT_TIMEOUT_MS nothing has fired yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(WifiConnector.CONNECT_TIMEOUT_MS - 1000));
        assertNull(result[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The next second crosses the timeout, and onConnectError reports code 0.
        assertEquals("error 0", result[0]);
    }
}
