// A plain stand-in of org.m4m's Android audio target format: MIME type, sample rate and channel
// count, with bit rate c(int) and AAC profile e(int), which the copying composer stand-in does
// not use.
package org.m4m.android;

import org.m4m.a_2;

public class c extends a_2 {
    public c(String mime, int sampleRate, int channels) {
        super(mime, sampleRate, channels);
    }

    /** Bit rate in bytes/s. */
    public void c(int bytes) {
    }

    /** AAC profile. */
    public void e(int profile) {
    }
}
