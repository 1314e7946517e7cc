/*
 * Loads an article attachment's image URL into the row's image view with Glide, using the context
 * the base class stored.
 */
package com.drabeVan.dvr.adapter2;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.drabeVan.dvr.R;
import com.drabeVan.dvr.model.ArticleAttachment;

import java.util.List;

public class ImageViewHolder extends BaseViewHolder {

    private ImageView imageView;

    public ImageViewHolder(View itemView, List items) {
        super(itemView, items);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void findViews(View itemView) {
        imageView = (ImageView) itemView.findViewById(R.id.article_image_item);
    }

    @Override
    public void bind(int position, Object model) {
        ArticleAttachment articleAttachment = (ArticleAttachment) model;
        if (articleAttachment != null){
            // A solid colour drawable shows while loading, and SOURCE keeps the downloaded
            // original on disk rather than resized results. A null attachment skips the load and
            // leaves the previous image.
            Glide.with(context).load(articleAttachment.getImageUrl())
                    .placeholder(new ColorDrawable(0xff555555))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(imageView);
        }
    }

    @Override
    protected void setup() {

    }
}
