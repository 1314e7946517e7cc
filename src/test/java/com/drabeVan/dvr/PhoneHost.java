package com.drabeVan.dvr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.drabeVan.dvr.constant.Constant;

import dvr.oneed.com.ait_wifi_lib.config.AppConfig;
import dvr.oneed.com.ait_wifi_lib.core.WifiStateTracker;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.util.DataSource;

/**
 * The phone's side of the tests and of the start: its storage, files in the app's folders, the
 * camera's Wi-Fi, the media it plays, the services it runs and its clock.
 */
public final class PhoneHost {
    public static final String SSID = "CAM_DVR_01";
    public static final String STREAM = "rtsp://127.0.0.1/liveRTSP/v3";
    /**
     * Static, so it is shared by every caller until stopServices clears it.
     */
    private static final List<ServiceController<?>> services = new ArrayList<>();

    private PhoneHost() {
    }

    /**
     * A phone keeps one external storage for the app's life; Robolectric makes one per test while
     * AppConfig keeps the first. The storage is put back where AppConfig's folders are, mounted,
     * and the app's folders are emptied.
     */
    public static void resetStorage() throws Exception {
        // The new root is the parent of LIB_BASE_DIR, so paths AppConfig worked out once still
        // resolve under it.
        ShadowEnvironment.setExternalStorageDirectory(new File(AppConfig.LIB_BASE_DIR).getParentFile().toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // FileProvider keeps its path strategies in the static sCache. One built in an earlier
        // test would still map to that test's storage root.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        for (String dir : new String[]{AppConfig.LIB_BASE_DIR, Constant.BASE_DIR}) {
            delete(new File(dir));
        }
    }

    /**
     * Deletes depth first, because File.delete fails on a non-empty directory. A missing path
     * lists null and its delete returns false, so nothing is thrown.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /** A file of a few bytes in dir, last modified at time (ms). */
    public static File file(String dir, String name, long time) throws Exception {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The content is the name's bytes, so the file is never empty.
            out.write(name.getBytes("UTF-8"));
        }
        // Set after the stream closes, because writing moves the modified time.
        file.setLastModified(time);
        return file;
    }

    /** A real JPEG photo in one solid colour in dir (tests that look at it draw natively). */
    public static File photo(String dir, String name, long time, int color) throws Exception {
        File file = file(dir, name, time);
        Bitmap picture = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        // Overwrites the bytes written by file() with the JPEG, so the time has to be set again
        // below.
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        file.setLastModified(time);
        return file;
    }

    /**
     * Whether view comes to show a picture of that colour (the middle of it, JPEG's loss allowed)
     * once Glide's load and fade end, waiting up to 10 s: the placeholder is grey.
     */
    public static boolean shows(final ImageView view, final int color) throws InterruptedException {
        BooleanSupplier shown = () -> {
            Drawable drawable = view.getDrawable();
            // Glide's fade wraps the old and new pictures in a TransitionDrawable. Layer 1 is the
            // loaded picture and layer 0 is the grey placeholder.
            if (drawable instanceof TransitionDrawable) {
                drawable = ((TransitionDrawable) drawable).getDrawable(1);
            }
            Bitmap picture = drawable instanceof GlideBitmapDrawable ? ((GlideBitmapDrawable) drawable).getBitmap()
                    : drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
            if (picture == null) {
                return false;
            }
            // Only the centre pixel is compared. Each channel must be within 7 to absorb JPEG
            // error at quality 90, so red 255 read back as 250 still matches.
            int pixel = picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
            return Math.abs(Color.red(pixel) - Color.red(color)) < 8
                    && Math.abs(Color.green(pixel) - Color.green(color)) < 8 && Math.abs(Color.blue(pixel) - Color.blue(color)) < 8;
        };
        idleUntil(shown);
        // Checked once more after waiting, so a timeout returns false instead of throwing.
        return shown.getAsBoolean();
    }

    /**
     * The phone joins the camera's network (SSID with _DVR_, DHCP gateway 127.0.0.1, address
     * 127.0.0.1), which is in range, and the app's tracker stores the camera's host.
     */
    public static void joinCamera(Application app) {
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // One scan result at -40 dBm on 2412 MHz puts the camera's SSID in range.
        shadowOf(wm).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance(SSID, "00:00:00:00:00:01", "", -40, 2412)));
        WifiInfo info = ShadowWifiInfo.newInstance();
        // WifiInfo is given the SSID in double quotes, the form Android reports for a connected
        // network.
        shadowOf(info).setSSID("\"" + SSID + "\"");
        shadowOf(wm).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        // DhcpInfo keeps the first octet in the low byte: 0x0100007F read from the low end is
        // 7F.00.00.01, which is 127.0.0.1.
        dhcp.gateway = 0x0100007F;
        dhcp.ipAddress = 0x0100007F;
        shadowOf(wm).setDhcpInfo(dhcp);
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(network).setExtraInfo("\"" + SSID + "\"");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network);
        shadowOf(cm).setActiveNetworkInfo(network);
        // Tracking starts before the broadcast and stops only after idleMainLooper has delivered
        // it.
        WifiStateTracker tracker = new WifiStateTracker(app);
        tracker.startTracking();
        Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intent.putExtra(WifiManager.EXTRA_NETWORK_INFO, network);
        app.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
        tracker.stop();
    }

    /** The media the phone can play: the camera's live stream and the app's two sounds. */
    public static void registerMedia(Context context) {
        // The stream lasts 3,600,000 ms (an hour) and is ready after 100 ms. Each sound lasts 300
        // ms and is ready at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM), new ShadowMediaPlayer.MediaInfo(3600000, 100));
        for (int sound : new int[]{R.raw.shutter, R.raw.record_short}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + context.getPackageName() + "/" + sound),
                    new ShadowMediaPlayer.MediaInfo(300, 0));
        }
    }

    /** The user allows what the activity asked for. */
    public static void allowPermissions(Activity activity) {
        // Also granted at application level, so later permission checks see them as held.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        shadowOf(activity.getApplication()).grantPermissions(asked);
        int[] results = new int[asked.length];
        java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        // The request code is read back from the last request, so the activity's own callback
        // branch runs.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, asked, results);
    }

    /** Answers the dialog on screen with its positive button. */
    public static void confirm() {
        // Needs a dialog on screen; with none, getLatestAlertDialog returns null.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted before returning.
        ShadowLooper.idleMainLooper();
    }

    /** Android runs the services the app started since the last call. */
    @SuppressWarnings("unchecked")
    public static void runServices(Application app) throws Exception {
        Intent intent;
        // getNextStartedService removes each intent as it returns it, so each start builds one
        // service. Services that start others during the loop are picked up by the same loop.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            // startId counts up from 1 across every controller held, so no two starts share an id.
            services.add(Robolectric.buildService(cls, intent).create().startCommand(0, services.size() + 1));
        }
    }

    /** Ends the services runServices started. */
    public static void stopServices() {
        for (ServiceController<?> service : services) {
            service.destroy();
        }
        // Cleared so a later call does not destroy the same controllers twice.
        services.clear();
    }

    /** Runs the main looper until done holds (at most 10 s), without moving the clock. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // 500 rounds of a 20 ms sleep give the 10 s bound. The sleep lets background threads
        // finish while the looper's clock stays put.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // One last idle runs whatever the final round posted.
        ShadowLooper.idleMainLooper();
    }

    /** The phone's clock runs on, 50 ms a step, until done holds (at most 1000 steps). */
    public static boolean runUntil(Application app, BooleanSupplier done) throws Exception {
        // 1000 steps of 50 ms is 50 s of phone time.
        return runUntil(app, 1000, done);
    }

    /** The phone's clock runs on, 50 ms a step, until done holds (at most steps steps). */
    public static boolean runUntil(Application app, int steps, BooleanSupplier done) throws Exception {
        for (int i = 0; i < steps; i++) {
            ShadowLooper.idleMainLooper();
            // Services the app started during the step are built before done is checked.
            runServices(app);
            if (done.getAsBoolean()) {
                return true;
            }
            // Real time for background threads between clock steps; the 50 ms step only moves the
            // looper's clock.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Checked again after the last step, so a condition met on that step still returns true.
        return done.getAsBoolean();
    }

    /** Lays a view out on a phone-sized screen so its lists bind their rows. */
    public static void layout(View view) {
        // Exactly 1080x1920 px, whatever screen the test's qualifiers set.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** The texts shown under view, in layout order. */
    public static List<String> texts(View view, List<String> out) {
        // Hidden subtrees, INVISIBLE or GONE, add nothing.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        // Empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
