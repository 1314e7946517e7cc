package com.drabeVan.dvr.ui.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.drabeVan.dvr.R;

/** A tab label whose text colour fades from its own colour to the selected one with setTextViewAlpha. */
public class GradientTextView extends TextView {

    private final int normalColor;
    private final int selectedColor;

    public GradientTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Captured before any blend overwrites the XML colour.
        normalColor = getCurrentTextColor();
        selectedColor = ContextCompat.getColor(context, R.color.colorPrimary);
    }

    /** 0 shows the label in its own colour, 1 in the selected colour. */
    public void setTextViewAlpha(float alpha) {
        // 0.5 gives each channel halfway between the two colours.
        setTextColor(ColorUtils.blendARGB(normalColor, selectedColor, alpha));
    }
}
