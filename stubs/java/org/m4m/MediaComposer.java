// A plain stand-in of org.m4m's MediaComposer (no served package transcodes here): start() writes
// the target file as a COPY OF THE WHOLE SOURCE on a background thread; it does not cut the
// selected segment nor re-encode to the target formats. The listener hears a() at the start,
// a(float) as the copy goes, b() when done, d() after stop() (the partial file is removed) and
// a(Exception) on failure.
package org.m4m;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class MediaComposer {
    private final f listener;
    private final List<i> sources = new ArrayList<>();
    private String target;
    private volatile boolean stopRequested;
    private Thread worker;

    public MediaComposer(org.m4m.android.a_2 factory, f listener) {
        this.listener = listener;
    }

    public void addSourceFile(l uri) {
        sources.add(new i(uri));
    }

    public List<i> getSourceFiles() {
        return sources;
    }

    public void setTargetFile(String path) {
        target = path;
    }

    /** Accepted; the copy keeps the source's video. */
    public void setTargetVideoFormat(org.m4m.android.af format) {
    }

    /** Accepted; the copy keeps the source's audio. */
    public void setTargetAudioFormat(org.m4m.android.c format) {
    }

    public void start() {
        stopRequested = false;
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                copy();
            }
        }, "MediaComposer");
        worker.start();
    }

    /** Asks a running copy to stop; it then reports d(). Does nothing when none runs. */
    public void stop() {
        stopRequested = true;
    }

    private void copy() {
        listener.a();
        File out = new File(target);
        try {
            // Only the first added source is read here, unlike the real composer, which joins all
            // added sources in the order they were added.
            String source = sources.get(0).uri.a();
            long total;
            InputStream in;
            if (source.startsWith("http")) {
                URLConnection conn = new URL(source).openConnection();
                total = conn.getContentLengthLong();
                in = conn.getInputStream();
            } else {
                total = new File(source).length();
                in = new FileInputStream(source);
            }
            out.getParentFile().mkdirs();
            try (InputStream input = in; OutputStream output = new FileOutputStream(out)) {
                byte[] buf = new byte[64 * 1024];
                long done = 0;
                int lastPercent = -1;
                int n;
                while ((n = input.read(buf)) != -1) {
                    if (stopRequested) {
                        break;
                    }
                    output.write(buf, 0, n);
                    done += n;
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        listener.a(total > 0 ? (float) done / total : 0f);
                    }
                }
            }
            if (stopRequested) {
                out.delete();
                listener.d();
            } else {
                listener.b();
            }
        } catch (Exception e) {
            out.delete();
            listener.a(e);
        }
    }
}
