/*
 * Runs a background thread that receives UDP datagrams on PORT, parses each one as key=value lines
 * and routes it by its event value to the static listener. onCreate binds the socket and onDestroy
 * closes it. Closing is what ends the receive loop: the blocked receive throws, and the loop sees
 * the closed socket and returns. Bind failures and receive errors reach onError with ERROR_SOCKET,
 * and text with no event key with ERROR_BAD_EVENT.
 */
package com.drabeVan.dvr.ui.device;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Listens on UDP port PORT for the camera's events and hands each to the registered listener, on
 * the receiving thread. An event is "key=value" lines: event=photo|clip|lock|..., url=SD\DIR\NAME,
 * result=OK|FAIL (lock), des=... (other events).
 */
public class UdpService extends Service {
    public static final int PORT = 49320;
    public static final int ERROR_BAD_EVENT = 1;
    public static final int ERROR_SOCKET = 2;

    public static boolean isRunning = false;
    /**
     * Static, so it is shared by every instance and is called on the receiving thread, not the UI
     * thread.
     */
    private static UdpListener udpListener;

    private DatagramSocket socket;

    public static void setRunning(boolean running) {
        isRunning = running;
    }

    public static void setUdpListener(UdpListener listener) {
        udpListener = listener;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // Created unbound because address reuse must be set before binding.
            socket = new DatagramSocket(null);
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(PORT));
        } catch (SocketException e) {
            // String.valueOf turns a null exception message into "null".
            report(ERROR_SOCKET, String.valueOf(e.getMessage()));
            stopSelf();
            return;
        }
        // Set true only after the bind succeeded; a failed bind leaves it as it was.
        isRunning = true;
        // The thread keeps its own reference, so it goes on using this socket even if the field
        // changes.
        final DatagramSocket s = socket;
        new Thread(new Runnable() {
            @Override
            public void run() {
                receive(s);
            }
        }, "UdpService").start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system does not restart the service after killing its process.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        isRunning = false;
        if (socket != null) {
            socket.close();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void receive(DatagramSocket s) {
        // One buffer is reused for every packet; a datagram longer than 2048 bytes is cut to fit.
        byte[] buf = new byte[2048];
        while (!s.isClosed()) {
            // A fresh packet each time, because receive shrinks a packet's length to the last
            // datagram's size.
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                s.receive(packet);
            } catch (IOException e) {
                // A closed socket means onDestroy ran, which is the normal way out and is not
                // reported.
                if (!s.isClosed()) {
                    report(ERROR_SOCKET, String.valueOf(e.getMessage()));
                }
                return;
            }
            // Only the received length is decoded, not the whole buffer.
            dispatch(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8),
                    packet.getAddress().getHostAddress());
        }
    }

    private void dispatch(String text, String address) {
        Map<String, String> values = new HashMap<>();
        // A trailing "\r" on a line is removed by the trims below.
        for (String line : text.split("\n")) {
            int eq = line.indexOf('=');
            // Lines without "=" or with an empty key are skipped, and a repeated key keeps its
            // last value. For example, "event=lock\nurl=SD\DIR\a.MOV\nresult=OK" leads to
            // onLockVideo("SD\DIR\a.MOV", true).
            if (eq > 0) {
                values.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        }
        String event = values.get("event");
        // Read once, so a listener that is cleared meanwhile cannot turn null between the check
        // and the call.
        UdpListener listener = udpListener;
        if (event == null) {
            report(ERROR_BAD_EVENT, text);
        } else if (listener == null) {
            return;
        } else if ("photo".equals(event)) {
            listener.onCapturePic(values.get("url"));
        } else if ("clip".equals(event)) {
            listener.onCaptureVideo(values.get("url"));
        } else if ("lock".equals(event)) {
            listener.onLockVideo(values.get("url"), "OK".equals(values.get("result")));
        } else {
            // Any other event gets the raw text, its des value and the sender's IP address.
            listener.onResponse(text, event, values.get("des"), address);
        }
    }

    private static void report(int code, String message) {
        UdpListener listener = udpListener;
        if (listener != null) {
            listener.onError(code, message);
        }
    }

    public interface UdpListener {
        void onCapturePic(String url);

        void onCaptureVideo(String url);

        void onLockVideo(String url, boolean result);

        void onResponse(String text, String event, String des, String address);

        void onError(int errorCode, String message);
    }
}
