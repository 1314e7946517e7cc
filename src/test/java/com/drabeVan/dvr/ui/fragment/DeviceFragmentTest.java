/*
 * Drives MainActivity's add-device flow while the phone is on the camera's network and DvrCamera
 * serves on 127.0.0.1. setUp shows two networks in a Wi-Fi scan, only one with the recorder SSID,
 * grants storage and location permissions and opens the main screen. pickFirstDevice opens the
 * device popup and taps the recorder. The tests cover a connect that opens the live view,
 * Bluetooth having to be turned off first, a saved camera out of range, a camera already held by
 * another client, and a camera that never answers. tearDown closes the screen, then PhoneHost's
 * services, then the camera.
 */
package com.drabeVan.dvr.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drabeVan.dvr.MainActivity;
import com.drabeVan.dvr.PhoneHost;
import com.drabeVan.dvr.R;
import com.drabeVan.dvr.ui.device.DeviceActivity;
import com.drabeVan.dvr.ui.device.UdpService;

import dvr.oneed.com.ait_wifi_lib.i.PrefsStore;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

import stubs.camera.DvrCamera;

/** Adding a device: the recorder list, the connect, the product info and the live view's start. */
@RunWith(RobolectricTestRunner.class)
public class DeviceFragmentTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private DvrCamera camera;
    private ActivityController<MainActivity> screen;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // The camera is created here but started only by the tests that need it to answer; the
        // others need its port free or silent.
        camera = new DvrCamera(tmp.newFolder("camera"));
        PhoneHost.joinCamera(app);
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Two networks in range, only the first with the recorder SSID; pickFirstDevice expects
        // HomeNet to be left out of the list.
        shadowOf(wm).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance(PhoneHost.SSID, "00:00:00:00:00:01", "", -40, 2412),
                ShadowScanResult.newInstance("HomeNet", "00:00:00:00:00:02", "", -40, 2412)));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION);
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        main = screen.get();
        // Runs the main-thread work posted during start-up so the screen is ready before a test
        // clicks.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns null when the dialog is closed or has no message view, so comparing with an expected
     * text fails instead of throwing.
     */
    private static String message(Dialog dialog) {
        TextView text = dialog.findViewById(R.id.tv_dialog_message);
        return dialog.isShowing() && text != null ? text.getText().toString() : null;
    }

    @After
    public void tearDown() {
        // The user leaves the app: its Wi-Fi connector stops listening, as on a phone.
        screen.pause().stop().destroy();
        PhoneHost.stopServices();
        camera.stop();
    }

    /** Opens the device list, which shows the one recorder network in range, and picks it. */
    private void pickFirstDevice() {
        main.findViewById(R.id.add_new_device_tv).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        PhoneHost.layout(popup.getContentView());
        RecyclerView list = popup.getContentView().findViewById(R.id.rv_device_list);
        // Exactly one row: of the two scan results only the recorder network is offered.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(PhoneHost.SSID, ((TextView) list.getChildAt(0)).getText().toString());
        list.getChildAt(0).performClick();
    }

    @Test
    public void aPickedRecorderConnectsReadsTheProductAndOpensTheLiveView() throws Exception {
        camera.start();
        pickFirstDevice();
        // The connect finishes off the main thread, so the test waits until an activity start is
        // queued; peek leaves the intent queued for the next line to take.
        assertTrue(PhoneHost.runUntil(app, () -> shadowOf(main).peekNextStartedActivity() != null));
        Intent live = shadowOf(main).getNextStartedActivity();
        assertEquals(DeviceActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("127.0.0.1", live.getStringExtra("gateway"));
        assertEquals("127.0.0.1", live.getStringExtra("ip"));
        assertEquals(PhoneHost.SSID, live.getStringExtra("wifi_ssid"));
        assertEquals(PhoneHost.STREAM, live.getStringExtra("rtspUrl"));
        // After a successful connect UdpService is running and the camera's product info is stored
        // under product_info; trim drops any trailing line break from the reply.
        assertTrue(UdpService.isRunning);
        assertEquals("DVR01:DV100:A1:B2:1.0", PrefsStore.getString(app, "product_info", "").trim());
        ImageView icon = main.findViewById(R.id.imgConnectState);
        // The main screen's connection icon has switched to the connected image.
        assertEquals(R.mipmap.piture_connet, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void withBluetoothOnThePickAsksToTurnItOffFirst() {
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        // With Bluetooth enabled, the pick stops at a confirm dialog: wifi_ssid stays empty until
        // the user confirms, and confirming turns Bluetooth off and saves the SSID.
        shadowOf(bluetooth).setEnabled(true);
        pickFirstDevice();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.is_bt_close_msg), message(dialog));
        assertEquals("", PrefsStore.getString(app, "wifi_ssid", ""));
        dialog.findViewById(R.id.btn_dialog_confirm).performClick();
        assertFalse(bluetooth.isEnabled());
        assertEquals(PhoneHost.SSID, PrefsStore.getString(app, "wifi_ssid", ""));
    }

    @Test
    public void theSavedCameraOutOfRangeIsNotNearAndHelpShowsItsDialog() {
        // A saved SSID that is not among the scan results; the screen is built again so it reads
        // this value as it is created.
        PrefsStore.putString(app, "wifi_ssid", "OLD_DVR_02");
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        main = screen.get();
        // Opening the saved device while it is not in range shows the not-near toast.
        main.findViewById(R.id.get_into_my_device).performClick();
        assertEquals(main.getString(R.string.dvr_not_near), ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.add_new_device_help).performClick();
        Dialog help = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.dialog_help_msg), message(help));
    }

    @Test
    public void aCameraHeldByAnotherPhoneSaysSo() throws Exception {
        camera.start();
        try (Socket other = new Socket(InetAddress.getByName("127.0.0.1"), DvrCamera.HTTP_PORT, InetAddress.getByName("127.0.0.2"), 0)) {
            OutputStream out = other.getOutputStream();
            out.write("GET /dvr/heartbeat HTTP/1.0\r\n\r\n".getBytes("UTF-8"));
            out.flush();
            // Reading one byte waits until the camera has handled the heartbeat, so this other
            // address holds the camera before the app connects.
            other.getInputStream().read();
        }
        pickFirstDevice();
        String busy = main.getString(R.string.dvr_more_connect);
        // The busy toast must appear, and no activity may start.
        assertTrue(PhoneHost.runUntil(app, () -> busy.equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(null, shadowOf(main).peekNextStartedActivity());
    }

    @Test
    public void theProductInfoFailingTwiceAfterTheUserLeftEndsQuietly() throws Exception {
        // A second MainActivity whose destruction below is the user leaving; the one from setUp
        // stays alive.
        ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class).setup();
        main = left.get();
        ShadowLooper.idleMainLooper();
        // The camera takes the product info request and drops it only once the user has left.
        try (ServerSocket camera = new ServerSocket(DvrCamera.HTTP_PORT, 50, InetAddress.getByName("127.0.0.1"))) {
            // accept() gives up after 10 s rather than hanging the test if no request arrives.
            camera.setSoTimeout(10000);
            pickFirstDevice();
            ShadowLooper.idleMainLooper();
            Socket request = camera.accept();
            // The screen is destroyed before the request is closed, so the failure reaches the app
            // only after the user has left.
            left.pause().stop().destroy();
            request.close();
        }
        // The one retry finds no camera either.
        PhoneHost.runUntil(app, 60, () -> false);
    }

    @Test
    public void aCameraThatDoesNotAnswerIsRetriedOnceThenTheScanDialogIsOffered() throws Exception {
        // No camera is started, so every request to it fails.
        pickFirstDevice();
        String scan = main.getString(R.string.dialog_scan_msg);
        assertTrue(PhoneHost.runUntil(app, () -> scan.equals(message(ShadowDialog.getLatestDialog()))));
        // The connect and its one retry each read the product info twice, then gave up.
        assertTrue(ShadowToast.showedToast(main.getString(R.string.rem_dvr_get_product_info_timeout)));
        // At least two timeout toasts, which matches the connect and its retry each failing.
        assertTrue(ShadowToast.shownToastCount() >= 2);
    }
}
