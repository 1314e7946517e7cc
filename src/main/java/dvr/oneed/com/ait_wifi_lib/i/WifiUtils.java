/*
 * Static helpers around the Android Wi-Fi, connectivity and Bluetooth services, plus a few view
 * animations, used to find, remember and join a recorder's access point. saveWifiInfo stores the
 * current SSID, gateway and a fixed password under PrefsStore keys, and isDvrConnected and
 * connectDvrWifi read those keys back, so the save must run first for them to target a recorder.
 * Scan results carry plain SSIDs while configured networks carry quoted ones, which is why
 * findConfiguredNetwork wraps its argument in quotes. scanDevices picks out SSIDs containing "-e-"
 * or "_DVR_", and connectFirstAvailable skips those and two other markers to fall back to another
 * remembered network.
 */
package dvr.oneed.com.ait_wifi_lib.i;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import dvr.oneed.com.ait_wifi_lib.bean.Device;

import java.util.ArrayList;
import java.util.List;

public class WifiUtils {
    private static final String TAG = "DvrUtils";

    /**
     * 将int类型的IP转化成xx.xx.xx.xx的形式
     */
    public static String intToIp(int ip) {
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }

    /**
     * Checks only the results of the last scan, without starting a new one; the match is exact and
     * case-sensitive on the unquoted name.
     */
    public static boolean isSsidInScanResults(String ssid, WifiManager wm) {
        for (ScanResult result : wm.getScanResults()) {
            if (result.SSID.equals(ssid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null when the list is unavailable, when ssid is empty, or when nothing matches;
     * otherwise the first match wins. For example "Cam_DVR_01" matches a configured SSID stored as
     * "\"Cam_DVR_01\"".
     */
    public static WifiConfiguration findConfiguredNetwork(String ssid, WifiManager wm) {
        List<WifiConfiguration> configuredNetworks = wm.getConfiguredNetworks();
        if (configuredNetworks == null) {
            return null;
        }
        for (WifiConfiguration configuredNetwork : configuredNetworks) {
            if (!TextUtils.isEmpty(ssid) && configuredNetwork.SSID.equals("\"" + ssid + "\"")) {
                return configuredNetwork;
            }
        }
        return null;
    }
    public static void saveWifiInfo(WifiManager wManager, Context context) {
        DhcpInfo dhcpInfo = wManager.getDhcpInfo();
        // Quotes are stripped so the stored name has the same form as a scan result.
        String ssid = wManager.getConnectionInfo().getSSID().replace("\"", "");
        PrefsStore.putString(context, "wifi_gateway", WifiUtils.intToIp(dhcpInfo.gateway));  //保存网关
        PrefsStore.putString(context, "wifi_ssid", ssid);  //保存wifi名称
        // The stored password is this fixed value, whatever the network actually uses;
        // connectDvrWifi falls back to the same value.
        PrefsStore.putString(context, "wifi_pwd", "1234567890");
    }

    /**
     * True only when Wi-Fi is connected and the current network name contains the saved SSID.
     * Because the test is a substring test, quotes around the name do not matter: saved
     * "Cam_DVR_01" matches "\"Cam_DVR_01\"".
     */
    public static boolean isDvrConnected(WifiManager wm, Context context) {
        String dvrSsid = PrefsStore.getString(context, "wifi_ssid", "");
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo wifiNetworkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo activeInfo = cm.getActiveNetworkInfo();
        // An empty saved SSID means saveWifiInfo never ran, so no recorder can be matched.
        if (TextUtils.isEmpty(dvrSsid)) {
            return false;
        }
        if (activeInfo == null) {
            return false;
        }
        boolean connected = false;
        // wifiNetworkInfo is not null-checked, so a device without a Wi-Fi network type would throw here.
        if (wifiNetworkInfo.isConnected()) {
            String extraInfo = getNetworkName(activeInfo, wm);
            Log.i(TAG, "iSDvrConnect: 103---" + extraInfo);
            AppLogger.debug(extraInfo + "####" + dvrSsid + "------iSDvrConnect");
            // contains rather than equals, because getNetworkName may return the name still
            // wrapped in quotes.
            if (!TextUtils.isEmpty(extraInfo) && extraInfo.contains(dvrSsid)) {
                connected = true;
            }
        }
        return connected;
    }

    /**
     * Same test as isDvrConnected, but against the caller's ssid instead of the saved one.
     */
    public static boolean isConnectedToSsid(WifiManager wm, Context context, String ssid) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo wifiNetworkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo activeInfo = cm.getActiveNetworkInfo();
        if (activeInfo == null) {
            return false;
        }
        boolean connected = false;
        if (wifiNetworkInfo.isConnected()) {
            String extraInfo = getNetworkName(activeInfo, wm);
            Log.i(TAG, "iSDvrConnect: ssid---" + extraInfo);
            AppLogger.debug(extraInfo + "####" + ssid + "------iSDvrConnect");
            if (!TextUtils.isEmpty(extraInfo) && extraInfo.contains(ssid)) {
                connected = true;
            }
        }
        return connected;
    }

    /**
     * The network's name: its extra info, or the current SSID when it carries none, as on newer
     * phones. Either may still be wrapped in quotes.
     */
    public static String getNetworkName(NetworkInfo info, WifiManager wm) {
        String name = info.getExtraInfo();
        return TextUtils.isEmpty(name) ? wm.getConnectionInfo().getSSID() : name;
    }

    public static boolean isWifiNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Looks only at the Wi-Fi network's own state, not at whether Wi-Fi is the active network.
        if (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Walks the last scan results in order and joins the first network that has a saved
     * configuration and is not recorder-like, then stops; if none qualifies, nothing happens.
     */
    public static void connectFirstAvailable(WifiManager wm) {
        for (ScanResult result : wm.getScanResults()) {
            if (result.SSID.contains("360行车记录仪")
                    || result.SSID.contains("_DDPai_")
                    || result.SSID.contains("-e-") || result.SSID.contains("_DVR_")) {
                continue;
            }
            WifiConfiguration wc = findConfiguredNetwork(result.SSID, wm);
            if (wc != null) {
                int netId = findConfiguredNetwork(result.SSID, wm).networkId;
                // From KitKat on, the retry loop is used; older systems go through connectToSsid,
                // which also turns Wi-Fi off and on again.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    enableNetworkWithRetry(wm, netId);
                } else {
                    connectToSsid(wm, netId, result.SSID);
                }
                break;
            }
        }
    }

	/**
	 * Loops while enableNetwork fails. It leaves the loop when the configured list is unavailable,
	 * when netId is no longer configured, or when the status is WifiConfiguration.Status CURRENT
	 * (0) or DISABLED (1). On ENABLED (2) it disconnects, enables and reconnects, then tries
	 * again. The result is always false.
	 */
	public static boolean enableNetworkWithRetry(WifiManager wm, int netId) {
		while (!wm.enableNetwork(netId, true)) {
            if (wm.getConfiguredNetworks() == null) {
                break;
            }
            // The configured network is looked up by its network id.
            WifiConfiguration config = null;
            for (WifiConfiguration c : wm.getConfiguredNetworks()) {
                if (c.networkId == netId) {
                    config = c;
                }
            }
            if (config == null) {
                break;
            }
			// The int status is compared as its decimal text, so "2" stands for Status.ENABLED.
			String status = String.valueOf(config.status);
			AppLogger.log(status + "------ConnectNewWifi");
            if (wm.getConfiguredNetworks() == null) {
                break;
            }
			if (status.equals("0") || status.equals("1")) {
				break;
			} else if (status.equals("2")) {
				wm.disconnect();
				wm.enableNetwork(netId, true);
				wm.reconnect();
			}
		}
		return false;
	}
    public static boolean connectToSsid(WifiManager wm, int netId, String ssid) {
        WifiConfiguration wifiConfiguration = findConfiguredNetwork(ssid, wm);
        // The network id used is the one found by ssid.
        int configuredNetId = wifiConfiguration.networkId;
        AppLogger.debug("ConnectNewWifi18+-----" + configuredNetId);
        wm.enableNetwork(configuredNetId, true);
        wm.reconnect();
        // Before KitKat, Wi-Fi is switched off and on after the reconnect.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            wm.setWifiEnabled(false);
            wm.setWifiEnabled(true);
        }
        // Always returns false, whatever the calls above did.
        return false;
    }
    /**
     * Returns the reconnect result only on the paths that join the recorder network (joinDvr);
     * every other path returns false.
     */
    public static boolean connectDvrWifi(final WifiManager wm, final Context context, boolean joinDvr) {
        String dvrSsid = PrefsStore.getString(context, "wifi_ssid", "");
        String dvrPwd = PrefsStore.getString(context, "wifi_pwd", "1234567890");
        // Bluetooth is turned on first when the saved "bt_status" flag is set.
        if (PrefsStore.getBoolean(context, "bt_status", false)) {
            enableBluetooth();
        }
        int netId;
        WifiConfiguration wifiConfiguration = findConfiguredNetwork(dvrSsid, wm);
        if (wifiConfiguration != null) {
            netId = wifiConfiguration.networkId;
        } else {
            // -10 marks "no saved configuration"; addNetwork never hands out that id, so it cannot
            // be confused with a real one.
            netId = -10;
        }
        if (netId != -10) {  //wifi配置列表中找到上次连接过的设备
            // With a saved configuration, joining means disconnecting and then enabling it with
            // disableOthers set, so the phone prefers the recorder; the reconnect result is
            // returned.
            if (joinDvr) {
                wm.disconnect();
                wm.enableNetwork(netId, true);
                return wm.reconnect();
            }
            // Not joining: the recorder network is disabled, another remembered network is tried,
            // and the mode key "c_model" is set to "m_preview".
            wm.disableNetwork(netId);
            wm.disconnect();
            connectFirstAvailable(wm);
            PrefsStore.putString(context, "c_model", "m_preview");
        } else {   //上次连接过的设备需要重新配置
            // This branch runs only when no configuration was found, so a new one is made.
            if (joinDvr) {
                if (wifiConfiguration == null) {
                    wifiConfiguration = new WifiConfiguration();
                }
                // WifiConfiguration expects the SSID and pre-shared key inside double quotes, for
                // example "Cam_DVR_01" becomes "\"Cam_DVR_01\"".
                String quotedSsid = String.format("\"%s\"", dvrSsid);
                String quotedPass = String.format("\"%s\"", dvrPwd);
                wifiConfiguration.SSID = quotedSsid;
                wifiConfiguration.preSharedKey = quotedPass;
                wifiConfiguration.status = WifiConfiguration.Status.ENABLED;//关键,设置无线的状态
                wifiConfiguration.hiddenSSID = false;

                // The new configuration's id comes from addNetwork and is then enabled with other
                // networks disabled before reconnecting.
                int tempTargetNetId = wm.addNetwork(wifiConfiguration);
                    wm.disconnect();
                    wm.enableNetwork(tempTargetNetId, true);
                return wm.reconnect();  //重新连接用户配置的wifi
            } else {  //自动连接
                wm.disableNetwork(netId);
                wm.disconnect();
                connectFirstAvailable(wm);
                PrefsStore.putString(context, "c_model", "m_preview");
            }
        }
        return false;

    }
    public static void enableBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Enables the adapter only when it is off; the adapter switches on asynchronously, after
        // this returns.
        if (!adapter.isEnabled()) {
            adapter.enable();
        }

    }

    public static WifiManager.WifiLock createWifiLock(WifiManager wm, String tag) {
        // FULL_HIGH_PERF keeps the Wi-Fi radio in high-performance mode while the lock is held.
        return wm.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, tag);
    }

    public static void acquireLock(WifiManager.WifiLock wifiLock) {
        wifiLock.acquire();
    }

    public static void releaseLock(WifiManager.WifiLock wifiLock) {
        // Checking isHeld first avoids the exception a reference-counted WifiLock throws when it
        // is released more times than it was acquired.
        if (wifiLock.isHeld()) {
            wifiLock.release();
        }
    }

    public static boolean isLockHeld(WifiManager.WifiLock wifiLock) {
        return wifiLock.isHeld();
    }

    public static void stopImageAnimation(ImageView imageView, int defaultImgRes) {
        // The background must be an AnimationDrawable or the cast fails; afterwards the background
        // is cleared and the default image shown.
        AnimationDrawable animation = (AnimationDrawable) imageView.getBackground();
        if (animation != null) {
            animation.stop();
        }
        imageView.setBackground(null);
        imageView.setImageResource(defaultImgRes);
    }

    public static void playImageAnimation(ImageView imageView, int animationRes, boolean hasDefaultImg) {
        imageView.setVisibility(View.VISIBLE);
        imageView.setBackgroundResource(animationRes);
        final AnimationDrawable animation = (AnimationDrawable) imageView.getBackground();
        // Clearing the foreground bitmap lets the animated background show through.
        if (hasDefaultImg) {
            imageView.setImageBitmap(null);
        }
        // Started through post so the animation begins after the view is attached; starting an
        // AnimationDrawable earlier can leave it on its first frame.
        imageView.post(new Runnable() {
            @Override
            public void run() {
                animation.start();
            }
        });
    }

    /**
     * Stops the running animation and clears the background.
     */
    public static void stopViewAnimation(View view) {
        AnimationDrawable animation = (AnimationDrawable) view.getBackground();
        if (animation != null) {
            animation.stop();
        }
        view.setBackground(null);

    }

    public static void playViewAnimation(View view, int animationRes) {
        view.setBackgroundResource(animationRes);
        final AnimationDrawable animation = (AnimationDrawable) view.getBackground();
        // Posted for the same reason as in playImageAnimation.
        view.post(new Runnable() {
            @Override
            public void run() {
                animation.start();
            }
        });
    }

    public static ArrayList<Device> scanDevices(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        // startScan is asynchronous, so the results read next come from the previous completed
        // scan.
        wifiManager.startScan();
        // 得到扫描结果
        List<ScanResult> results = wifiManager.getScanResults();

        ArrayList<Device> data = new ArrayList<>();
        if (results == null) {
            return data;
        }
        // Each recorder-like SSID becomes a Device with select status 1; a null result list gives
        // an empty list.
        for (ScanResult result : results) {
            if (result.SSID.contains("-e-") || result.SSID.contains("_DVR_")) {
                Device device = new Device();
                device.setSsid(result.SSID);
                device.setSelectStatus(1);
                data.add(device);
            }
        }

        return data;
    }
}
