/*
 * Joins the device to a named Wi-Fi network and reports the outcome to a Listener. connect or
 * connectQuietly first saves the credentials to PrefsStore. If the device is already on that SSID,
 * the current addresses are reported at once. Otherwise a WifiConfiguration is written, re-added
 * or re-enabled, and WifiManager is asked to join it. The outcome then arrives as WifiStateEvent
 * posts on the default EventBus, handled on a background thread. A connected event cancels
 * timeoutTask, calls onConnected and saves the joined network, while timeoutTask, run on the
 * supplied handler, stops the events and may report an error.
 */
package dvr.oneed.com.ait_wifi_lib.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import dvr.oneed.com.ait_wifi_lib.R;
import dvr.oneed.com.ait_wifi_lib.b.PasswordDialog;
import dvr.oneed.com.ait_wifi_lib.core.WifiStateTracker;
import dvr.oneed.com.ait_wifi_lib.g.WifiStateEvent;
import dvr.oneed.com.ait_wifi_lib.i.AppLogger;
import dvr.oneed.com.ait_wifi_lib.i.PrefsStore;
import dvr.oneed.com.ait_wifi_lib.i.WifiUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WifiConnector {
    /**
     * These are compared with event.getState() in onEventBackgroundThread, where only
     * STATE_CONNECTED and STATE_CONNECTING change behaviour.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;

    /**
     * connect posts timeoutTask with this delay only on the path that actually starts a join.
     */
    public static final int CONNECT_TIMEOUT_MS = 20 * 1000;
    Context context;
    WifiManager wifiManager;
    private final ConnectivityManager connectivityManager;
    private NetworkInfo networkInfo;
    /**
     * Because the field is static, constructing another WifiConnector reloads it from preferences
     * for every instance.
     */
    private static String ssid;
    private String password;
    public Listener listener;
    private String gateway;

    private WifiStateTracker stateTracker;
    public int connectState;
    /**
     * Only the first CONNECTING event clears this, and nothing here sets it back, so the 15 s
     * re-arm of timeoutTask happens once per instance.
     */
    boolean firstConnecting=true;
    public Handler handler;
    public PasswordDialog dialog;

    public WifiConnector(Context context, Handler handler) {
        this.context = context;
        wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager !=null ) {
            networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        }
        this.handler=handler;
        // When nothing has been saved, ssid starts empty, while password and gateway fall back to
        // the fixed defaults given here.
        ssid = PrefsStore.getString(context, "wifi_ssid", "");
        password = PrefsStore.getString(this.context, "wifi_pwd", "1234567890");
        gateway = PrefsStore.getString(context, "wifi_gateway", "192.72.1.1");
        // Registering here lets WifiStateEvent posts reach this instance before connect is called.
        register();

        stateTracker=new WifiStateTracker(this.context);

        // Cancelling the dialog stops event delivery and drops the listener, so a later connected
        // event or timeout reports to no one.
        dialog=new PasswordDialog(this.context,this.context.getResources().getString(R.string.add_device_dvr), new PasswordDialog.CancelListener() {
            @Override
            public void onCancel() {
                unregister();
                listener = null;
                if(dialog != null&& dialog.isShowing())dialog.dismiss();
            }

        });
    }

    /**
     * Zeroing lastEventTime makes the next CONNECTED event after a re-register count as the first
     * one.
     */
    public void unregister() {
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
        lastEventTime=0;
    }

    public void register() {
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        lastEventTime=0;
    }

    /**
     * Turns Wi-Fi on if needed, stores and saves the credentials, registers for events and shows
     * the dialog before choosing between the shortcut and a full join.
     */
    public void connect(Context context, String ssid, String password) {

        if (!wifiManager.isWifiEnabled()) wifiManager.setWifiEnabled(true);

        this.context = context;
        setCredentials(ssid, password);
        register();
        // Saving before the attempt means the next construction reloads the requested network even
        // if the join never finishes.
        PrefsStore.putString(this.context, "wifi_ssid", this.ssid);
        PrefsStore.putString(this.context, "wifi_pwd", this.password);

        if(dialog!=null&&!dialog.isShowing())dialog.show();

        // If already connected to this station, don't reconnect
        if (WifiUtils.isConnectedToSsid(wifiManager, context, ssid)) {
            // On the shortcut, the reported ssid is the joined network's name with quotes removed,
            // so "\"CAM\"" becomes CAM. The 2 s timeoutTask then unregisters, and it reports an
            // error only if the dialog has been hidden.
            DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();

            NetworkInfo activeInfo = connectivityManager.getActiveNetworkInfo();
            // With no active network, this returns with the dialog showing and no timeout posted.
            if(activeInfo==null)return;

            String wifiSsid = activeInfo.getExtraInfo();
            if (!TextUtils.isEmpty(wifiSsid)) {
                this.ssid = wifiSsid.replace("\"", "");
            } else {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                String currentSsid = wifiInfo.getSSID();

                if (!TextUtils.isEmpty(currentSsid)) {
                    this.ssid = currentSsid.replace("\"", "");
                }
            }
            if (listener != null) {
                listener.onConnected(WifiUtils.intToIp(dhcpInfo.gateway), WifiUtils.intToIp(dhcpInfo.ipAddress), this.ssid, this.password);
            }
            handler.removeCallbacks(timeoutTask);
            handler.postDelayed(timeoutTask, 2 *1000);
            return;
        }
        // Removing the callback before posting leaves exactly one pending timeout, measured from
        // this call.
        handler.removeCallbacks(timeoutTask);
        handler.postDelayed(timeoutTask, CONNECT_TIMEOUT_MS);

        this.ssid = ssid;
        this.password = password;

        // Create configuration
        WifiConfiguration wc = new WifiConfiguration();
        // WifiManager expects the SSID and pre-shared key in double quotes, so an ssid of CAM is
        // stored as "\"CAM\"".
        wc.SSID = String.format("\"%s\"", this.ssid);
        wc.preSharedKey = String.format("\"%s\"", this.password);

        // Check if configuration was already set to the network
        if (WifiUtils.findConfiguredNetwork(this.ssid, wifiManager) != null) {
            // Get the network ID
            int netID = WifiUtils.findConfiguredNetwork(this.ssid, wifiManager).networkId;
            if (netID >= 0) {
                // On SDK 23 and above, the saved entry is removed and a fresh one is added with a
                // new priority. If addNetwork returns -1, the method returns and the pending
                // timeout ends the attempt. Below 23, the saved entry is re-enabled with
                // enableNetwork(netID, true) between disconnect and reconnect.
                if (Build.VERSION.SDK_INT >= 23) {
                    wifiManager.removeNetwork(netID);
                    wifiManager.saveConfiguration();
                    wc.status = WifiConfiguration.Status.ENABLED;
                    wc.hiddenSSID = false;
                    assignPriority(wc);
                    netID = wifiManager.addNetwork(wc);
                    if (netID == -1) {
                        return;
                    }
                    WifiUtils.enableNetworkWithRetry(wifiManager, netID);
                } else {
                    if (Build.VERSION.SDK_INT < 23 && Build.VERSION.SDK_INT >= 19) {
                        wifiManager.disconnect();
                        wifiManager.enableNetwork(netID, true);
                        wifiManager.reconnect();
                    } else {
                        wifiManager.disconnect();
                        wifiManager.enableNetwork(netID, true);
                        wifiManager.reconnect();
                    }
                }
            }
        } else {

            // Set configuration status to enabled and not hidden
            wc.status = WifiConfiguration.Status.ENABLED;
            wc.hiddenSSID = false;

            // Assign priority to configuration for SDK 19+
            if (Build.VERSION.SDK_INT >= 19) {
                // A priority above every saved network gives this entry precedence when the system
                // picks among known networks.
                assignPriority(wc);
            }

            // Add the configuration
            int netID = wifiManager.addNetwork(wc);
            if (netID == -1) {
                return;
            }

            WifiUtils.enableNetworkWithRetry(wifiManager, netID);

        }

    }

    /**
     * The new priority is one above the current maximum; for example, saved priorities 3 and 7
     * give 8. Past 9000, every saved network is renumbered and this one gets the next free value.
     */
    public WifiConfiguration assignPriority(WifiConfiguration config) {
        int priority = getMaxPriority() + 1;

        if (priority > 9000) {
            priority = reorderPriorities();
        }

        config.priority = priority;

        wifiManager.updateNetwork(config);

        return config;
    }

    /**
     * A null list from getConfiguredNetworks yields 40. An empty list yields 0, so the first added
     * network gets priority 1.
     */
    private int getMaxPriority() {
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        Iterator<WifiConfiguration> iterator = null;

        if (configs != null) {
            iterator = configs.iterator();
        }

        int maxPriority = 0;

        if (iterator != null) {
            while (iterator.hasNext()) {
                WifiConfiguration config = iterator.next();

                if (config.priority > maxPriority) {
                    maxPriority = config.priority;
                }
            }
        } else {
            maxPriority = 40;
        }

        return maxPriority;
    }

    /**
     * Sorts saved networks by ascending priority and renumbers them 0 to size-1, keeping their
     * order. For example, 9001, 5 and 12 become 2, 0 and 1, and the method returns 3, one above
     * the new highest value.
     */
    private int reorderPriorities() {
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();

        sortByPriority(configs);

        int size = configs.size();

        for (int i = 0; i < size; i++) {
            WifiConfiguration config = configs.get(i);
            config.priority = i;

            wifiManager.updateNetwork(config);
        }

        wifiManager.saveConfiguration();

        return size;
    }

    private void sortByPriority(List<WifiConfiguration> configs) {
        Collections.sort(configs, new PriorityComparator());
    }

    /**
     * Orders configurations by ascending priority, using the difference of the two values as the
     * sign.
     */
    class PriorityComparator implements Comparator<Object> {

        @Override
        public int compare(Object lhs, Object rhs) {
            return comparePriority((WifiConfiguration) lhs, (WifiConfiguration) rhs);
        }

        public int comparePriority(WifiConfiguration lhs, WifiConfiguration rhs) {
            return lhs.priority - rhs.priority;
        }
    }

    /**
     * Unlike connect, this never shows the dialog or posts the timeout; on the already-connected
     * path it only stops event delivery 2 s later.
     */
    public void connectQuietly(Context context, String ssid, String password) {

        if (!wifiManager.isWifiEnabled()) wifiManager.setWifiEnabled(true);


        PrefsStore.putString(this.context, "wifi_ssid", this.ssid);
        PrefsStore.putString(this.context, "wifi_pwd", this.password);

        // If already connected to this station, don't reconnect
        if (WifiUtils.isConnectedToSsid(wifiManager, context, ssid)) {
            DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();

            NetworkInfo activeInfo = connectivityManager.getActiveNetworkInfo();
            if(activeInfo==null)return;
            // As in connect, the SSID falls back to WifiInfo when ExtraInfo is missing.
            this.ssid = WifiUtils.getNetworkName(activeInfo, wifiManager).replace("\"", "");
            if (listener != null) {
                listener.onConnected(WifiUtils.intToIp(dhcpInfo.gateway), WifiUtils.intToIp(dhcpInfo.ipAddress), this.ssid, this.password);
            }
            handler.removeCallbacks(timeoutTask);
            // Only event delivery ends after 2 s: a connection already made reports no error.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    unregister();
                }
            }, 2 *1000);
            return;
        }

        // Registration happens only on the join path, since the shortcut above has already
        // reported its result.
        register();
        this.ssid = ssid;
        this.password = password;
        PrefsStore.putString(this.context, "wifi_ssid", this.ssid);
        PrefsStore.putString(this.context, "wifi_pwd", this.password);
        // Create configuration
        WifiConfiguration wc = new WifiConfiguration();
        wc.SSID = String.format("\"%s\"", this.ssid);
        wc.preSharedKey = String.format("\"%s\"", this.password);

        // Check if configuration was already set to the network
        if (WifiUtils.findConfiguredNetwork(this.ssid, wifiManager) != null) {
            // Get the network ID
            int netID = WifiUtils.findConfiguredNetwork(this.ssid, wifiManager).networkId;

            // Initiate connection to an existing network

            if (Build.VERSION.SDK_INT >= 23) {
                // This is the same SDK split as in connect, except that the re-added network
                // receives no priority here.
                wifiManager.removeNetwork(netID);
                wifiManager.saveConfiguration();
                wc.status = WifiConfiguration.Status.ENABLED;
                wc.hiddenSSID = false;
                netID = wifiManager.addNetwork(wc);
                WifiUtils.enableNetworkWithRetry(wifiManager, netID);
            } else {
                if (Build.VERSION.SDK_INT < 23 && Build.VERSION.SDK_INT >= 19) {
                    wifiManager.disconnect();
                    wifiManager.enableNetwork(netID, true);
                    wifiManager.reconnect();
                } else {
                    wifiManager.disconnect();
                    wifiManager.enableNetwork(netID, true);
                    wifiManager.reconnect();
                }

            }
        } else {

            // Set configuration status to enabled and not hidden
            wc.status = WifiConfiguration.Status.ENABLED;
            wc.hiddenSSID = false;

            // Add the configuration
            int netID = wifiManager.addNetwork(wc);
            WifiUtils.enableNetworkWithRetry(wifiManager, netID);
        }
    }

    /**
     * Sets the fields only; nothing is saved and no connection starts.
     */
    public void setCredentials(String ssid, String password) {
        this.ssid = ssid;
        this.password = password;
    }


    /**
     * Runs on the handler after 20 s from connect, 15 s after the first connecting event, or 2 s
     * after connect's already-connected shortcut. It stops event delivery first. The error is
     * reported only while the dialog is hidden and a listener is set.
     */
    Runnable timeoutTask =new Runnable() {
        @Override
        public void run() {
            unregister();

            if(dialog!=null&&!dialog.isShowing()&&listener!=null) {
                listener.onConnectError(0,"pwd is null,input the pwd");
            }
        }
    };
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * onConnected can run on the calling thread from the two shortcuts, or on the EventBus
     * background thread after a connected event.
     */
    public interface Listener {
        void onConnected(String gateway, String ip, String ssid, String password);

        void onConnectError(int code, String message);
    }

    /**
     * Holds the uptime of the last CONNECTED event that started a debounce window; 0 means no
     * window is open.
     */
    long lastEventTime=0;
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventBackgroundThread(WifiStateEvent event) {
        if (event.getState() == STATE_CONNECTED) {
            // Ignore a second "connected" event arriving within 1.2 seconds
            if(lastEventTime==0)lastEventTime=SystemClock.uptimeMillis();
            else {
                if(SystemClock.uptimeMillis()-lastEventTime<1200){
                    lastEventTime=0;
                    return;
                }
            }
            // The event's WifiManager replaces the stored one for these reads and for
            // saveCurrentNetwork.
            wifiManager = event.getWifiManager();
            handler.removeCallbacks(timeoutTask);

            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
            // ip and gatewayIp feed only the log line, while the listener receives values read
            // from DhcpInfo.
            String ip = WifiUtils.intToIp(wifiInfo.getIpAddress());
            String gatewayIp = WifiUtils.intToIp(dhcpInfo.gateway);
            AppLogger.info(wifiInfo.getSSID() + "###" + ip + "###" + gatewayIp);
            stateTracker.stop();
            if (listener != null) {
                listener.onConnected(WifiUtils.intToIp(dhcpInfo.gateway), WifiUtils.intToIp(dhcpInfo.ipAddress), this.ssid, this.password);
            }
            // saveCurrentNetwork unregisters, so no further events arrive until register is called
            // again.
            saveCurrentNetwork();
        }else if(event.getState()==STATE_CONNECTING){
            if(firstConnecting){
                firstConnecting=false;
                handler.removeCallbacks(timeoutTask);
                // Replaces whatever deadline was pending, either later or earlier, with 15 s from
                // this first connecting event.
                handler.postDelayed(timeoutTask,15*1000);
            }
        }
        // Every event state is logged here except a dropped duplicate, which returns before
        // reaching this line.
        AppLogger.debug("onEventAsync收到了消息--wifiConnect---：" + event.getState());
    }

    /**
     * Reads DhcpInfo and stops event delivery before checking the active network. With no active
     * network, nothing is saved, but events have already stopped.
     */
    public void saveCurrentNetwork() {
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        unregister();
        NetworkInfo activeInfo = connectivityManager.getActiveNetworkInfo();
        if(activeInfo==null)return;
        // This updates the shared static SSID with the name of the network actually joined, from
        // WifiInfo when ExtraInfo is missing.
        ssid = WifiUtils.getNetworkName(activeInfo, wifiManager).replace("\"", "");
        PrefsStore.putString(this.context, "wifi_gateway", WifiUtils.intToIp(dhcpInfo.gateway));
        PrefsStore.putString(context, "wifi_ssid", ssid);
        PrefsStore.putString(context, "wifi_pwd", password);

    }

    /**
     * The isShowing checks make repeated show or hide calls harmless. Hiding the dialog is also
     * what lets timeoutTask report its error.
     */
    public void showDialog() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }

    }

    public void hideDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
