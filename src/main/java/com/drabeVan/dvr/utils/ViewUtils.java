package com.drabeVan.dvr.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;

public class ViewUtils {

    /** Lets child rise from the bottom of root into its place, as root is shown. */
    public static void apply(View root, View child) {
        // Starts one screen height below, not root's height. Over 300 ms it overshoots its place,
        // then settles.
        TranslateAnimation rise = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, root.getResources().getDisplayMetrics().heightPixels, Animation.ABSOLUTE, 0);
        rise.setDuration(300);
        rise.setInterpolator(new OvershootInterpolator());
        child.startAnimation(rise);
    }
}
