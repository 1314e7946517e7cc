package dvr.oneed.com.ait_wifi_lib.g;

import android.net.wifi.WifiManager;

/**
 * Wi-Fi state posted on EventBus by WifiBrodCastReceiver: 2 = joined a recorder network,
 * 1 = connecting.
 */
public class WifiStateEvent {
    /**
     * 2 or 1, as the class comment gives; no other value is named here.
     */
    private final int state;
    private final WifiManager wifiManager;

    public WifiStateEvent(int state, WifiManager wifiManager) {
        this.state = state;
        this.wifiManager = wifiManager;
    }

    public int getState() {
        return state;
    }

    public WifiManager getWifiManager() {
        return wifiManager;
    }
}
