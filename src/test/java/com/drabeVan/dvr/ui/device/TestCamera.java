package com.drabeVan.dvr.ui.device;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.drabeVan.dvr.PhoneHost;

import dvr.oneed.com.ait_wifi_lib.i.WifiUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import stubs.camera.DvrCamera;

/** Test host: the stand-in camera, and the phone on its Wi-Fi ("_DVR_" SSID, gateway 127.0.0.1). */
public final class TestCamera {
    private TestCamera() {
    }

    /**
     * Starts the camera before the phone joins its network, so the camera already answers once the
     * app sees the connection.
     */
    public static DvrCamera start(File media) throws IOException {
        DvrCamera camera = new DvrCamera(media);
        camera.start();
        Application app = RuntimeEnvironment.getApplication();
        PhoneHost.joinCamera(app);
        // As the app does on joining the camera network.
        WifiUtils.saveWifiInfo((WifiManager) app.getSystemService(Context.WIFI_SERVICE), app);
        return camera;
    }

    /** The camera's reply to /dvr/COMMAND (its buttons, seen from the host). */
    public static String command(String command) throws IOException {
        try (InputStream in = new URL("http://127.0.0.1/dvr/" + command).openStream()) {
            // The "\A" delimiter makes the whole reply one token; an empty reply makes next()
            // throw NoSuchElementException.
            return new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        }
    }

    /** Runs the main looper until done holds, for at most 20 s. */
    public static void await(BooleanSupplier done) {
        // The 20 s deadline is checked only between rounds, so the last round can run past it.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // idleFor also moves the looper clock 100 ms, so delayed posts come due; the short
            // sleep lets background threads make progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
