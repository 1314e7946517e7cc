package dvr.oneed.com.ait_wifi_lib.api;

import android.content.Context;

import com.zhy.http.okhttp.callback.StringCallback;

import dvr.oneed.com.ait_wifi_lib.core.WifiStateTracker;
import dvr.oneed.com.ait_wifi_lib.net.HttpRequests;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The camera's HTTP client. Every command is a GET of http://HOST/dvr/NAME, HOST being the camera
 * host kept by WifiStateTracker. The camera answers each command in the body: "OK" then
 * "key=value" lines, "FAIL" then "reason=...", or "503 Service Unavailable" while another client
 * holds it. Its files are at http://HOST/SD/DIR/NAME, their thumbnails at http://HOST/thumb/DIR/NAME.
 */
public class DvrApi {
    /**
     * Folder names as the camera spells them; they go into file-list queries and, after "/SD/",
     * into file paths.
     */
    public static final String DIR_PHOTO = "Photo";
    public static final String DIR_SHARE = "Share";
    public static final String DIR_NORMAL = "Normal";
    public static final String DIR_EVENT = "Event";
    /** Read timeout of the stream bitrate request (HttpRequests.getUrlWithTagAndTimeout's). */
    public static final int BITRATE_TIMEOUT_MS = 20000;
    private static DvrApi instance;

    /**
     * Synchronized, so threads calling at the same time share one instance.
     */
    public static synchronized DvrApi getInstance() {
        if (instance == null) {
            instance = new DvrApi();
        }
        return instance;
    }

    /** Product info: "Camera.Menu.DeviceID=code:prefix:type:variant:version". */
    public void getProductInfo(Context context, StringCallback callback) {
        send(host(context), "info", null, callback);
    }

    /** The live stream's type: "Camera.Preview.RTSP.av=N". */
    public void getRtspUrl(Context context, StringCallback callback) {
        send(host(context), "stream", null, callback);
    }

    /** Sets the stream bitrate (bits per second). */
    public void setBitrate(Context context, String rate, StringCallback callback) {
        // Sent under its own tag with a longer read timeout. The rate is URL-encoded, so a value
        // with "&" or spaces stays one query value.
        HttpRequests.getUrlWithTagAndTimeout(url(host(context), "bitrate?value=" + encode(rate)), "bitrate",
                BITRATE_TIMEOUT_MS, callback);
    }

    /** "Camera.Preview.MJPEG.status.record=" Recording/Standby and ".mode=" Videomode/Idlemode. */
    public void getPreviewStatus(Context context, StringCallback callback) {
        send(host(context), "status", null, callback);
    }

    public void startRecording(Context context, StringCallback callback) {
        send(host(context), "record", null, callback);
    }

    /** The photo itself is announced later by a UDP "photo" event. */
    public void takePhoto(WifiStateTracker tracker, StringCallback callback) {
        // The tracker's host is the one host(context) would give, since every tracker reads the
        // same stored gateway.
        send(tracker.getHost(), "photo", null, callback);
    }

    /** The clip itself is announced later by a UDP "clip" event. */
    public void captureVideo(WifiStateTracker tracker, StringCallback callback) {
        send(tracker.getHost(), "clip", null, callback);
    }

    public void switchCamera(Context context, boolean front, StringCallback callback) {
        // True sends "front" and false sends "rear"; no other side can be asked for.
        send(host(context), "camera?side=" + (front ? "front" : "rear"), null, callback);
    }

    /** The camera's settings as "Camera.Menu.NAME=value" lines. */
    public void getSettings(Context context, StringCallback callback) {
        send(host(context), "settings", null, callback);
    }

    public void enterPlayback(Context context, StringCallback callback) {
        send(host(context), "mode?set=playback", null, callback);
    }

    public void exitPlayback(Context context, StringCallback callback) {
        send(host(context), "mode?set=preview", null, callback);
    }

    /** Deletes "/SD/DIR/NAME" (or a bare NAME) on the camera. */
    public void deleteFile(Context context, String path, String tag, StringCallback callback) {
        // String.valueOf turns a null path into the text "null" rather than failing inside encode.
        send(host(context), "delete?path=" + encode(String.valueOf(path)), tag, callback);
    }

    /** Keeps this phone's hold on the camera. */
    public void heartbeat(Context context, StringCallback callback) {
        // Every heartbeat goes under the same fixed tag "heartbeat".
        send(host(context), "heartbeat", "heartbeat", callback);
    }

    /**
     * One page of a camera folder (DIR_PHOTO, DIR_SHARE, DIR_NORMAL, DIR_EVENT), newest first, in
     * playback mode only: "Camera.Files.total=N" and one "Camera.Files.file=/SD/DIR/NAME,bytes,
     * yyyy-MM-dd HH:mm:ss,seconds,WxH" line per file (FileBrowserLoader.parseFiles reads it).
     */
    public void getFileList(Context context, String dir, int from, int count, String tag, StringCallback callback) {
        // Only the folder name needs encoding; from and count are ints. For example,
        // "files?dir=Photo&from=0&count=20".
        send(host(context), "files?dir=" + encode(dir) + "&from=" + from + "&count=" + count, tag, callback);
    }

    /** The URL of a camera file given as "/SD/DIR/NAME". */
    public String getFileUrl(Context context, String path) {
        return "http://" + host(context) + path;
    }

    /** The URL of the thumbnail of a camera file given as "/SD/DIR/NAME". */
    public String getThumbUrl(Context context, String path) {
        return "http://" + host(context) + "/thumb/" + path.replaceFirst("^/SD/", "");
    }

    private String host(Context context) {
        // The host is read from PrefsStore on every call, so a gateway stored by a running tracker
        // applies to the next command.
        return new WifiStateTracker(context).getHost();
    }

    private void send(String host, String command, String tag, StringCallback callback) {
        URL url = url(host, command);
        // A null tag sends the request untagged.
        if (tag == null) {
            HttpRequests.getUrl(url, callback);
        } else {
            HttpRequests.getUrlWithTag(url, tag, callback);
        }
    }

    /** The URL of a camera command: http://HOST/dvr/COMMAND. */
    public static URL url(String host, String command) {
        try {
            // Host and command are joined unescaped, so callers must encode any query values they
            // add.
            return new URL("http://" + host + "/dvr/" + command);
        } catch (MalformedURLException e) {
            // Rethrown unchecked, so callers need no try block.
            throw new IllegalArgumentException(e);
        }
    }

    private static String encode(String value) {
        try {
            // Form encoding, so a space becomes "+". UTF-8 is a required charset on every Java
            // platform.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
