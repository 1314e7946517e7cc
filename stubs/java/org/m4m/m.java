// A plain stand-in of org.m4m's video format: MIME type a(), frame size b().
package org.m4m;

import org.m4m.domain.Resolution;

public class m {
    private final String mime;
    private final Resolution size;

    public m(String mime, int width, int height) {
        this.mime = mime;
        this.size = new Resolution(width, height);
    }

    public String a() {
        return mime;
    }

    public Resolution b() {
        return size;
    }
}
