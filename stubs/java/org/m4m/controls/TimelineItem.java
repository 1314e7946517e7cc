// A plain stand-in of the trim screen's timeline view (org.m4m.controls): two sliders pick the
// start and the end of the range (at most f seconds long) in the file set by
// setMediaFileNamehttp, shown as mm:ss, and a(long)/b(long) of the listener hear the user's
// start/end in microseconds. It has no preview, so a(), b() and d(int), which control the preview,
// have nothing to do.
package org.m4m.controls;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import org.m4m.j;

import java.util.Locale;

public class TimelineItem extends LinearLayout implements SeekBar.OnSeekBarChangeListener {
    /** Longest range in seconds. */
    public static final int f = 60;

    /** Hears the picked range, in microseconds. */
    public interface a {
        void a(long startUs);

        void b(long endUs);
    }

    private final TextView range;
    private final SeekBar startBar;
    private final SeekBar endBar;
    private a listener;

    public TimelineItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        range = new TextView(context);
        startBar = new SeekBar(context);
        endBar = new SeekBar(context);
        addView(range);
        addView(startBar);
        addView(endBar);
        startBar.setOnSeekBarChangeListener(this);
        endBar.setOnSeekBarChangeListener(this);
    }

    public void setEventsListener(a listener) {
        this.listener = listener;
    }

    /** The screen's handler; this stand-in reports through the listener only. */
    public void setmHandler(Handler handler) {
    }

    /** Shows the file's length; the range starts as its first half, at most f seconds. */
    public void setMediaFileNamehttp(String path, j info) {
        int durationMs = (int) (info.f() / 1000);
        startBar.setMax(durationMs);
        endBar.setMax(durationMs);
        startBar.setProgress(0);
        endBar.setProgress(Math.min(durationMs / 2, f * 1000));
        showRange();
    }

    /** Stops the preview. */
    public void a() {
    }

    /** Pauses the preview. */
    public void b() {
    }

    /** Sets the preview mode. */
    public void d(int mode) {
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        startBar.setEnabled(enabled);
        endBar.setEnabled(enabled);
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        if (!fromUser) {
            return;
        }
        int start = startBar.getProgress();
        int end = endBar.getProgress();
        if (bar == startBar) {
            start = Math.min(start, end);
            startBar.setProgress(start);
            if (end - start > f * 1000) {
                endBar.setProgress(start + f * 1000);
                report(false);
            }
            report(true);
        } else {
            endBar.setProgress(Math.max(start, Math.min(end, start + f * 1000)));
            report(false);
        }
        showRange();
    }

    private void report(boolean start) {
        if (listener == null) {
            return;
        }
        if (start) {
            listener.a(startBar.getProgress() * 1000L);
        } else {
            listener.b(endBar.getProgress() * 1000L);
        }
    }

    private void showRange() {
        range.setText(time(startBar.getProgress()) + " - " + time(endBar.getProgress()));
    }

    private static String time(int ms) {
        return String.format(Locale.US, "%02d:%02d", ms / 60000, ms / 1000 % 60);
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }
}
