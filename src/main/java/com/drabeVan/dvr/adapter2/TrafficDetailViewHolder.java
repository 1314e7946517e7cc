/*
 * Shows one violation record as five text fields: time, address, content, score and price. Each is
 * passed to its view exactly as the model returns it, without parsing or formatting.
 */
package com.drabeVan.dvr.adapter2;

import android.view.View;
import android.widget.TextView;

import com.drabeVan.dvr.R;
import com.drabeVan.dvr.model.TrafficAttachInfo;

import java.util.List;

public class TrafficDetailViewHolder extends BaseViewHolder {
    private TextView timeText;
    private TextView locationText;
    private TextView contentText;
    private TextView scoreText;
    private TextView fineText;

    public TrafficDetailViewHolder(View itemView, List items) {
        super(itemView, items);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void findViews(View itemView) {
        // Views are looked up once here, from the base constructor, so bind only sets text.
        timeText = (TextView)itemView.findViewById(R.id.car_query_time);
        locationText = (TextView)itemView.findViewById(R.id.car_query_location);
        contentText = (TextView)itemView.findViewById(R.id.car_query_content);
        scoreText = (TextView)itemView.findViewById(R.id.car_query_score);
        fineText = (TextView)itemView.findViewById(R.id.car_query_fine);
    }

    @Override
    public void bind(int position, Object model) {
        TrafficAttachInfo info = (TrafficAttachInfo)model;
        // A null model skips every setter, so a recycled row keeps the previous record's text.
        if (info != null) {
            timeText.setText(info.getTime());
            locationText.setText(info.getAddress());
            contentText.setText(info.getContent());
            scoreText.setText(info.getScore());
            fineText.setText(info.getPrice());
        }

    }

    @Override
    protected void setup() {

    }
}
