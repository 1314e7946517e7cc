package com.drabeVan.dvr.ui.widget;

import android.widget.ImageView;

import com.bumptech.glide.request.target.BitmapImageViewTarget;

/** Glide target that puts a loaded bitmap into an ImageView. */
public class ImageViewTarget extends BitmapImageViewTarget {

    /**
     * Adds nothing to BitmapImageViewTarget; the bitmap becomes the view's image.
     */
    public ImageViewTarget(ImageView view) {
        super(view);
    }
}
