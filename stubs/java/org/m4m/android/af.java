// A plain stand-in of org.m4m's Android video target format: MIME type and frame size, with
// bit rate a(), frame rate b() and key-frame interval c(), which the copying composer
// stand-in does not use.
package org.m4m.android;

import org.m4m.m;

public class af extends m {
    public af(String mime, int width, int height) {
        super(mime, width, height);
    }

    /** Bit rate in KB/s. */
    public void a(int kBytes) {
    }

    /** Frames per second. */
    public void b(int frameRate) {
    }

    /** Seconds between key frames. */
    public void c(int interval) {
    }
}
