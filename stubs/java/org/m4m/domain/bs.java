// A plain stand-in of org.m4m's pair, used for a segment: start and end in microseconds.
package org.m4m.domain;

public class bs {
    public final long left;
    public final long right;

    public bs(long left, long right) {
        this.left = left;
        this.right = right;
    }
}
