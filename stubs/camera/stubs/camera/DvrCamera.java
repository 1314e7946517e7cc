/*
 * A plain stand-in of the Wi-Fi dash camera (a device): an HTTP server on 127.0.0.1 port 80 that
 * answers the requests DvrApi, DvrDownloader and FileBrowserLoader send, from its own state
 * (recording or standby, preview or playback mode, front or rear camera, settings, which client
 * holds it) and from its own media folder (Photo, Share, Normal, Event: it lists, serves,
 * thumbnails and deletes the real files there). A photo or clip command writes a new file there
 * and sends the matching UDP event to the holder's UdpService port, as does a return from
 * playback to preview. Run it with
 * `java -cp target/test-classes stubs.camera.DvrCamera [media-folder]`; type "lock" for the lock
 * button, "quit" to stop.
 */
package stubs.camera;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DvrCamera {
    public static final int HTTP_PORT = 80;
    /** The port the app's UdpService listens on (UdpService.PORT). */
    public static final int APP_UDP_PORT = 49320;
    /** A holder that sent nothing for this long (no heartbeat) lets the camera go. */
    static final long SESSION_MS = 15000;
    static final String[] FOLDERS = {"Photo", "Share", "Normal", "Event"};

    private final File media;
    private HttpServer server;
    private ExecutorService workers;
    private final Map<String, String> settings = new LinkedHashMap<>();
    private boolean recording;
    private boolean playback;
    private boolean front = true;
    private String holder;
    private long holderSeen;

    public DvrCamera(File mediaDir) {
        media = mediaDir;
        settings.put("DeviceID", "DVR01:DV100:A1:B2:1.0");
        settings.put("VideoRes", "1080P");
        settings.put("LoopingVideo", "1MIN");
        settings.put("GSensor", "Middle");
        settings.put("RecordAudio", "On");
        settings.put("Bitrate", "2500000");
        settings.put("RTSP.av", "5");
    }

    public File getMediaDir() {
        return media;
    }

    public synchronized void start() throws IOException {
        System.setProperty("java.awt.headless", "true");
        for (String f : FOLDERS) {
            new File(media, f).mkdirs();
        }
        workers = Executors.newCachedThreadPool();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), HTTP_PORT), 16);
        server.setExecutor(workers);
        server.createContext("/", this::handle);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            workers.shutdownNow();
            server = null;
        }
    }

    /** The lock button (or G-sensor): the loop recording in progress is kept in Event. */
    public void lock() {
        File segment;
        boolean ok;
        String client;
        synchronized (this) {
            File[] loops = list("Normal");
            segment = loops.length > 0 ? loops[0] : null;
            ok = recording && segment != null;
            client = holder;
        }
        String url = "";
        if (ok) {
            File locked = next("Event", "EVENT", ".MP4");
            ok = segment.renameTo(locked);
            url = "SD\\Event\\" + locked.getName();
        } else if (segment != null) {
            url = "SD\\Normal\\" + segment.getName();
        }
        sendEvent(client, "event=lock\nurl=" + url + "\nresult=" + (ok ? "OK" : "FAIL") + "\n");
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String client = ex.getRemoteAddress().getAddress().getHostAddress();
        try {
            boolean held;
            synchronized (this) {
                long now = System.currentTimeMillis();
                held = holder != null && !holder.equals(client) && now - holderSeen < SESSION_MS;
                if (!held) {
                    holder = client;
                    holderSeen = now;
                }
            }
            if (path.startsWith("/dvr/")) {
                String body = held ? "503 Service Unavailable\n" : command(path.substring(5), q, client);
                if (body == null) {
                    reply(ex, 404, "text/plain", "404 Not Found\n".getBytes(StandardCharsets.UTF_8));
                } else {
                    reply(ex, 200, "text/plain", body.getBytes(StandardCharsets.UTF_8));
                }
            } else if (held) {
                reply(ex, 503, "text/plain", "503 Service Unavailable\n".getBytes(StandardCharsets.UTF_8));
            } else {
                boolean thumb = path.startsWith("/thumb/");
                File file = thumb ? find(path.substring(7)) : path.startsWith("/SD/") ? find(path.substring(4)) : null;
                byte[] data = file == null ? null : thumb ? Media.thumbnail(file) : Files.readAllBytes(file.toPath());
                if (data == null) {
                    reply(ex, 404, "text/plain", "404 Not Found\n".getBytes(StandardCharsets.UTF_8));
                } else {
                    reply(ex, 200, thumb || file.getName().endsWith(".JPG") ? "image/jpeg" : "video/mp4", data);
                }
            }
        } catch (RuntimeException e) {
            reply(ex, 500, "text/plain", ("FAIL\nreason=" + e + "\n").getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The reply to /dvr/NAME, or null for an unknown command. */
    private synchronized String command(String name, Map<String, String> q, String client) {
        switch (name) {
            case "heartbeat":
                return "OK\n";
            case "info":
                return "OK\nCamera.Menu.DeviceID=" + settings.get("DeviceID") + "\n";
            case "stream":
                return "OK\nCamera.Preview.RTSP.av=" + settings.get("RTSP.av") + "\n";
            case "bitrate":
                String rate = q.get("value");
                if (rate == null || !rate.matches("\\d{5,8}")) {
                    return fail("bad bitrate");
                }
                settings.put("Bitrate", rate);
                return "OK\n";
            case "status":
                return "OK\nCamera.Preview.MJPEG.status.record=" + (recording ? "Recording" : "Standby")
                        + "\nCamera.Preview.MJPEG.status.mode=" + (playback ? "Idlemode" : "Videomode")
                        + "\nCamera.Preview.Source=" + (front ? "Front" : "Rear") + "\n";
            case "settings":
                StringBuilder sb = new StringBuilder("OK\n");
                for (Map.Entry<String, String> e : settings.entrySet()) {
                    sb.append("Camera.Menu.").append(e.getKey()).append('=').append(e.getValue()).append('\n');
                }
                sb.append("Camera.Menu.Camera=").append(front ? "Front" : "Rear").append('\n');
                sb.append("Camera.Menu.SDFree=").append(media.getUsableSpace() / 1048576).append("MB\n");
                return sb.toString();
            case "camera":
                String side = q.get("side");
                if (!"front".equals(side) && !"rear".equals(side)) {
                    return fail("bad side");
                }
                front = "front".equals(side);
                return "OK\n";
            case "mode":
                String set = q.get("set");
                if (!"playback".equals(set) && !"preview".equals(set)) {
                    return fail("bad mode");
                }
                boolean was = playback;
                playback = "playback".equals(set);
                if (playback) {
                    recording = false;
                }
                // Back in preview, the camera tells the app that its live view can start again.
                if (was && !playback) {
                    sendEvent(client, "event=mode\ndes=preview\n");
                }
                return "OK\n";
            case "record":
                if (playback) {
                    return fail("in playback");
                }
                if (!recording) {
                    recording = true;
                    write(next("Normal", "FILE", ".MP4"), 30, 2000);
                }
                return "OK\n";
            case "photo":
                if (playback) {
                    return fail("in playback");
                }
                File photo = next("Photo", "PHOTO", ".JPG");
                write(photo, 0, 0);
                sendEvent(client, "event=photo\nurl=SD\\Photo\\" + photo.getName() + "\n");
                return "OK\n";
            case "clip":
                if (playback) {
                    return fail("in playback");
                }
                File clip = next("Share", "SHARE", ".MP4");
                write(clip, 10, 1000);
                sendEvent(client, "event=clip\nurl=SD\\Share\\" + clip.getName() + "\n");
                return "OK\n";
            case "files":
                if (!playback) {
                    return fail("not in playback");
                }
                String dir = q.get("dir");
                if (!Arrays.asList(FOLDERS).contains(dir)) {
                    return fail("bad folder");
                }
                File[] files = list(dir);
                int from = number(q.get("from"), 0);
                int count = number(q.get("count"), files.length);
                StringBuilder out = new StringBuilder("OK\nCamera.Files.dir=" + dir + "\nCamera.Files.total=" + files.length + "\n");
                SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                for (int i = Math.max(from, 0); i < files.length && i < from + count; i++) {
                    File f = files[i];
                    int[] info = Media.info(f);
                    out.append("Camera.Files.file=/SD/").append(dir).append('/').append(f.getName()).append(',')
                            .append(f.length()).append(',').append(fmt.format(new Date(f.lastModified()))).append(',')
                            .append(info[2]).append(',').append(info[0]).append('x').append(info[1]).append('\n');
                }
                return out.toString();
            case "delete":
                File target = find(q.get("path"));
                if (target == null || !target.delete()) {
                    return fail("no such file");
                }
                return "OK\n";
            default:
                return null;
        }
    }

    private String fail(String reason) {
        return "FAIL\nreason=" + reason + "\n";
    }

    private void write(File file, int frames, int frameMs) {
        try {
            Files.write(file.toPath(), frames == 0 ? Media.photo(front) : Media.clip(front, frames, frameMs));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The files of one folder, newest first. */
    private File[] list(String dir) {
        File[] files = new File(media, dir).listFiles();
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files, (a, b) -> a.lastModified() != b.lastModified()
                ? Long.compare(b.lastModified(), a.lastModified()) : b.getName().compareTo(a.getName()));
        return files;
    }

    /** The next free name PREFIXnnnn.EXT in a folder. */
    private synchronized File next(String dir, String prefix, String ext) {
        int n = 0;
        for (String f : FOLDERS) {
            for (File file : list(f)) {
                String name = file.getName();
                if (name.startsWith(prefix) && name.endsWith(ext)) {
                    n = Math.max(n, number(name.substring(prefix.length(), name.length() - ext.length()), 0));
                }
            }
        }
        return new File(new File(media, dir), String.format("%s%04d%s", prefix, n + 1, ext));
    }

    /** A camera file from "/SD/Dir/NAME", "Dir/NAME" or a bare "NAME" (looked up in every folder). */
    private File find(String path) {
        if (path == null) {
            return null;
        }
        String[] parts = path.replace('\\', '/').replaceFirst("^/?SD/", "").split("/");
        String name = parts[parts.length - 1];
        if (!name.matches("[A-Za-z0-9_]+\\.[A-Za-z0-9]+") || parts.length > 2) {
            return null;
        }
        for (String dir : FOLDERS) {
            File f = new File(new File(media, dir), name);
            if ((parts.length == 1 || parts[0].equals(dir)) && f.isFile()) {
                return f;
            }
        }
        return null;
    }

    /** Sends an event to the client's UdpService a moment after the command's reply. */
    private void sendEvent(final String client, final String text) {
        if (client == null || workers == null) {
            return;
        }
        workers.submit(() -> {
            try (DatagramSocket socket = new DatagramSocket()) {
                Thread.sleep(300);
                byte[] data = text.getBytes(StandardCharsets.UTF_8);
                socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(client), APP_UDP_PORT));
            } catch (IOException e) {
                System.err.println("camera: event not sent: " + e);
            } catch (InterruptedException e) {
                // stopped
            }
        });
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                try {
                    q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (IOException e) {
                    throw new IllegalArgumentException(e);
                }
            }
        }
        return q;
    }

    private static int number(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static void main(String[] args) throws Exception {
        File dir = args.length > 0 ? new File(args[0]) : Files.createTempDirectory("dvr-camera").toFile();
        DvrCamera camera = new DvrCamera(dir);
        camera.start();
        System.out.println("camera: http://127.0.0.1:" + HTTP_PORT + "/ media " + dir.getAbsolutePath()
                + ", events to UDP port " + APP_UDP_PORT + "; commands: lock, quit");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && !"quit".equals(line.trim())) {
            if ("lock".equals(line.trim())) {
                camera.lock();
            }
        }
        if (line == null) {
            // No console: keep serving until the process is ended.
            Thread.currentThread().join();
        }
        camera.stop();
    }
}
