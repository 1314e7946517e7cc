package dvr.oneed.com.ait_wifi_lib.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import dvr.oneed.com.ait_wifi_lib.g.WifiStateEvent;
import dvr.oneed.com.ait_wifi_lib.i.AppLogger;
import dvr.oneed.com.ait_wifi_lib.i.WifiUtils;

import org.greenrobot.eventbus.EventBus;

public class WifiBrodCastReceiver extends BroadcastReceiver {
	/**
	 * The text intToIp produces for a gateway of 0, seen before DHCP has supplied one.
	 */
	public static final String ZERO_IP_ADDRESS = "0.0.0.0";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
			NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			DhcpInfo dhcpInfo = wm.getDhcpInfo();
			WifiInfo wifiInfo = wm.getConnectionInfo();


            // Requires both a connected state and a Wi-Fi network type before any checks on the
            // name.
            if (networkInfo != null && networkInfo.isConnected()
                    && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                AppLogger.debug(networkInfo.isConnected() + "@@@@@@" +
                        wifiInfo.getSSID() + "----" + WifiUtils.intToIp(dhcpInfo.gateway));
                // The name comes from the extra info or the current SSID and may keep its quotes;
                // indexOf finds the markers either way.
                String extraInfo = WifiUtils.getNetworkName(networkInfo, wm);
                if ((extraInfo.indexOf("_DVR_") != -1
                        || extraInfo.indexOf("-e-") != -1)
                        && !WifiUtils.intToIp(dhcpInfo.gateway).equals(ZERO_IP_ADDRESS)) {
                    // The event carries the WifiManager so subscribers can query the connection
                    // themselves.
                    EventBus.getDefault().post(new WifiStateEvent(WifiConnector.STATE_CONNECTED, wm));
                } else if (wifiInfo.getSSID().indexOf("-e-") == -1
                    || wifiInfo.getSSID().indexOf("-e-") == -1) {
                    WifiUtils.intToIp(dhcpInfo.gateway).equals(ZERO_IP_ADDRESS);
                }
            }

		} else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			NetworkInfo networkInfo  = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			DhcpInfo dhcpInfo = wm.getDhcpInfo();
			if (networkInfo != null && networkInfo.isConnected()) {
				int type = networkInfo.getType();
			}
		}
	}
}
