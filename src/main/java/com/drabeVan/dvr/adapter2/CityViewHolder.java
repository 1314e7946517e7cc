/*
 * Shows a city name in a row and strips the text view's compound drawables, so city rows carry no
 * indicator icon.
 */
package com.drabeVan.dvr.adapter2;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.drabeVan.dvr.R;
import com.drabeVan.dvr.model.TrafficQueryInfo;

import java.util.List;

public class CityViewHolder extends BaseViewHolder {
    public TextView cityText;

    public CityViewHolder(View itemView, List items) {
        super(itemView, items);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void findViews(View itemView) {
        cityText = (TextView)itemView.findViewById(R.id.tv_choose_city_item);
    }

    @Override
    public void bind(int position, Object model) {
        TrafficQueryInfo info = (TrafficQueryInfo)model;
        // A null model or an empty city leaves the row's text and drawables as an earlier bind set
        // them.
        if (info != null && !TextUtils.isEmpty(info.getCity())) {
            cityText.setText(info.getCity());
            cityText.setCompoundDrawables(null,null,null,null);
        }
    }

    @Override
    protected void setup() {

    }
}
