// A plain stand-in of org.m4m's audio format: MIME type a(), sample rate b(), channel count c()
// (0 where unknown).
package org.m4m;

public class a_2 {
    private final String mime;
    private final int sampleRate;
    private final int channels;

    public a_2(String mime, int sampleRate, int channels) {
        this.mime = mime;
        this.sampleRate = sampleRate;
        this.channels = channels;
    }

    public String a() {
        return mime;
    }

    public int b() {
        return sampleRate;
    }

    public int c() {
        return channels;
    }
}
