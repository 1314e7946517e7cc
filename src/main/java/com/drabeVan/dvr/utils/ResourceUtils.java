package com.drabeVan.dvr.utils;

import android.content.Context;

public class ResourceUtils {

    /** The id of the app's drawable with this name, 0 when there is none. */
    public static int getResourceId(Context context, String name) {
        // Looked up by name at runtime, only among this package's drawables.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
