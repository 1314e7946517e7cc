// A plain stand-in of org.m4m's source media file in a composer: its Uri and the segment a(bs)
// to take from it.
package org.m4m;

import org.m4m.domain.bs;

public class i {
    final l uri;
    bs segment;

    i(l uri) {
        this.uri = uri;
    }

    public void a(bs segment) {
        this.segment = segment;
    }
}
