// A plain stand-in of org.m4m's Android media object factory: made from a Context; its nested
// converter a.a(Surface) wraps an android.view.Surface for the reader.
package org.m4m.android;

import android.content.Context;
import android.view.Surface;

import org.m4m.domain.bd;

public class a_2 {
    public a_2(Context context) {
    }

    public static class a {
        public static bd a(Surface surface) {
            return new bd(surface);
        }
    }
}
