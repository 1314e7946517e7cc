// A small working replacement of the ZbPermission helper (class and members under the names the
// app calls): asks Android for the permissions not yet granted and calls back a(requestCode) when
// all are granted, b(requestCode) when not.
package com.unistrong.yang.zb_permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public class c {
    /** The permission callback: a = all granted, b = some refused. */
    public interface a {
        void a(int requestCode);

        void b(int requestCode);
    }

    private static a callback;
    private final Activity activity;
    private int requestCode;
    private String[] permissions = new String[0];

    private c(Activity activity) {
        this.activity = activity;
    }

    public static c a(Activity activity) {
        return new c(activity);
    }

    public c a(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public c a(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void a(a cb) {
        callback = cb;
        List<String> denied = new ArrayList<>();
        for (String p : permissions) {
            if (ActivityCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                denied.add(p);
            }
        }
        if (denied.isEmpty()) {
            cb.a(requestCode);
        } else {
            ActivityCompat.requestPermissions(activity, denied.toArray(new String[0]), requestCode);
        }
    }

    /** Hands the result the activity received to the pending callback. */
    public static void a(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (callback == null) {
            return;
        }
        boolean granted = grantResults.length > 0;
        for (int r : grantResults) {
            granted &= r == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            callback.a(requestCode);
        } else {
            callback.b(requestCode);
        }
    }
}
