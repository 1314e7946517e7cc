/*
 * Fills one praise row from a PraiseInfo: a cover image through Glide, an optional icon chosen by
 * name, the formatted time, the nickname and the title. All seven views are found once in
 * findViews, bind sets them per position, and click and setup do nothing.
 */
package com.drabeVan.dvr.adapter2;

import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.drabeVan.dvr.R;
import com.drabeVan.dvr.model.PraiseInfo;
import com.drabeVan.dvr.utils.ResourceUtils;
import com.drabeVan.dvr.utils.TimeUtils;

import java.util.List;

public class PraiseViewHolder extends BaseViewHolder {
    private ImageView starIcon;
    private ImageView zonoIcon;
    private TextView timeText;
    private FrameLayout cancelLayout;
    private ImageView coverImage;
    private TextView nameText;
    private TextView titleText;

    public PraiseViewHolder(View itemView, List items) {
        super(itemView, items);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void findViews(View itemView) {
        starIcon = (ImageView) itemView.findViewById(R.id. praise_iv_star);
        zonoIcon = (ImageView) itemView.findViewById(R.id. praise_iv_zono);
        timeText = (TextView) itemView.findViewById(R.id. praise_tv_time);
        cancelLayout = (FrameLayout) itemView.findViewById(R.id. praise_tv_cancel);
        coverImage = (ImageView) itemView.findViewById(R.id. praise_image_cover);
        nameText = (TextView) itemView.findViewById(R.id. praise_tv_name);
        titleText = (TextView) itemView.findViewById(R.id. praise_tv_title);
    }

    @Override
    public void bind(int position, Object model) {
        PraiseInfo info = (PraiseInfo)model;
        if (info != null) {
            // An empty cover URL skips the load, so the cover keeps whatever image it held before.
            if (!TextUtils.isEmpty(info. getCoverImage())) {
                Glide.with(context).load(info. getCoverImage())
                        .placeholder(new ColorDrawable(0xff555555))
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(coverImage);
            }
            // The icon is shown only when getZono returns text, using the resource id that
            // ResourceUtils.getResourceId gives for that text. Otherwise the icon is removed from
            // layout with GONE.
            if (!TextUtils.isEmpty(info. getZono())) {
                zonoIcon.setVisibility(View.VISIBLE);
                zonoIcon.setImageResource(ResourceUtils.getResourceId(context, info. getZono()));
            } else {
                zonoIcon.setVisibility(View.GONE);
            }
            timeText.setText(TimeUtils.formatTime(info. getTime()));
            nameText.setText(info. getNickname());
            titleText.setText(info. getTitle());

            // These two are set the same way for every bound item: the cancel area is always
            // hidden and the star always shows the dianzan_hover image.
            cancelLayout.setVisibility(View.GONE);
            starIcon.setImageResource(R.mipmap.dianzan_hover);
        }

    }

    @Override
    protected void setup() {

    }

}
