// A plain stand-in of org.m4m's media Uri: a file path or http URL; a() gives it back.
package org.m4m;

public class l {
    private final String uri;

    public l(String uri) {
        this.uri = uri;
    }

    public String a() {
        return uri;
    }
}
