// A plain stand-in of org.m4m's media file info reader: a(l) opens the file (path or http URL)
// with android.media.MediaMetadataRetriever; f() is its duration in microseconds, e()/d() its
// audio/video format (null without that track; the retriever reports the container's MIME type
// and no channel count, so those are the container type and 0); a(bd) and a(long, ByteBuffer)
// draw the frame at a position onto a surface.
package org.m4m;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;

import org.m4m.domain.bd;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;

public class j {
    private String path;
    private long durationUs;
    private a_2 audio;
    private m video;
    private bd surface;

    public j(org.m4m.android.a_2 factory) {
    }

    private MediaMetadataRetriever open() {
        MediaMetadataRetriever r = new MediaMetadataRetriever();
        if (path.startsWith("http")) {
            r.setDataSource(path, new HashMap<String, String>());
        } else {
            r.setDataSource(path);
        }
        return r;
    }

    public void a(l uri) throws IOException {
        path = uri.a();
        MediaMetadataRetriever r = open();
        try {
            String duration = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (duration == null) {
                throw new IOException("no duration in " + path);
            }
            // The retriever gives whole milliseconds, so durations here are always multiples of
            // 1000 µs, unlike the real reader, which keeps the track's microsecond duration.
            durationUs = Long.parseLong(duration) * 1000;
            String mime = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            audio = "yes".equals(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO))
                    ? new a_2(mime, number(r, MediaMetadataRetriever.METADATA_KEY_SAMPLERATE), 0) : null;
            video = "yes".equals(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO))
                    ? new m(mime, number(r, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH),
                    number(r, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)) : null;
        } finally {
            r.release();
        }
    }

    private static int number(MediaMetadataRetriever r, int key) {
        String v = r.extractMetadata(key);
        return v == null ? 0 : Integer.parseInt(v);
    }

    public long f() {
        return durationUs;
    }

    public a_2 e() {
        return audio;
    }

    public m d() {
        return video;
    }

    public void a(bd surface) {
        this.surface = surface;
    }

    /** Draws the frame at timeUs onto the surface set by a(bd). */
    public void a(long timeUs, ByteBuffer buffer) throws IOException {
        MediaMetadataRetriever r = open();
        try {
            Bitmap frame = r.getFrameAtTime(timeUs);
            if (frame == null) {
                throw new IOException("no frame at " + timeUs + " in " + path);
            }
            Canvas canvas = surface.surface.lockCanvas(null);
            canvas.drawBitmap(frame, null, canvas.getClipBounds(), null);
            surface.surface.unlockCanvasAndPost(canvas);
        } finally {
            r.release();
        }
    }
}
