/*
 * Exercises the static WifiUtils helpers against Robolectric's shadow WifiManager and
 * ConnectivityManager. The tests cover three cases: scan results filtered to recorder SSIDs, the
 * SSID saved in PrefsStore under wifi_ssid recognised as the current network, and joining a
 * recorder that has no saved configuration. Each test sets the shadow state first, then calls a
 * helper and checks its result.
 */
package dvr.oneed.com.ait_wifi_lib.i;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import dvr.oneed.com.ait_wifi_lib.bean.Device;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WifiUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

    @Test
    public void scanDevicesKeepsOnlyRecorderNetworks() {
        // Two results have recorder-style names and one is a home network that must be dropped;
        // the assertions below show the scan order is kept in the result.
        shadowOf(wm).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("CAM_DVR_01", "00:00:00:00:00:01", "", -40, 2412),
                ShadowScanResult.newInstance("HomeNet", "00:00:00:00:00:02", "", -40, 2412),
                ShadowScanResult.newInstance("car-e-7", "00:00:00:00:00:03", "", -40, 2412)));

        ArrayList<Device> devices = WifiUtils.scanDevices(context);

        assertEquals(2, devices.size());
        assertEquals("CAM_DVR_01", devices.get(0).getSsid());
        assertEquals("car-e-7", devices.get(1).getSsid());
    }

    @Test
    public void recognisesTheStoredRecorderNetwork() {
        PrefsStore.putString(context, "wifi_ssid", "CAM_DVR_01");
        // With no active Wi-Fi network on the shadow, the stored SSID alone does not count as
        // connected.
        assertFalse(WifiUtils.isDvrConnected(wm, context));

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Android reports the SSID in double quotes while the stored value has none, so a true
        // result means the comparison ignores the quotes.
        shadowOf(wifi).setExtraInfo("\"CAM_DVR_01\"");
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);

        assertTrue(WifiUtils.isDvrConnected(wm, context));
        assertTrue(WifiUtils.isConnectedToSsid(wm, context, "CAM_DVR_01"));
        // Another recorder-style name does not match, so the check compares exact names.
        assertFalse(WifiUtils.isConnectedToSsid(wm, context, "CAM_DVR_02"));

        // Changing only the stored SSID turns the result false, so the check follows the
        // preference and not just any recorder-named network.
        PrefsStore.putString(context, "wifi_ssid", "OTHER_DVR");
        assertFalse(WifiUtils.isDvrConnected(wm, context));
    }

    @Test
    public void joiningARecorderWithNoSavedNetworkSavesAndEnablesOne() {
        PrefsStore.putString(context, "wifi_ssid", "CAM_DVR_01");
        assertTrue(WifiUtils.connectDvrWifi(wm, context, true));
        WifiConfiguration saved = WifiUtils.findConfiguredNetwork("CAM_DVR_01", wm);
        // No password is passed, yet the saved configuration holds 1234567890 in quotes, the form
        // WifiConfiguration.preSharedKey uses for a passphrase.
        assertEquals("\"1234567890\"", saved.preSharedKey);
        // The shadow records the last enableNetwork call; its first element is the network id,
        // which must match the configuration just saved.
        assertEquals(saved.networkId, (int) shadowOf(wm).getLastEnabledNetwork().first);
    }
}
