// A plain stand-in of org.m4m's surface wrapper: holds an android.view.Surface.
package org.m4m.domain;

import android.view.Surface;

public class bd {
    public final Surface surface;

    public bd(Surface surface) {
        this.surface = surface;
    }
}
