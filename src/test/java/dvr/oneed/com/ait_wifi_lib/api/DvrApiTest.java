package dvr.oneed.com.ait_wifi_lib.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.drabeVan.dvr.ui.device.UdpService;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import dvr.oneed.com.ait_wifi_lib.bean.FileBrowser;
import dvr.oneed.com.ait_wifi_lib.core.WifiStateTracker;
import dvr.oneed.com.ait_wifi_lib.data.local.FileBrowserLoader;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import okhttp3.Call;
import stubs.camera.DvrCamera;

/** The camera jobs, through DvrApi, UdpService and DvrDownloader against the stand-in camera. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(application = Application.class)
public class DvrApiTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private DvrCamera camera;
    private Application app;
    private WifiStateTracker tracker;
    private ServiceController<UdpService> udp;
    /**
     * Set by the UDP listener's callbacks and null until the first event arrives, which awaitEvent
     * waits for.
     */
    private final AtomicReference<String> eventUrl = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        camera = new DvrCamera(tmp.newFolder("camera"));
        camera.start();
        app = RuntimeEnvironment.getApplication();
        tracker = new WifiStateTracker(app);
        tracker.setHost("127.0.0.1");
    }

    @After
    public void tearDown() {
        if (udp != null) {
            // Only tests that called listen have a service to destroy.
            udp.destroy();
        }
        // The listener is static, so it is cleared to keep one test's listener from receiving the
        // next test's events.
        UdpService.setUdpListener(null);
        camera.stop();
    }

    @Test
    public void productInfoGivesTheDeviceId() {
        String reply = call(cb -> DvrApi.getInstance().getProductInfo(app, cb));
        assertTrue(reply.contains(WifiStateTracker.PRODUCT_MARKER));
        // The device id is what follows Camera.Menu.DeviceID=; for example DVR01:DV100:A1:B2:1.0
        // splits into the 5 fields required.
        String id = reply.split("Camera.Menu.DeviceID=")[1].trim();
        assertEquals(5, id.split(":").length);
    }

    @Test
    public void photoCommandSendsAnEventWhoseUrlDownloadsToAJpg() throws Exception {
        listen();
        assertTrue(call(cb -> DvrApi.getInstance().takePhoto(tracker, cb)).contains(WifiStateTracker.RESPONSE_OK));
        // The UDP event carries a path on the camera that download turns into a URL.
        File jpg = download(awaitEvent());
        assertTrue(jpg.getName().endsWith(".JPG"));
        assertNotNull(ImageIO.read(jpg));
    }

    @Test
    public void clipCommandSendsAnEventWhoseUrlDownloadsToAnMp4() throws Exception {
        listen();
        assertTrue(call(cb -> DvrApi.getInstance().captureVideo(tracker, cb)).contains(WifiStateTracker.RESPONSE_OK));
        File mp4 = download(awaitEvent());
        byte[] head = Files.readAllBytes(mp4.toPath());
        // An MP4 starts with a box whose type 'ftyp' is at bytes 4 to 7, after the 4-byte size;
        // ISO-8859-1 maps each byte to one char, so contains can look for the moov box in the raw
        // bytes.
        assertEquals("ftyp", new String(head, 4, 4, StandardCharsets.US_ASCII));
        assertTrue(new String(head, StandardCharsets.ISO_8859_1).contains("moov"));
    }

    @Test
    public void playbackListsTheFilesAndDeleteRemovesOne() {
        call(cb -> DvrApi.getInstance().takePhoto(tracker, cb));
        call(cb -> DvrApi.getInstance().takePhoto(tracker, cb));
        // Before enterPlayback the file list request does not return the OK response.
        assertFalse(call(cb -> DvrApi.getInstance().getFileList(app, DvrApi.DIR_PHOTO, 0, 10, null, cb))
                .contains(WifiStateTracker.RESPONSE_OK));
        assertTrue(call(cb -> DvrApi.getInstance().enterPlayback(app, cb)).contains(WifiStateTracker.RESPONSE_OK));
        List<FileBrowser> files = list();
        assertEquals(2, files.size());
        // Newest first, so PHOTO0002 comes before PHOTO0001; filePath points under /SD/ and
        // thumbPath under /thumb/ on the tracker's host.
        FileBrowser newest = files.get(0);
        assertEquals("PHOTO0002.JPG", newest.fileName);
        assertEquals("http://127.0.0.1/SD/Photo/PHOTO0002.JPG", newest.filePath);
        assertEquals("http://127.0.0.1/thumb/Photo/PHOTO0002.JPG", newest.thumbPath);
        // Deleting takes the file's path on the camera, /SD/Photo/NAME.
        assertTrue(call(cb -> DvrApi.getInstance().deleteFile(app, "/SD/Photo/" + newest.fileName, "del_tag", cb))
                .contains(WifiStateTracker.RESPONSE_OK));
        files = list();
        assertEquals(1, files.size());
        assertEquals("PHOTO0001.JPG", files.get(0).fileName);
    }

    @Test
    public void secondClientGets503() throws Exception {
        try (Socket other = new Socket()) {
            other.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.2"), 0));
            other.connect(new InetSocketAddress("127.0.0.1", DvrCamera.HTTP_PORT));
            OutputStream out = other.getOutputStream();
            out.write("GET /dvr/heartbeat HTTP/1.0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            InputStream in = other.getInputStream();
            // Reads until the camera closes the connection, so the heartbeat has been handled and
            // this address holds the camera before the app's request.
            while (in.read() != -1) {
                // the other phone now holds the camera
            }
        }
        String reply = call(cb -> DvrApi.getInstance().getProductInfo(app, cb));
        // The reply text, whether a response or the "error ..." text from call, must mention 503
        // and carry no product info.
        assertTrue(reply.contains("503 Service Unavailable"));
        assertFalse(reply.contains(WifiStateTracker.PRODUCT_MARKER));
    }

    @Test
    public void previewStatusReportsRecordStateAndMode() {
        String status = call(cb -> DvrApi.getInstance().getPreviewStatus(app, cb));
        assertEquals("Standby", value(status, "Camera.Preview.MJPEG.status.record="));
        assertEquals("Videomode", value(status, "Camera.Preview.MJPEG.status.mode="));
        // startRecording switches the record status to Recording; enterPlayback then reports
        // Idlemode with recording back at Standby.
        call(cb -> DvrApi.getInstance().startRecording(app, cb));
        status = call(cb -> DvrApi.getInstance().getPreviewStatus(app, cb));
        assertEquals("Recording", value(status, "Camera.Preview.MJPEG.status.record="));
        call(cb -> DvrApi.getInstance().enterPlayback(app, cb));
        status = call(cb -> DvrApi.getInstance().getPreviewStatus(app, cb));
        assertTrue(value(status, "Camera.Preview.MJPEG.status.mode=").contains("Idlemode"));
        assertEquals("Standby", value(status, "Camera.Preview.MJPEG.status.record="));
    }

    /** The value after key up to the line end, as DeviceActivity reads it. */
    private static String value(String reply, String key) {
        // For "A=x" + separator + "B=y" and key "A=", the first split gives "x" + separator +
        // "B=y" at index 1 and the second keeps "x". If the key is absent, index 1 does not exist
        // and an ArrayIndexOutOfBoundsException is thrown.
        return reply.split(key)[1].split(System.getProperty("line.separator"))[0];
    }

    private List<FileBrowser> list() {
        String reply = call(cb -> DvrApi.getInstance().getFileList(app, DvrApi.DIR_PHOTO, 0, 10, null, cb));
        // FileBrowserLoader turns the list reply into FileBrowser entries with name, file path and
        // thumb path.
        return new FileBrowserLoader(app).parseFiles(reply);
    }

    private void listen() {
        // Every event kind writes to eventUrl, and onError writes "error " + message, so
        // awaitEvent also returns on failure and download then fails on that text.
        UdpService.setUdpListener(new UdpService.UdpListener() {
            @Override
            public void onCapturePic(String url) {
                eventUrl.set(url);
            }

            @Override
            public void onCaptureVideo(String url) {
                eventUrl.set(url);
            }

            @Override
            public void onLockVideo(String url, boolean result) {
                eventUrl.set(url + " " + result);
            }

            @Override
            public void onResponse(String text, String event, String des, String address) {
            }

            @Override
            public void onError(int errorCode, String message) {
                eventUrl.set("error " + message);
            }
        });
        // create() runs onCreate, which the assertion below expects to have set the static
        // isRunning flag.
        udp = Robolectric.buildService(UdpService.class).create();
        assertTrue(UdpService.isRunning);
    }

    private String awaitEvent() {
        idleUntil(() -> eventUrl.get() != null);
        return eventUrl.get();
    }

    /** The event's file fetched as DeviceActivity does: http://HOST/ + the url with '/'. */
    private File download(String url) {
        FileBrowser file = new FileBrowser();
        file.setFilePath("http://" + tracker.getHost() + "/" + url.replace("\\", "/"));
        file.setFileName(url.substring(url.lastIndexOf('\\') + 1));
        AtomicReference<Object> result = new AtomicReference<>();
        // The file is saved under tmp/phone with the event's file name.
        DvrDownloader.getInstance().download(file, new FileCallBack(tmp.getRoot() + "/phone", file.getFileName()) {
            @Override
            public void inProgress(float progress, long total) {
            }

            @Override
            public void onError(Call call, Exception e) {
                result.set(e);
            }

            @Override
            public void onResponse(File response) {
                result.set(response);
            }
        });
        idleUntil(() -> result.get() != null);
        // Anything but a File means onError stored its exception, whose text becomes the failure
        // message.
        if (!(result.get() instanceof File)) {
            fail(String.valueOf(result.get()));
        }
        return (File) result.get();
    }

    /**
     * Lets a test pass any DvrApi call as a lambda over its callback.
     */
    interface Request {
        void send(StringCallback cb);
    }

    /** Sends a request and runs the main looper until its callback has come. */
    private static String call(Request request) {
        // Callbacks run on the paused main looper, so the reply is set only while idleUntil idles
        // it; onError stores a text too, so a failed request still ends the wait.
        AtomicReference<String> reply = new AtomicReference<>();
        request.send(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                reply.set("error " + e);
            }

            @Override
            public void onResponse(String response) {
                reply.set(response);
            }
        });
        idleUntil(() -> reply.get() != null);
        return reply.get();
    }

    interface Condition {
        boolean met();
    }

    /**
     * Between checks it runs the main looper's due tasks and sleeps 10 ms so background threads
     * can post their results; after 10 s the test fails.
     */
    private static void idleUntil(Condition condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.met()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            ShadowLooper.shadowMainLooper().idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
