/*
 * Shows a province name per row and sets its compound drawables from the model: they are cleared
 * for four names and restored from the layout's originals for the rest.
 */
package com.drabeVan.dvr.adapter2;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.drabeVan.dvr.R;
import com.drabeVan.dvr.model.TrafficQueryInfo;

import java.util.List;

public class ProvinceViewHolder extends BaseViewHolder {
    public TextView provinceText;
    private Drawable[] indicator;

    public ProvinceViewHolder(View itemView, List items) {
        super(itemView, items);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void findViews(View itemView) {
        provinceText = (TextView)itemView.findViewById(R.id.tv_choose_city_item);
        // Captured once at construction, before any bind can clear them, as the left, top, right
        // and bottom drawables the layout gave this text view.
        indicator = provinceText.getCompoundDrawables();
    }

    @Override
    public void bind(int position, Object model) {
        TrafficQueryInfo info = (TrafficQueryInfo)model;
        // A null model or an empty province leaves the row unchanged.
        if (info != null && !TextUtils.isEmpty(info.getProvince())) {
            provinceText.setText(info.getProvince());
            // These four names get no compound drawable; every other province gets the row's own
            // back, so a recycled row shows it again.
            if (info.getProvince().equals("北京") || info.getProvince().equals("天津")
                    || info.getProvince().equals("重庆") || info.getProvince().equals("上海")) {
                provinceText.setCompoundDrawables(null,null,null,null);
            } else {
                provinceText.setCompoundDrawables(indicator[0], indicator[1], indicator[2], indicator[3]);
            }
        }
    }

    @Override
    protected void setup() {

    }


}
