package com.drabeVan.dvr.ui.device;

import android.app.Service;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.zhy.http.okhttp.callback.StringCallback;

import dvr.oneed.com.ait_wifi_lib.api.DvrApi;
import dvr.oneed.com.ait_wifi_lib.i.AppLogger;
import dvr.oneed.com.ait_wifi_lib.i.WifiUtils;

import okhttp3.Call;

/**
 * Keeps the camera session alive: a heartbeat request (tagged "heartbeat") every
 * HEARTBEAT_MS while the phone is on the camera's Wi-Fi, so the camera keeps this phone as its
 * client. Off that network there is no session: the service stops itself.
 */
public class DvrInitService extends Service {
    public static final long HEARTBEAT_MS = 5000;
    /**
     * Beats and Wi-Fi checks run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable beat = new Runnable() {
        @Override
        public void run() {
            // The check runs on every beat, so leaving the camera's Wi-Fi ends the loop within 5
            // s.
            if (!WifiUtils.isDvrConnected((WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE), DvrInitService.this)) {
                stopSelf();
                return;
            }
            DvrApi.getInstance().heartbeat(getApplicationContext(), new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    AppLogger.debug("heartbeat onError " + e);
                }

                @Override
                public void onResponse(String response) {
                    AppLogger.debug("heartbeat " + response);
                }
            });
            // The next beat is scheduled at send time, not on reply. A slow camera can therefore
            // have several beats in flight.
            handler.postDelayed(this, HEARTBEAT_MS);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Removing first keeps repeated start calls from running two loops.
        handler.removeCallbacks(beat);
        handler.post(beat);
        // A restart after the process is killed gives a null intent. The intent is not read, so
        // the loop simply resumes.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // stopSelf ends up here, so the pending beat is cancelled.
        handler.removeCallbacks(beat);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
