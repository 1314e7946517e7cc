package com.drabeVan.dvr.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.drabeVan.dvr.R;

/** A tab icon (android:src) over which the selected colour fades in with setIconAlpha. */
public class GradientIconView extends ImageView {

    private final int selectedColor;

    public GradientIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Read once, at construction.
        selectedColor = ContextCompat.getColor(context, R.color.colorPrimary);
    }

    /** 0 shows the icon as drawn, 1 fully in the selected colour. */
    public void setIconAlpha(float alpha) {
        // alpha × 255 truncates: 0.5 gives 127. SRC_ATOP tints only where the icon is opaque, so
        // its shape stays.
        int color = Color.argb((int) (alpha * 255), Color.red(selectedColor), Color.green(selectedColor), Color.blue(selectedColor));
        setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }
}
